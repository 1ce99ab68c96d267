/*
 * Sets up a whole game for tests: mods loaded, a server with overworld and nether, the overworld's
 * Sable container, the operator Admin and a client for Admin. start() builds all of it in a fixed
 * order, and restart() stops the server and runs start() again on the same folder, so saved data
 * is loaded again. The helpers wrap common test steps: fill a new sub-level with one block, run
 * /sablecleanup as Admin, and render a frame to read its text. They also click a button or row by
 * label and fail the test if none matches, and tick server and client together.
 */
package com.alsalor.sablecleanup;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alsalor.sablecleanup.client.SableListScreen;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.joml.Vector3d;

/**
 * The mod loaded by the stand-in loader in an integrated game: an overworld with Sable, a nether
 * without, an operator "Admin" joined with a client.
 */
public final class TestGame {
    public final Path dir;
    /**
     * Every field but dir is replaced by start(), so references taken before restart() point at
     * the stopped game.
     */
    public MinecraftServer server;
    public ServerLevel overworld;
    public ServerLevel nether;
    public ServerSubLevelContainer sable;
    public ServerPlayer admin;
    public Minecraft mc;

    public TestGame(Path dir) {
        this.dir = dir;
        start();
    }

    private void start() {
        // The mod is loaded as on a client, so its client parts such as key mappings are set up
        // too.
        ModLoader.load(dir, Dist.CLIENT);
        server = new MinecraftServer(dir);
        overworld = server.createLevel(Level.OVERWORLD, true);
        nether = server.createLevel(Level.NETHER, false);
        server.start();
        // The container is fetched after server.start().
        sable = SubLevelContainer.getContainer(overworld);
        // Admin has permission level 2. Players added at level 1 are refused by the command.
        admin = server.addPlayer("Admin", 2, overworld, 0, 70, 0);
        mc = Minecraft.start(server, admin);
    }

    /** Stops the game and starts it again on the same folder, as a restart of the process would. */
    public void restart() {
        server.stop();
        start();
    }

    /** A sub-level filled with one block, its plot's centre at (x, y, z). */
    public ServerSubLevel subLevel(String name, double x, double y, double z, int sx, int sy, int sz, Block block) {
        ServerSubLevel subLevel = sable.createSubLevel(name, new Vector3d(x, y, z), sx, sy, sz);
        BoundingBox3ic box = subLevel.getPlot().getBoundingBox();
        // The bounds are inclusive, so a 2x3x4 plot gets 24 blocks. Flag 3 makes setBlock notify
        // neighbours and send the change to clients.
        for (int bx = box.minX(); bx <= box.maxX(); bx++)
            for (int by = box.minY(); by <= box.maxY(); by++)
                for (int bz = box.minZ(); bz <= box.maxZ(); bz++)
                    overworld.setBlock(new BlockPos(bx, by, bz), block.defaultBlockState(), 3);
        return subLevel;
    }

    /** The operator runs /sablecleanup. */
    public SableListScreen open() {
        server.getCommands().performPrefixedCommand(admin.createCommandSourceStack(), "/sablecleanup");
        // Throws ClassCastException if some other screen opened.
        return (SableListScreen) mc.screen;
    }

    public List<String> frame() {
        mc.renderFrame();
        return mc.lastFrameText();
    }

    public void click(String label) {
        // Fails the test, naming the label, when no active button carries it.
        assertTrue(mc.clickButton(label), "no active button " + label);
    }

    public void select(String row) {
        assertTrue(mc.clickRow(row), "no row " + row);
    }

    public String lastChat() {
        // Returns an empty string when Admin has no messages.
        return admin.systemMessages.isEmpty() ? "" : admin.systemMessages.get(admin.systemMessages.size() - 1).getString();
    }

    public void tick(int times) {
        for (int i = 0; i < times; i++) {
            // Each round ticks the server first, then the client.
            server.tickServer();
            mc.tick();
        }
    }
}
