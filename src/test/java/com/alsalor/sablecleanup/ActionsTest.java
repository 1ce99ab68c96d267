/*
 * Exercises each per-row action and the bulk row of the sub-level list end to end. A test builds a
 * TestGame, places sub-levels, opens the list and then drives it only by selecting rows and
 * clicking buttons. It checks the server state, the chat line and the rendered frame. Several
 * tests change boot, safeguard or removal state on the server after opening, so a still-active
 * button sends a request the server must refuse. A later reload or selection is then checked to
 * show that button inactive.
 */
package com.alsalor.sablecleanup;

import static org.junit.jupiter.api.Assertions.*;

import com.alsalor.sablecleanup.actions.SubLevelLockData;
import com.alsalor.sablecleanup.actions.SubLevelModerationFlags;
import com.alsalor.sablecleanup.network.DisassembleTiltWarningPayload;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllEntityTypes;
import com.simibubi.create.content.contraptions.bearing.MechanicalBearingBlockEntity;
import com.simibubi.create.foundation.utility.CreatePaths;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 6 to 16 and 18: the action buttons and the bulk row, each driven from the list screen. */
class ActionsTest {
    /**
     * JUnit gives each test its own directory, and each test builds a new TestGame in it.
     */
    @TempDir Path dir;
    /**
     * Set at the start of every test; all helpers below read it, so they only work after that
     * assignment.
     */
    TestGame game;

    /**
     * A solid stone cube of size blocks per side centred at (x, 70.5, 40.5); tests space the x
     * values 20 apart so hulls never touch.
     */
    private ServerSubLevel ship(String name, double x, int size) {
        return game.subLevel(name, x, 70.5, 40.5, size, size, size, Blocks.STONE);
    }

    /**
     * Read from the overworld's saved data on each call, so it reflects and can change the server
     * state behind the screen.
     */
    private SubLevelModerationFlags flags() { return SubLevelModerationFlags.getOrCreate(game.overworld); }

    private SubLevelLockData locks() { return SubLevelLockData.getOrCreate(game.overworld); }

    /**
     * The plot's lowest corner, in plot coordinates, not where that block shows in the world.
     */
    private BlockPos corner(ServerSubLevel s) {
        BoundingBox3ic b = s.getPlot().getBoundingBox();
        return new BlockPos(b.minX(), b.minY(), b.minZ());
    }

    /**
     * The entity is placed at the centre of the corner block, inside the plot box, which the
     * delete, disassemble and schematic checks then count as an active contraption.
     */
    private void contraptionIn(ServerSubLevel s) {
        Entity e = new Entity(AllEntityTypes.CONTROLLED_CONTRAPTION, game.overworld);
        BlockPos c = corner(s);
        e.setPos(c.getX() + 0.5, c.getY() + 0.5, c.getZ() + 0.5);
        game.overworld.addFreshEntity(e);
    }

    /** base carries a bearing whose propeller is prop. */
    private void join(ServerSubLevel base, ServerSubLevel prop) {
        // The bearing replaces the base's corner stone, and pointing its block entity at prop's id
        // is what the refusal tests later see as one attached sub-level.
        BlockPos p = corner(base);
        game.overworld.setBlock(p, AllBlocks.MECHANICAL_BEARING.defaultBlockState(), 3);
        ((MechanicalBearingBlockEntity) game.overworld.getBlockEntity(p)).setAttached(prop.getUniqueId());
    }

    /**
     * Removal, deletion and disassembly all make the container lookup return null.
     */
    private boolean live(ServerSubLevel s) { return game.sable.getSubLevel(s.getUniqueId()) != null; }

    /**
     * Reads the label back from the widget found by that text, so an equality check proves a
     * widget with exactly that label exists.
     */
    private String label(String text) { return game.mc.widget(text).getMessage().getString(); }

    /** Selects the row and clicks the button (twice for a two-click confirm). */
    private void act(String row, String button, int clicks) {
        game.select(row);
        for (int i = 0; i < clicks; i++) game.click(button);
    }

    private void delete(String row) {
        // The first Delete click only arms; the button then carries the label clicked next.
        act(row, "Delete", 1);
        game.click("Confirm Delete?");
    }

    /** Where each non-air plot block shows in the world now. */
    private Map<BlockPos, BlockState> shown(ServerSubLevel s) {
        // For every non-air block inside the plot box, the block centre goes through the current
        // pose and the world block containing the result is recorded, so tests can capture where
        // blocks appear before an action moves them.
        Map<BlockPos, BlockState> out = new HashMap<>();
        Pose3d pose = new Pose3d(s.logicalPose());
        BoundingBox3ic b = s.getPlot().getBoundingBox();
        game.overworld.getBlocks().forEach((p, st) -> {
            // Centres at x.5 stay inside a block after quarter turns about the .5 pose positions
            // used here, where a corner could fall on a boundary and round either way.
            if (b.contains(p.getX(), p.getY(), p.getZ()) && !st.isAir())
                out.put(BlockPos.containing(pose.transformPosition(Vec3.atCenterOf(p))), st);
        });
        return out;
    }

    private void assertInWorld(Map<BlockPos, BlockState> expected) {
        // Only the block type is compared, so a furnace or log that is turned differently still
        // passes.
        expected.forEach((p, st) -> assertEquals(st.getBlock(), game.overworld.getBlockState(p).getBlock(), "at " + p));
    }

    /**
     * The 5-block hull spans 2.5 blocks each side of its centre, so more than 3.5 on both x and z
     * is at least a block clear, and under 8 keeps it close.
     */
    @Test
    void teleportLandsOutsideHullFacingItAndPlotGoesToCentre() {
        game = new TestGame(dir);
        ServerSubLevel ship = ship("Ship", 40.5, 5);
        game.open();
        act("Ship", "Teleport →", 1);
        Vector3d c = new Vector3d(40.5, 70.5, 40.5), p = new Vector3d(game.admin.getX(), game.admin.getY(), game.admin.getZ());
        Vector3d d = new Vector3d(p).sub(c).absolute();
        assertTrue(d.x > 3.5 && d.z > 3.5 && p.distance(c) < 8, "came diagonally: clear of the 5-block hull, near it: " + p);
        double yaw = Math.toRadians(game.admin.getYRot());
        // The look vector is built from yaw as (-sin, 0, cos); a dot product of 1 with the unit
        // vector toward the centre means the player faces the hull horizontally.
        Vector3d look = new Vector3d(-Math.sin(yaw), 0, Math.cos(yaw)), to = new Vector3d(c.x - p.x, 0, c.z - p.z).normalize();
        assertEquals(1, look.x * to.x + look.z * to.z, 1e-3, "faces the hull");

        game.click("→ Plot");
        BlockPos centre = ship.getPlot().getCenterBlock();
        // Plot teleport puts the player at the centre of the plot's centre block, compared through
        // the string form of both positions.
        assertEquals(Vec3.atCenterOf(centre).toString(), game.admin.position().toString());
        assertTrue(game.lastChat().startsWith("Teleported to plot at " + centre.toShortString()), game.lastChat());
    }

    @Test
    void moveHereMovesThePoseUnlessBootedOrFrozen() {
        game = new TestGame(dir);
        ServerSubLevel ship = ship("Ship", 40.5, 3);
        ship.getVelocity().set(5, 0, 0);
        game.open();
        game.admin.setPos(100, 80, -50);
        act("Ship", "Move Here", 1);
        // The pose takes the player's exact position, and the 5-block-per-second velocity set
        // earlier is zeroed.
        assertEquals(new Vector3d(100, 80, -50), ship.logicalPose().position());
        assertEquals(0, ship.getVelocity().length());
        assertEquals("Sub-level moved to your location.", game.lastChat());

        game.admin.setPos(0, 70, 0);
        // Booting after the list was opened leaves the Move Here button active, so the server must
        // refuse on its own check.
        flags().toggleBoot(ship); // another moderator boots it; this list is stale
        game.click("Move Here");
        assertEquals("Can't move: this sub-level is booted. Un-boot it first.", game.lastChat());
        flags().toggleBoot(ship);
        locks().toggle(ship.getUniqueId());
        game.click("Move Here");
        assertEquals("Can't move: this sub-level is frozen. Unfreeze it first.", game.lastChat());
        // After both refusals, x is still 100 from the first move.
        assertEquals(100, ship.logicalPose().position().x());

        game.click("⟳ Reload");
        // After a reload the frozen row's Move Here is inactive, and clickButton reports that by
        // returning false.
        assertFalse(game.mc.clickButton("Move Here"), "inactive while frozen");
    }

    @Test
    void freezeHoldsItWithAConstraintAndUnfreezeReleases() {
        game = new TestGame(dir);
        ServerSubLevel ship = ship("Ship", 40.5, 3);
        ship.getVelocity().set(20, 0, 0); // a block a tick
        game.open();
        act("Ship", "Freeze", 1);
        assertTrue(locks().isLocked(ship.getUniqueId()));
        assertEquals("Sub-level frozen.", game.lastChat());
        // Over 5 ticks at one block a tick an unfrozen ship would reach 45.5, so staying at 40.5
        // shows the constraint holds.
        game.tick(5);
        assertEquals(40.5, ship.logicalPose().position().x(), 1e-9);

        game.click("Unfreeze");
        // Unfreeze clears the recorded lock, not only the live one.
        assertFalse(locks().isLockRecorded(ship.getUniqueId()));
        assertEquals("Sub-level unfrozen.", game.lastChat());
        game.tick(5);
        // 40.5 plus 5 ticks at one block each gives 45.5.
        assertEquals(45.5, ship.logicalPose().position().x(), 1e-9);

        flags().toggleBoot(ship); // stale list: the Freeze button is still active
        game.click("Freeze");
        // Boot keeps the freeze; the refusal leaves both flags set.
        assertEquals("This sub-level is booted - un-boot it to change its freeze state.", game.lastChat());
        assertTrue(flags().isBooted(ship.getUniqueId()) && locks().isLocked(ship.getUniqueId()));
    }

    @Test
    void deleteNeedsTwoClicksAndRefusesBootedGuardedAttachedAndContraptions() {
        game = new TestGame(dir);
        // Each case is a separate sub-level 20 blocks apart; prop is a single block so it fits the
        // bearing link.
        ServerSubLevel booted = ship("Booted", 10.5, 3), guarded = ship("Guarded", 30.5, 3), base = ship("Base", 50.5, 3),
                prop = ship("Prop", 70.5, 1), cargo = ship("Cargo", 90.5, 3), lone = ship("Lone", 110.5, 3);
        join(base, prop);
        contraptionIn(cargo);
        game.open();
        flags().toggleBoot(booted);
        flags().toggleSafeguard(guarded.getUniqueId());

        act("Lone", "Delete", 1);
        // One Delete click relabels the button, and the sub-level is still live.
        assertEquals("Confirm Delete?", label("Confirm Delete?"));
        assertTrue(live(lone), "one click only arms");
        game.click("Confirm Delete?");
        assertFalse(live(lone));
        // Deleting also removes every block inside its plot box, not just the container entry.
        assertTrue(game.overworld.getBlocks().keySet().stream().noneMatch(p -> lone.getPlot().getBoundingBox().contains(p.getX(), p.getY(), p.getZ())));

        delete("Booted");
        assertEquals("Can't delete: this sub-level is booted (locked for moderation). Un-boot it first.", game.lastChat());
        delete("Guarded");
        assertEquals("Can't delete: this sub-level is safeguarded. Remove the guard first.", game.lastChat());
        delete("Base");
        assertTrue(game.lastChat().startsWith("Can't delete: 1 other sub-level(s) are physically attached"), game.lastChat());
        delete("Cargo");
        assertTrue(game.lastChat().startsWith("Can't delete: 1 active Create contraption(s)"), game.lastChat());
        // None of the refused deletes removed anything, including the attached prop.
        assertTrue(live(booted) && live(guarded) && live(base) && live(prop) && live(cargo));

        game.click("⟳ Reload");
        game.select("Booted");
        // Once reloaded, Delete is inactive for the booted and the guarded rows.
        assertFalse(game.mc.clickButton("Delete"));
        game.select("Guarded");
        assertFalse(game.mc.clickButton("Delete"));
    }

    @Test
    void disassemblePutsBlocksWhereTheyShowedEvenYawedBothWays() {
        game = new TestGame(dir);
        ServerSubLevel up = ship("Up", 10.5, 3);
        // Built empty with a 3x1x3 plot so the L shape below is the only content.
        ServerSubLevel[] yawed = {game.sable.createSubLevel("Left", new Vector3d(40.5, 70.5, 40.5), 3, 1, 3),
                game.sable.createSubLevel("Right", new Vector3d(70.5, 70.5, 40.5), 3, 1, 3)};
        for (int i = 0; i < 2; i++) { // an L of planks, a log and a furnace
            BlockPos c = corner(yawed[i]);
            game.overworld.setBlock(c, Blocks.OAK_PLANKS.defaultBlockState(), 3);
            game.overworld.setBlock(c.offset(1, 0, 0), Blocks.OAK_LOG.defaultBlockState(), 3);
            game.overworld.setBlock(c.offset(2, 0, 0), Blocks.FURNACE.defaultBlockState(), 3);
            game.overworld.setBlock(c.offset(0, 0, 1), Blocks.GLASS.defaultBlockState(), 3);
            game.overworld.setBlock(c.offset(0, 0, 2), Blocks.IRON_BLOCK.defaultBlockState(), 3);
            // One is turned +90 degrees and the other -90 about Y, so disassembly must undo yaw in
            // both directions.
            yawed[i].logicalPose().orientation().set(new Quaterniond().rotateY(Math.toRadians(i == 0 ? 90 : -90)));
        }
        game.open();
        for (ServerSubLevel s : new ServerSubLevel[]{up, yawed[0], yawed[1]}) {
            // Expected positions are taken before each action, from the pose that the blocks are
            // shown at.
            Map<BlockPos, BlockState> expected = shown(s);
            act(s.getName(), "Disassemble", 1);
            assertFalse(live(s), s.getName());
            assertTrue(game.lastChat().startsWith("Disassembled back into the world at"), game.lastChat());
            assertInWorld(expected);
        }
        // 27 stone from the 3-block cube plus 5 blocks each from Left and Right give 37, so
        // nothing was duplicated or lost.
        assertEquals(27 + 10, game.overworld.getBlocks().values().stream().filter(b -> !b.isAir()).count());
        assertFalse(game.frame().contains("Up"), "the list reloaded without it");
    }

    @Test
    void disassembleOverFifteenDegreesOfTiltAsksFirst() {
        game = new TestGame(dir);
        ServerSubLevel tilted = ship("Tilted", 40.5, 3), slight = ship("Slight", 70.5, 3);
        tilted.logicalPose().orientation().set(new Quaterniond().rotateX(Math.toRadians(30)));
        slight.logicalPose().orientation().set(new Quaterniond().rotateX(Math.toRadians(10)));
        game.open();
        // Clearing the delivered payloads first means only the warning sent by this click is
        // found.
        NetworkRegistry.DELIVERED.clear();
        act("Tilted", "Disassemble", 1);
        assertTrue(live(tilted));
        // The server's tilt warning reports the 30 degrees set above.
        assertEquals(30, NetworkRegistry.DELIVERED.stream().filter(p -> p instanceof DisassembleTiltWarningPayload)
                .map(p -> ((DisassembleTiltWarningPayload) p).tiltDegrees()).findFirst().orElseThrow(), 1e-6);
        assertEquals("Disassemble anyway (30° tilt)", label("Disassemble anyway (30° tilt)"));
        game.click("Disassemble anyway (30° tilt)");
        assertFalse(live(tilted));
        // 10 degrees is under the 15-degree limit, so one click disassembles without a question.
        act("Slight", "Disassemble", 1);
        assertFalse(live(slight));
    }

    @Test
    void disassembleRefusals() {
        game = new TestGame(dir);
        ServerSubLevel booted = ship("Booted", 10.5, 3), guarded = ship("Guarded", 30.5, 3), base = ship("Base", 50.5, 3),
                prop = ship("Prop", 70.5, 1), cargo = ship("Cargo", 90.5, 3), blocked = ship("Blocked", 110.5, 3),
                empty = game.sable.createSubLevel("Empty", new Vector3d(130.5, 70.5, 40.5), 3, 3, 3);
        join(base, prop);
        contraptionIn(cargo);
        // A world position where one of Blocked's blocks would land; cobblestone there makes the
        // destination occupied.
        BlockPos rock = shown(blocked).keySet().iterator().next();
        game.overworld.setBlock(rock, Blocks.COBBLESTONE.defaultBlockState(), 3);
        game.open();

        game.select("Booted");
        // The row is selected before the boot, so the button stays active and the request reaches
        // the server's check.
        flags().toggleBoot(booted); // stale list: the button is still active
        game.click("Disassemble");
        assertEquals("Can't disassemble: this sub-level is booted (locked for moderation). Un-boot it first.", game.lastChat());
        game.select("Guarded");
        flags().toggleSafeguard(guarded.getUniqueId());
        game.click("Disassemble");
        assertEquals("Can't disassemble: this sub-level is safeguarded. Remove the guard first.", game.lastChat());
        act("Base", "Disassemble", 1);
        assertTrue(game.lastChat().startsWith("Can't disassemble: 1 other sub-level(s) are physically attached"), game.lastChat());
        act("Cargo", "Disassemble", 1);
        assertTrue(game.lastChat().startsWith("Can't disassemble: 1 active Create contraption(s)"), game.lastChat());
        act("Blocked", "Disassemble", 1);
        assertEquals("Can't disassemble: " + rock.toShortString() + " in the world is already occupied. Clear the destination first.",
                game.lastChat());
        act("Empty", "Disassemble", 1);
        assertEquals("That sub-level has no blocks to disassemble.", game.lastChat());
        // Every refusal left all seven sub-levels live and the cobblestone untouched.
        for (ServerSubLevel s : new ServerSubLevel[]{booted, guarded, base, prop, cargo, blocked, empty}) assertTrue(live(s), s.getName());
        assertEquals(Blocks.COBBLESTONE, game.overworld.getBlockState(rock).getBlock());

        game.select("Booted");
        // By now the list shows the booted and guarded state, so Disassemble is inactive for both
        // rows.
        assertFalse(game.mc.clickButton("Disassemble"));
        game.select("Guarded");
        assertFalse(game.mc.clickButton("Disassemble"));
    }

    @Test
    void guardAndIgnoreToggle() {
        game = new TestGame(dir);
        ServerSubLevel ship = ship("Ship", 40.5, 3);
        game.open();
        act("Ship", "Guard", 1);
        assertTrue(flags().isSafeguarded(ship.getUniqueId()));
        assertEquals("Sub-level safeguarded - protected from bulk actions and accidental deletion.", game.lastChat());
        // Both destructive buttons are inactive while guarded.
        assertFalse(game.mc.clickButton("Delete") || game.mc.clickButton("Disassemble"));
        game.click("Unguard");
        assertFalse(flags().isSafeguarded(ship.getUniqueId()));
        assertEquals("Safeguard removed.", game.lastChat());

        game.click("Ignore flags");
        assertTrue(flags().isIgnored(ship.getUniqueId()));
        assertEquals("Sub-level marked as reviewed - won't be flagged for moderation.", game.lastChat());
        game.click("Un-ignore");
        assertFalse(flags().isIgnored(ship.getUniqueId()));
        assertEquals("Sub-level moderation flag cleared.", game.lastChat());
        game.click("⟳ Reload");
        // Each flag was toggled twice, so after a reload the buttons show their first labels
        // again.
        assertTrue(game.frame().contains("Guard") && game.frame().contains("Ignore flags"));
    }

    @Test
    void toggledFlagsHoldWhenTheRowIsSelectedAgain() {
        game = new TestGame(dir);
        ServerSubLevel a = ship("A", 10.5, 2);
        ship("B", 30.5, 2);
        game.open();
        act("A", "Ignore flags", 1);
        game.click("Guard");
        game.click("Boot");
        game.select("B");
        game.select("A");
        // Reselecting A shows all four toggled states; Unfreeze is there because Boot also
        // freezes.
        assertTrue(game.frame().containsAll(List.of("Unfreeze", "Un-boot", "Un-ignore", "Unguard")), game.frame().toString());
        assertFalse(game.mc.clickButton("Move Here") || game.mc.clickButton("Delete"), "locked while booted and guarded");
        // All checks every row except guarded A, so only B is counted in the confirm label below.
        game.click("All"); // the guarded A stays unchecked
        game.click("Del All");
        assertEquals("Confirm Del 1?", label("Confirm Del 1?"));
        // The armed bulk delete is never confirmed, so nothing is deleted.
        game.click("Un-boot");
        game.click("Freeze");
        game.select("B");
        game.select("A");
        game.click("Unfreeze");
        assertEquals("Sub-level unfrozen.", game.lastChat());
        // After unboot, freeze and reselect, Unfreeze acts on the current state and leaves no
        // recorded lock.
        assertFalse(locks().isLockRecorded(a.getUniqueId()));
    }

    /**
     * Loading the written file through the block registry proves it is a readable structure
     * template.
     */
    private StructureTemplate schematic(String file) throws Exception {
        StructureTemplate t = new StructureTemplate();
        t.load(game.overworld.registryAccess().lookupOrThrow(Registries.BLOCK),
                NbtIo.readCompressed(CreatePaths.SCHEMATICS_DIR.resolve(file), NbtAccounter.unlimitedHeap()));
        return t;
    }

    private int count(StructureTemplate t, Block b) {
        // Counts the blocks of type b in the template, placed at the origin with default settings.
        return t.filterBlocks(BlockPos.ZERO, new StructurePlaceSettings(), b, true).size();
    }

    @Test
    void schematicWritesALoadableFileAndAsksFirstOverAContraption() throws Exception {
        game = new TestGame(dir);
        ServerSubLevel hull = ship("Hull", 40.5, 2), rig = ship("Rig", 60.5, 2);
        game.overworld.setBlock(corner(hull), Blocks.GLASS.defaultBlockState(), 3);
        contraptionIn(rig);
        game.open();
        act("Hull", "Schematic", 1);
        assertEquals("Saved schematic to " + CreatePaths.SCHEMATICS_DIR.resolve("Hull.nbt"), game.lastChat());
        StructureTemplate t = schematic("Hull.nbt");
        // A 2-block cube holds 8 blocks; one corner became glass, so 7 stone and 1 glass.
        assertEquals(7, count(t, Blocks.STONE));
        assertEquals(1, count(t, Blocks.GLASS));

        act("Rig", "Schematic", 1);
        // With a contraption present the first click only warns and writes no file.
        assertFalse(Files.exists(CreatePaths.SCHEMATICS_DIR.resolve("Rig.nbt")));
        game.click("Save anyway (1 bearing)");
        // The contraption is an entity, not a block, so the saved file still holds all 8 stone.
        assertEquals(8, count(schematic("Rig.nbt"), Blocks.STONE));
    }

    @Test
    void bootLocksFreezesAndCancelsBreaksUntilUnbooted() {
        game = new TestGame(dir);
        ServerSubLevel ship = ship("Ship", 40.5, 3);
        ship.getVelocity().set(20, 0, 0);
        BlockPos inside = corner(ship);
        game.open();
        act("Ship", "Boot", 1);
        assertTrue(flags().isBooted(ship.getUniqueId()) && locks().isLocked(ship.getUniqueId()));
        assertEquals("Sub-level booted: locked and frozen for moderation.", game.lastChat());
        assertFalse(game.mc.clickButton("Unfreeze") || game.mc.clickButton("Delete") || game.mc.clickButton("Move Here"));
        game.tick(3);
        // Velocity 20 would move one block a tick; 3 ticks without moving shows the boot froze it.
        assertEquals(40.5, ship.logicalPose().position().x(), 1e-9);
        // Breaking a block inside the booted sub-level is refused, and the chat explains why.
        assertFalse(game.admin.destroyBlock(inside));
        assertEquals(Blocks.STONE, game.overworld.getBlockState(inside).getBlock());
        assertTrue(game.lastChat().startsWith("Can't break blocks here: this sub-level is booted"), game.lastChat());

        game.click("Un-boot");
        assertFalse(flags().isBooted(ship.getUniqueId()) || locks().isLockRecorded(ship.getUniqueId()));
        assertEquals("Sub-level un-booted.", game.lastChat());
        assertTrue(game.admin.destroyBlock(inside));
        game.tick(1);
        // Unbooted, one tick at one block a tick moves it from 40.5 to 41.5.
        assertEquals(41.5, ship.logicalPose().position().x(), 1e-9);

        // Frozen, but the physics engine has dropped the constraint: Boot locks it again.
        game.click("Freeze");
        // Removing the body from the physics pipeline drops the freeze constraint while the lock
        // is still recorded.
        game.sable.physicsSystem().getPipeline().removeBody(ship);
        game.click("Boot");
        assertTrue(locks().isLocked(ship.getUniqueId()));
    }

    private void typeName(String typed) {
        // Rename focuses the box, so the key presses and typed text that follow go straight into
        // it.
        game.click("Rename"); // the box takes the typing at once
        for (int i = 0; i < 80; i++) game.mc.pressKey(259, 0);
        game.mc.typeText(typed);
    }

    @Test
    void renameSavesOnEnterCancelsOnEscapeClearsWhenEmptyAndCapsAt64() {
        game = new TestGame(dir);
        ServerSubLevel ship = ship("Ship", 40.5, 3);
        game.open();
        game.select("Ship");
        typeName("Flagship");
        game.mc.pressKey(257, 0);
        // The name is applied on the server and shown in the reloaded frame.
        assertEquals("Flagship", ship.getName());
        assertEquals("Renamed to \"Flagship\".", game.lastChat());
        assertTrue(game.frame().contains("Flagship"));

        typeName("Dinghy");
        game.mc.pressKey(256, 0);
        // The name is still Flagship, so this key press discarded Dinghy, and the screen stayed
        // open.
        assertEquals("Flagship", ship.getName());
        assertNotNull(game.mc.screen, "Escape only left the box");

        typeName("");
        game.mc.pressKey(257, 0);
        // An empty entry clears the name to null rather than storing an empty string.
        assertNull(ship.getName());
        assertEquals("Name cleared.", game.lastChat());
        String prefix = ship.getUniqueId().toString().substring(0, 8);
        game.click("⟳ Reload");
        // Without a name the row is found by the first 8 characters of its UUID.
        game.select(prefix);

        typeName("x".repeat(70));
        game.mc.pressKey(257, 0);
        // The 70 typed characters are cut to 64 when saved.
        assertEquals("x".repeat(64), ship.getName());
    }

    private void check(String... rows) {
        // Fails the test if a row's box could not be checked.
        for (String r : rows) assertTrue(game.mc.checkRow(r), r);
    }

    @Test
    void bulkDeleteNeedsTwoClicksAndSkipsGuardedMissingAndBooted() {
        game = new TestGame(dir);
        ServerSubLevel a = ship("A", 10.5, 2), b = ship("B", 30.5, 2), guarded = ship("Guarded", 50.5, 2),
                gone = ship("Gone", 70.5, 2), booted = ship("Booted", 90.5, 2);
        game.open();
        // All five are checked while still plain, so every one is included in the bulk request.
        check("A", "B", "Guarded", "Gone", "Booted");
        flags().toggleSafeguard(guarded.getUniqueId()); // changed after checking: the list is stale
        flags().toggleBoot(booted);
        game.sable.removeSubLevel(gone, SubLevelRemovalReason.REMOVED);
        game.click("Del All");
        assertTrue(live(a) && live(b), "one click only arms");
        // The confirm label counts the 5 checked rows, as the screen saw them before the
        // server-side changes.
        game.click("Confirm Del 5?");
        assertFalse(live(a) || live(b));
        assertTrue(live(guarded) && live(booted));
        // Guarded, removed and booted are each skipped, giving 2 done and 3 skipped.
        assertEquals("Bulk delete: 2 done, 3 skipped.", game.lastChat());
    }

    @Test
    void bulkFreezeBootAndDisassembleActOnCheckedRows() {
        game = new TestGame(dir);
        ServerSubLevel a = ship("A", 10.5, 3), b = ship("B", 30.5, 3), c = ship("C", 50.5, 3), guarded = ship("Guarded", 70.5, 3);
        for (ServerSubLevel s : List.of(a, b, c)) s.getVelocity().set(20, 0, 0);
        // A is tilted 30 degrees; bulk disassembly must still run without asking.
        a.logicalPose().orientation().set(new Quaterniond().rotateX(Math.toRadians(30)));
        game.open();
        check("A", "B", "Guarded");
        flags().toggleSafeguard(guarded.getUniqueId());
        game.click("Frz All");
        assertEquals("Bulk toggle_freeze: 2 done, 1 skipped.", game.lastChat());
        game.tick(2);
        // A and B are frozen; C, unchecked, moves 2 blocks in 2 ticks from 50.5 to 52.5.
        assertEquals(List.of(10.5, 30.5, 52.5), List.of(a, b, c).stream().map(s -> s.logicalPose().position().x()).toList());
        assertTrue(locks().isLocked(a.getUniqueId()) && locks().isLocked(b.getUniqueId()));

        game.click("Boot All");
        assertEquals("Bulk toggle_boot: 2 done, 1 skipped.", game.lastChat());
        assertTrue(flags().isBooted(a.getUniqueId()) && flags().isBooted(b.getUniqueId()) && !flags().isBooted(guarded.getUniqueId()));
        game.click("Frz All");
        // Booted rows refuse freeze toggles and the guarded row is skipped, so none are done.
        assertEquals("Bulk toggle_freeze: 0 done, 3 skipped.", game.lastChat());
        game.click("Dis All");
        assertTrue(live(a) && live(b), "booted ones stay");
        assertEquals("Bulk disassemble: 0 done, 3 skipped.", game.lastChat());
        game.click("Boot All");
        // Boot All toggles the boot off again, and unbooting clears A's recorded lock too.
        assertFalse(flags().isBooted(a.getUniqueId()) || locks().isLockRecorded(a.getUniqueId()));

        game.click("Dis All"); // no tilt question in bulk
        assertFalse(live(a) || live(b));
        assertTrue(live(guarded) && live(c));
        assertEquals("Bulk disassemble: 2 done, 1 skipped.", game.lastChat());
        // A and B now sit in the world and Guarded and C remain in their plots, 27 blocks each,
        // 108 in total.
        assertEquals(4 * 27, game.overworld.getBlocks().values().stream().filter(s -> !s.isAir()).count());
    }
}
