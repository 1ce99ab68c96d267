package com.alsalor.sablecleanup;

import static org.junit.jupiter.api.Assertions.*;

import com.alsalor.sablecleanup.actions.SubLevelLockData;
import com.alsalor.sablecleanup.actions.SubLevelModerationFlags;
import com.alsalor.sablecleanup.lifetime.SubLevelCreatorData;
import com.alsalor.sablecleanup.lifetime.SubLevelLifetimeData;
import com.alsalor.sablecleanup.lifetime.SubLevelLocationData;
import com.alsalor.sablecleanup.lifetime.SubLevelMovementData;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrackingTest {
    @TempDir Path dir;

    // Sub-levels at x = z = 40.5 sit in chunk (2, 2), region r.0.0.
    private static final long CHUNK = ChunkPos.asLong(2, 2);

    /**
     * Gives the recorded location of a sub-level in the level's location data, or null when none
     * is recorded, so that forgetting can be checked with assertNull.
     */
    private static SubLevelLocationData.Location loc(ServerLevel l, UUID id) {
        return SubLevelLocationData.getOrCreate(l).get(id).orElse(null);
    }

    /**
     * Renders a fresh frame first so the result matches the current screen, then returns the first
     * drawn text equal to the string, or null if none matched.
     */
    private static GuiGraphics.Text text(TestGame g, String s) {
        g.mc.renderFrame();
        return g.mc.lastFrame().stream().filter(t -> t.text().equals(s)).findFirst().orElse(null);
    }

    /**
     * True while chunk (2, 2) is force-loaded in the overworld; the tests use it to see that a
     * request for an unloaded sub-level holds its chunk and releases it when the request ends.
     */
    private static boolean forced(TestGame g) {
        return g.overworld.getForcedChunks().contains(CHUNK);
    }

    /**
     * Follows a loaded sub-level from creation to removal. The location starts with zero stats
     * until the screen selects it, and a reload changes the move time only after a real teleport.
     * Unloading keeps every record and removal drops them.
     */
    @Test
    void tracksCreationCreatorLocationStatsAndMovement() throws Exception {
        TestGame g = new TestGame(dir);
        ServerLevel ow = g.overworld;
        long t0 = System.currentTimeMillis();
        // Each use of the item credits only the next sub-level created, so Alpha and Gamma are
        // credited and Beta, created between the two uses, is not.
        g.admin.useItemOn(new BlockPos(0, 69, 0));
        UUID a = g.subLevel("Alpha", 40.5, 70, 40.5, 2, 2, 2, Blocks.STONE).getUniqueId();
        UUID b = g.subLevel("Beta", 2000.5, 70, 40.5, 1, 1, 1, Blocks.STONE).getUniqueId();
        g.admin.useItemOn(new BlockPos(0, 69, 0));
        ServerSubLevel gamma = g.subLevel("Gamma", 3000.5, 70, 40.5, 1, 1, 1, Blocks.STONE);
        SubLevelCreatorData creators = SubLevelCreatorData.getOrCreate(ow);
        SubLevelLifetimeData lifetimes = SubLevelLifetimeData.getOrCreate(ow);
        assertEquals("Admin", creators.getCreator(a));
        assertNull(creators.getCreator(b), "only the next sub-level is credited");
        assertEquals("Admin", creators.getCreator(gamma.getUniqueId()));
        long created = lifetimes.getCreatedAt(a).getAsLong();
        assertTrue(created >= t0 && created <= System.currentTimeMillis());
        // Right after creation the position is floored (40.5 gives 40), and the sizes, mass, block
        // count and last field are still zero; stats are filled in once the screen selects the
        // sub-level.
        assertEquals(new SubLevelLocationData.Location(new BlockPos(40, 70, 40), "Alpha", 0, 0, 0, 0f, 0, 0L), loc(ow, a));

        g.open();
        g.select("Alpha");
        SubLevelLocationData.Location la = loc(ow, a);
        // Selecting Alpha records its 2 by 2 by 2 size and 8 stone blocks, and the mass comes out
        // as 8 here as well.
        assertEquals(List.of(2, 2, 2, 8f, 8), List.of(la.sizeX(), la.sizeY(), la.sizeZ(), la.mass(), la.blockCount()));
        assertTrue(g.frame().contains("Age: 0m old  |  Idle: 0m old  |  By: Admin"), g.frame().toString());

        SubLevelMovementData movement = SubLevelMovementData.getOrCreate(ow);
        long moved1 = movement.getLastMovedAt(a);
        // The pauses make any new movement time strictly later than moved1, so an unchanged time
        // shows that the reload saw no movement.
        Thread.sleep(20);
        g.click("⟳ Reload");
        assertEquals(moved1, movement.getLastMovedAt(a), "still");
        ServerSubLevel alpha = (ServerSubLevel) g.sable.getSubLevel(a);
        // The teleport and rename both happen before the reload, which must pick up the new
        // floored position (60.5 gives 60) and the new label.
        g.sable.physicsSystem().getPipeline().teleport(alpha, new Vector3d(60.5, 70, 40.5), new Quaterniond());
        alpha.setName("Alpha2");
        Thread.sleep(20);
        g.click("⟳ Reload");
        assertTrue(movement.getLastMovedAt(a) > moved1, "moved");
        assertEquals(new BlockPos(60, 70, 40), loc(ow, a).pos());
        assertEquals("Alpha2", loc(ow, a).label());

        g.sable.unloadSubLevel(alpha);
        assertEquals(new BlockPos(60, 70, 40), loc(ow, a).pos(), "unload remembers");
        assertEquals(created, lifetimes.getCreatedAt(a).getAsLong());
        assertEquals("Admin", creators.getCreator(a));
        // Removal with REMOVED, unlike unloading, clears the location, the creation time and the
        // creator.
        g.sable.removeSubLevel(gamma, SubLevelRemovalReason.REMOVED);
        assertNull(loc(ow, gamma.getUniqueId()), "removal forgets");
        assertTrue(lifetimes.getCreatedAt(gamma.getUniqueId()).isEmpty());
        assertNull(creators.getCreator(gamma.getUniqueId()));
    }

    /**
     * Restarts on the same folder with three cases. Ghost's region file is deleted. Pre is created
     * before server start and Old is written straight into storage, so the mod never sees either
     * being created. Loading the level must record Pre and Old, keep Kept's original time and
     * forget Ghost.
     */
    @Test
    void levelLoadRecordsLoadedAndStoredAndForgetsMissing() throws Exception {
        TestGame g = new TestGame(dir);
        ServerSubLevel ghost = g.subLevel("Ghost", 40.5, 70, 40.5, 1, 1, 1, Blocks.STONE);
        UUID kept = g.subLevel("Kept", 2000.5, 70, 40.5, 1, 1, 1, Blocks.STONE).getUniqueId();
        long keptCreated = SubLevelLifetimeData.getOrCreate(g.overworld).getCreatedAt(kept).getAsLong();
        g.sable.unloadSubLevel(ghost);
        g.server.stop();
        // Ghost at x = 40.5 lies in region r.0.0, while Kept at x = 2000.5 lies in another region
        // file, so only Ghost's stored copy is lost.
        Files.delete(g.server.getWorldPath().resolve("sublevels/r.0.0.slvlr"));

        ModLoader.load(dir, Dist.CLIENT);
        MinecraftServer server = new MinecraftServer(dir);
        ServerLevel ow = server.createLevel(Level.OVERWORLD, true);
        ServerSubLevelContainer sable = SubLevelContainer.getContainer(ow);
        UUID pre = sable.createSubLevel("Pre", new Vector3d(-100.5, 70, 40.5), 1, 1, 1).getUniqueId();
        // Stored by an earlier install, never seen by the mod.
        UUID old = UUID.randomUUID();
        CompoundTag tag = new CompoundTag();
        tag.putString("display_name", "Old");
        sable.getHoldingChunkMap().getStorage().store(new SubLevelData(old,
                new Pose3d(new Vector3d(3000.5, 70, 40.5), new Quaterniond(), new Vector3d(), new Vector3d(1)), tag));
        server.start();

        SubLevelLifetimeData lifetimes = SubLevelLifetimeData.getOrCreate(ow);
        // The position is floored, so -100.5 becomes -101.
        assertEquals(new BlockPos(-101, 70, 40), loc(ow, pre).pos());
        assertEquals("Pre", loc(ow, pre).label());
        assertTrue(lifetimes.getCreatedAt(pre).isPresent());
        assertEquals(new BlockPos(3000, 70, 40), loc(ow, old).pos());
        assertEquals("Old", loc(ow, old).label());
        // Old gets a creation time at load even though its creation was never seen.
        assertTrue(lifetimes.getCreatedAt(old).isPresent());
        assertEquals("Kept", loc(ow, kept).label());
        assertEquals(keptCreated, lifetimes.getCreatedAt(kept).getAsLong());
        assertNull(loc(ow, ghost.getUniqueId()), "exists nowhere: forgotten");
        assertTrue(lifetimes.getCreatedAt(ghost.getUniqueId()).isEmpty());
    }

    /**
     * Covers an unloaded sub-level, which is listed in grey with an "(unloaded)" suffix. A
     * diagram, a Freeze and a Rename each force-load its chunk and take effect only after the next
     * tick has loaded it, then release the chunk.
     */
    @Test
    void unloadedSubLevelIsListedAndLoadedForDiagramActionAndRename() {
        TestGame g = new TestGame(dir);
        ServerSubLevel ship = g.subLevel("Drifter", 40.5, 70, 40.5, 2, 2, 2, Blocks.STONE);
        UUID id = ship.getUniqueId();
        g.sable.unloadSubLevel(ship);
        g.open(); // the only row is selected: its diagram is requested
        assertEquals(0x808080, text(g, "Drifter (unloaded)").color());
        assertTrue(forced(g));
        assertNull(g.sable.getSubLevel(id));
        g.tick(1);
        assertNotNull(g.sable.getSubLevel(id));
        g.frame();
        // The loaded 2 by 2 by 2 ship draws 24 vertices per block, 192 in all, showing that the
        // diagram was built after loading.
        assertEquals(8 * 24, g.mc.lastFrameVertices());
        assertFalse(forced(g));

        // Unloaded again so that Freeze must also take the load path; the lock appears only after
        // the next tick.
        g.sable.unloadSubLevel((ServerSubLevel) g.sable.getSubLevel(id));
        g.click("⟳ Reload");
        g.click("Freeze");
        assertTrue(forced(g));
        assertFalse(SubLevelLockData.getOrCreate(g.overworld).isLocked(id));
        g.tick(1);
        assertTrue(SubLevelLockData.getOrCreate(g.overworld).isLocked(id));
        assertEquals("Sub-level frozen.", g.lastChat());
        assertFalse(forced(g));

        g.sable.unloadSubLevel((ServerSubLevel) g.sable.getSubLevel(id));
        g.click("⟳ Reload");
        g.click("Rename");
        g.mc.typeText(" II"); // the box starts with the current name
        g.mc.pressKey(257, 0);
        // Before the tick the sub-level is still unloaded, so the rename is only pending; after it
        // the name is "Drifter II".
        assertNull(g.sable.getSubLevel(id));
        g.tick(1);
        assertEquals("Drifter II", g.sable.getSubLevel(id).getName());
        assertFalse(forced(g));
    }

    /**
     * With the stored copy deleted, the load never succeeds. For 99 ticks the chunk stays forced
     * and no message is sent. On the 100th tick the Freeze request and the diagram request each
     * fail with their own message, and the chunk is released.
     */
    @Test
    void unloadedRequestFailsAfter100Ticks() {
        TestGame g = new TestGame(dir);
        ServerSubLevel ship = g.subLevel("Lost", 40.5, 70, 40.5, 1, 1, 1, Blocks.STONE);
        g.sable.unloadSubLevel(ship);
        g.sable.getHoldingChunkMap().getStorage().delete(ship.getUniqueId()); // its stored copy is lost
        g.open();
        g.click("Freeze");
        g.tick(99);
        assertTrue(forced(g));
        assertEquals(List.of(), g.admin.systemMessages);
        g.tick(1);
        List<String> chat = g.admin.systemMessages.stream().map(c -> c.getString()).toList();
        assertTrue(chat.contains("Couldn't load that sub-level: it didn't load in time."), chat.toString());
        assertTrue(chat.contains("Couldn't load that sub-level to render it: it didn't load in time."), chat.toString());
        assertFalse(forced(g));
    }

    /**
     * Saves a creator, stats and all three moderation flags, then restarts. Each record must come
     * back unchanged while the sub-level is still unloaded. The recorded lock is applied again
     * once the diagram request loads it.
     */
    @Test
    void recordedDataSurvivesRestart() {
        TestGame g = new TestGame(dir);
        g.admin.useItemOn(new BlockPos(0, 69, 0));
        UUID id = g.subLevel("Keeper", 40.5, 70, 40.5, 2, 2, 2, Blocks.STONE).getUniqueId();
        g.open();
        g.click("Boot");
        g.click("Ignore flags");
        g.click("Guard");
        ServerLevel ow = g.overworld;
        long created = SubLevelLifetimeData.getOrCreate(ow).getCreatedAt(id).getAsLong();
        long moved = SubLevelMovementData.getOrCreate(ow).getLastMovedAt(id);
        // Captured before the restart; a block count of 8 shows the stats were filled in by
        // opening the screen.
        SubLevelLocationData.Location where = loc(ow, id);
        assertEquals(8, where.blockCount());

        g.restart();
        ow = g.overworld;
        assertNull(g.sable.getSubLevel(id));
        assertEquals(created, SubLevelLifetimeData.getOrCreate(ow).getCreatedAt(id).getAsLong());
        assertEquals(moved, SubLevelMovementData.getOrCreate(ow).getLastMovedAt(id));
        assertEquals("Admin", SubLevelCreatorData.getOrCreate(ow).getCreator(id));
        assertEquals(where, loc(ow, id));
        SubLevelModerationFlags flags = SubLevelModerationFlags.getOrCreate(ow);
        assertTrue(flags.isBooted(id) && flags.isIgnored(id) && flags.isSafeguarded(id));
        assertTrue(SubLevelLockData.getOrCreate(ow).isLockRecorded(id));

        g.open();
        // A booted sub-level is listed with a "[BOOTED]" prefix in front of its unloaded label.
        assertNotNull(text(g, "[BOOTED] Keeper (unloaded)"));
        g.tick(1); // the diagram request loads it; its lock comes back
        assertTrue(SubLevelLockData.getOrCreate(ow).isLocked(id));
    }

    /**
     * Teleports just before the restart with no reload, so the location record still holds the old
     * position. After the restart the screen shows the stored position (40.5 floors to 40, -599.5
     * to -600), and Freeze finds the sub-level there and locks it.
     */
    @Test
    void subLevelMovedBeforeStopIsFoundWhereStoredAfterRestart() {
        TestGame g = new TestGame(dir);
        ServerSubLevel drift = g.subLevel("Drift", 0.5, 64, -599.5, 1, 1, 1, Blocks.STONE);
        UUID id = drift.getUniqueId();
        // It moves and is stored at the stop; nothing records the move.
        g.sable.physicsSystem().getPipeline().teleport(drift, new Vector3d(40.5, 64, -599.5), new Quaterniond());
        g.restart();
        g.open();
        assertTrue(g.frame().contains("Pos: 40, 64, -600  |  Unloaded"), g.frame().toString());
        g.click("Freeze");
        g.tick(1);
        assertTrue(SubLevelLockData.getOrCreate(g.overworld).isLocked(id));
        assertEquals("Sub-level frozen.", g.lastChat());
    }
}
