/*
 * Runs the mod inside one client-and-server process and prints what a moderator would see. It
 * builds an overworld and a nether, puts three stone, plank and iron sub-levels in the overworld
 * and unloads one of them. An operator then runs /sablecleanup, and after each step printScreen
 * renders a frame and dumps its text. The run then selects a row, runs the command again in the
 * nether with the screen closed, and prints the player's chat. The server must be started before
 * sub-levels are created and the player is added, and Minecraft.start needs both the server and
 * that player.
 */
package example;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.joml.Vector3d;

/**
 * Does the host's part for the mod, as an integrated game (client and server in one process):
 * loads it through the stand-in loader, builds a small world, has an operator run /sablecleanup and
 * prints what the opened screen shows, and the chat.
 */
public final class ExampleWorld {
    public static void main(String[] args) throws Exception {
        // A fresh temporary game directory keeps each run apart from earlier runs and from a real
        // install.
        Path gameDir = Files.createTempDirectory("sablecleanup-example");
        // Loads the mod as a client-side game, so the client payload handlers and the list screen
        // are available alongside the server.
        ModLoader.load(gameDir, Dist.CLIENT);

        // The server, its two levels and start must come before any sub-level or player work
        // below, since those read the started levels.
        MinecraftServer server = new MinecraftServer(gameDir);
        ServerLevel overworld = server.createLevel(Level.OVERWORLD, true);
        ServerLevel nether = server.createLevel(Level.NETHER, false);
        server.start();

        // Three sub-levels in the overworld; the last is then unloaded (stored, not loaded).
        ServerSubLevelContainer sable = SubLevelContainer.getContainer(overworld);
        // Positions are plot centres spread far apart, so no two sub-levels overlap.
        subLevel(sable, "Airship", new Vector3d(20, 90, 5), 5, 2, 3, Blocks.OAK_PLANKS);
        subLevel(sable, "Tower", new Vector3d(-30, 70, 40), 2, 4, 2, Blocks.STONE);
        // Only the Wreck's handle is kept, because it alone is needed again, for unloading.
        ServerSubLevel wreck = subLevel(sable, "Wreck", new Vector3d(400, 64, -300), 3, 1, 3, Blocks.IRON_BLOCK);
        // After unloading, Wreck is stored but not loaded, so the list can show it differently
        // from the two loaded ones.
        sable.unloadSubLevel(wreck);

        // Admin stands near the origin of the overworld, which is the level the command first runs
        // in.
        ServerPlayer admin = server.addPlayer("Admin", 2, overworld, 0, 70, 0);
        Minecraft minecraft = Minecraft.start(server, admin);

        System.out.println("> /sablecleanup (as Admin, in the overworld)");
        // The command runs through the server's command dispatcher from Admin's own source, just
        // as if typed in chat.
        server.getCommands().performPrefixedCommand(admin.createCommandSourceStack(), "/sablecleanup");
        printScreen(minecraft);

        System.out.println("> select the row \"Airship\"");
        // Clicking a row selects it, so the next frame shows the buttons and details for Airship.
        minecraft.clickRow("Airship");
        printScreen(minecraft);

        System.out.println("> /execute in minecraft:the_nether run sablecleanup");
        // Closing the screen first makes the printed flag below show only whether the nether run
        // opened a screen.
        minecraft.setScreen(null);
        // Only the source's level changes; the player and permissions stay Admin's, as with
        // /execute in.
        server.getCommands().performPrefixedCommand(admin.createCommandSourceStack().withLevel(nether), "/sablecleanup");
        System.out.println("screen open: " + (minecraft.screen != null));

        System.out.println("--- chat of Admin ---");
        // Each system message sent to Admin during the run, refusals included, is printed in
        // order.
        for (Component line : admin.systemMessages) System.out.println(line.getString());
        server.stop();
    }

    /** A sub-level of sizeX x sizeY x sizeZ blocks of one kind, its plot's centre at position. */
    private static ServerSubLevel subLevel(ServerSubLevelContainer sable, String name, Vector3d position,
                                           int sizeX, int sizeY, int sizeZ, Block block) {
        // The plot comes from Sable; its bounding box, not the requested size, decides which
        // blocks get filled below.
        ServerSubLevel subLevel = sable.createSubLevel(name, position, sizeX, sizeY, sizeZ);
        BoundingBox3ic box = subLevel.getPlot().getBoundingBox();
        Level level = subLevel.getLevel();
        // The bounds are inclusive at both ends, so every block of the box is set, edges included.
        for (int x = box.minX(); x <= box.maxX(); x++)
            for (int y = box.minY(); y <= box.maxY(); y++)
                for (int z = box.minZ(); z <= box.maxZ(); z++)
                    level.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 3);
        return subLevel;
    }

    private static void printScreen(Minecraft minecraft) {
        // A frame is rendered first so that lastFrameText and the title reflect the current
        // screen, not the previous one.
        minecraft.renderFrame();
        System.out.println("--- screen: " + (minecraft.screen == null ? "none" : minecraft.screen.getTitle().getString()) + " ---");
        for (String text : minecraft.lastFrameText()) System.out.println("  " + text);
    }
}
