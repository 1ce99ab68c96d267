/*
 * Exercises the list screen's diagram panel and its schematics panel inside a TestGame. Each test
 * builds sub-levels or structure files, opens the screen and selects a row. It then calls frame()
 * and reads three results: the drawn text lines, the vertex count of the last frame and the shared
 * RenderSystem.modelView matrix. Mouse drags, scrolls, button clicks and file drops all go through
 * the client object g.mc. Schematic files are written into Create's schematics folder, and dropped
 * files are staged under the test's own temporary folder.
 */
package com.alsalor.sablecleanup;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.systems.RenderSystem;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;
import com.simibubi.create.content.schematics.SchematicItem;
import com.simibubi.create.foundation.utility.CreatePaths;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiagramSchematicsTest {
    /**
     * JUnit injects a new empty directory for each test method, and every TestGame here is started
     * on it.
     */
    @TempDir Path dir;

    // Diagram rectangle centre on the 480x300 screen.
    private static final int DX = 246, DY = 80;

    /**
     * Gives the lowest corner of the sub-level's plot box, the world position where tests place
     * single blocks with setBlock on the overworld.
     */
    private static BlockPos min(ServerSubLevel s) {
        BoundingBox3ic b = s.getPlot().getBoundingBox();
        return new BlockPos(b.minX(), b.minY(), b.minZ());
    }

    /** A structure file with one block per palette name, in a row along x. */
    private static void structure(Path file, String... names) throws Exception {
        CompoundTag t = new CompoundTag();
        ListTag palette = new ListTag(), blocks = new ListTag();
        // Entry i of the palette holds names[i], and block i sits at (i, 0, 0) pointing at state
        // i. Three names therefore give three blocks in a row, each of a different type.
        for (int i = 0; i < names.length; i++) {
            CompoundTag p = new CompoundTag();
            p.putString("Name", names[i]);
            palette.add(p);
            CompoundTag b = new CompoundTag();
            b.put("pos", ints(i, 0, 0));
            b.putInt("state", i);
            blocks.add(b);
        }
        // Size is (n, 1, 1). For stone, gear and axle this is 3 x 1 x 1, which the schematics
        // panel later shows as "Bounds: 3 x 1 x 1".
        t.put("size", ints(names.length, 1, 1));
        t.put("palette", palette);
        t.put("blocks", blocks);
        // Parent folders are created first, since the target folder may not exist yet.
        // writeCompressed stores the NBT gzip-compressed.
        Files.createDirectories(file.getParent());
        NbtIo.writeCompressed(t, file);
    }

    /**
     * Structure files keep "pos" and "size" as lists of int tags, which this builds from the given
     * numbers.
     */
    private static ListTag ints(int... v) {
        ListTag l = new ListTag();
        for (int i : v) l.add(IntTag.valueOf(i));
        return l;
    }

    /**
     * A full stone block costs 24 vertices. The 1x1x1 "Other" gives 24, and the 2x3x4 "Small"
     * fills all 24 cells, giving 24 * 24 = 576 vertices, "100.0% dense" and mass 24.0.
     */
    @Test
    void rowClickShowsStatsAndMeshAndDragScrollMoveTheCamera() {
        TestGame g = new TestGame(dir);
        g.subLevel("Small", 40.5, 70, 40.5, 2, 3, 4, Blocks.STONE);
        g.subLevel("Other", 80.5, 70, 40.5, 1, 1, 1, Blocks.STONE);
        g.open();
        // "Other" is drawn first so that the later count for "Small" shows the mesh was rebuilt
        // for the new selection.
        g.select("Other");
        g.frame();
        assertEquals(24, g.mc.lastFrameVertices());
        g.select("Small");
        List<String> f = g.frame();
        assertTrue(f.contains("Blocks: 24  (100.0% dense)  |  Mass: 24.0"), f.toString());
        assertTrue(f.contains("Bounds: 2 x 3 x 4"), f.toString());
        assertEquals(24 * 24, g.mc.lastFrameVertices());

        // The matrix is copied because RenderSystem.modelView is one shared object that every
        // frame overwrites.
        Matrix4f m0 = new Matrix4f(RenderSystem.modelView);
        g.mc.drag(DX, DY, DX + 30, DY + 10, 0);
        g.frame();
        Matrix4f m1 = new Matrix4f(RenderSystem.modelView);
        // A button 0 drag changes m00, a rotation term, while m30, the x translation, stays the
        // same.
        assertNotEquals(m0.m00(), m1.m00(), 1e-4, "rotate");
        assertEquals(m0.m30(), m1.m30(), 1e-6);
        // A button 1 drag of 30 pixels to the right must move the x translation m30 by more than
        // 0.1.
        g.mc.drag(DX, DY, DX + 30, DY, 1);
        g.frame();
        Matrix4f m2 = new Matrix4f(RenderSystem.modelView);
        assertTrue(m2.m30() > m1.m30() + 0.1, "pan");
        // The scroll is consumed (returns true), and the z translation m32 grows, which is taken
        // as zooming in.
        assertTrue(g.mc.scroll(DX, DY, 2));
        g.frame();
        assertTrue(RenderSystem.modelView.m32() > m2.m32() + 0.1, "zoom in");
        // Rotating, panning and zooming leave the mesh untouched.
        assertEquals(24 * 24, g.mc.lastFrameVertices());
    }

    /**
     * Two furnaces in a 2x1x2 plot fill 2 of 4 cells, giving "50.0% dense". Mass 4.0 means 2.0 per
     * furnace, against 1.0 per stone block in the first test.
     */
    @Test
    void partlyFilledSubLevelCountsEachPlacedBlockOnce() {
        TestGame g = new TestGame(dir);
        ServerSubLevel s = g.sable.createSubLevel("Ovens", new Vector3d(40.5, 70, 40.5), 2, 1, 2);
        g.overworld.setBlock(min(s), Blocks.FURNACE.defaultBlockState(), 3);
        // The second furnace has a different facing, so the two are distinct block states, yet
        // each still counts once.
        g.overworld.setBlock(min(s).offset(1, 0, 0), Blocks.FURNACE.defaultBlockState().setValue("facing", "east"), 3);
        g.open();
        g.select("Ovens");
        List<String> f = g.frame();
        assertTrue(f.contains("Blocks: 2  (50.0% dense)  |  Mass: 4.0"), f.toString());
        assertEquals(2 * 24, g.mc.lastFrameVertices());
    }

    /**
     * The 30x30x30 plot has 27000 cells, so the screen warns and meshes nothing (0 vertices) until
     * "Render anyway". After that only its single stone block is meshed, giving 24 vertices.
     */
    @Test
    void largeSubLevelAsksFirstAndCopycatMaterialLayersAreBaked() {
        TestGame g = new TestGame(dir);
        ServerSubLevel huge = g.sable.createSubLevel("Huge", new Vector3d(40.5, 70, 40.5), 30, 30, 30);
        g.overworld.setBlock(min(huge), Blocks.STONE.defaultBlockState(), 3);
        ServerSubLevel copy = g.sable.createSubLevel("Copy", new Vector3d(80.5, 70, 40.5), 1, 1, 1);
        g.overworld.setBlock(min(copy), AllBlocks.COPYCAT_PANEL.defaultBlockState(), 3);
        ((CopycatBlockEntity) g.overworld.getBlockEntity(min(copy))).setMaterial(Blocks.GLASS.defaultBlockState());
        g.open();
        g.select("Huge");
        assertTrue(g.frame().contains("This sub-level is large (27000 blocks) - rendering may lag."), g.frame().toString());
        assertEquals(0, g.mc.lastFrameVertices());
        g.click("Render anyway");
        g.frame();
        assertEquals(24, g.mc.lastFrameVertices());
        // The button hides once used.
        assertFalse(g.mc.widget("Render anyway").visible);
        // The copycat's own layer plus its glass material's cutout layer.
        g.select("Copy");
        g.frame();
        // A 1x1x1 copycat panel gives 48 vertices, twice a plain block.
        assertEquals(48, g.mc.lastFrameVertices());
    }

    @Test
    void schematicsPanelListsPreviewsUploadsDeletesAndReloads() throws Exception {
        TestGame g = new TestGame(dir);
        Path sd = CreatePaths.SCHEMATICS_DIR;
        structure(sd.resolve("old.nbt"), "minecraft:stone");
        structure(sd.resolve("gear.nbt"), "minecraft:stone", "othermod:gear", "othermod:axle");
        long now = System.currentTimeMillis();
        // The extra minute keeps each age from dropping below a whole unit before the frame is
        // drawn. One file is 3 days plus a minute old and shows "3d ago"; the other is 2 hours
        // plus a minute old and shows "2h ago".
        Files.setLastModifiedTime(sd.resolve("old.nbt"), FileTime.fromMillis(now - 3 * 86_400_000L - 60_000));
        Files.setLastModifiedTime(sd.resolve("gear.nbt"), FileTime.fromMillis(now - 2 * 3_600_000L - 60_000));
        // A non-.nbt file that the list must skip.
        Files.writeString(sd.resolve("notes.txt"), "x");
        g.subLevel("Ship", 40.5, 70, 40.5, 1, 1, 1, Blocks.STONE);
        g.open();
        List<String> f = g.frame();
        // indexOf gives each name's position among the frame's lines, so a lower index means drawn
        // earlier.
        int gi = f.indexOf("gear"), oi = f.indexOf("old");
        assertTrue(gi >= 0 && oi > gi, "newest first: " + f);
        assertTrue(f.contains(Files.size(sd.resolve("gear.nbt")) + " B  2h ago"), f.toString());
        assertTrue(f.contains(Files.size(sd.resolve("old.nbt")) + " B  3d ago"), f.toString());
        assertFalse(f.contains("notes"));

        g.select("gear.nbt");
        f = g.frame();
        assertTrue(f.contains("Schematic: gear"), f.toString());
        // The count includes the two blocks whose mod is missing.
        assertTrue(f.contains("Blocks: 3  |  Bounds: 3 x 1 x 1"), f.toString());
        assertTrue(f.contains("Missing mods: othermod"), f.toString());
        assertEquals(24 + 2 * 24, g.mc.lastFrameVertices(), "stone + red boxes of the missing blocks");

        // Uploading copies the file into UPLOADED_SCHEMATICS_DIR under the player's name "Admin".
        // It also gives Create's schematic item, whose tag "File" names the file.
        g.click("Upload to Item");
        assertTrue(Files.isRegularFile(CreatePaths.UPLOADED_SCHEMATICS_DIR.resolve("Admin").resolve("gear.nbt")));
        ItemStack item = g.admin.getInventory().items.stream().filter(s -> s.getItem() == SchematicItem.ITEM).findFirst().orElseThrow();
        assertEquals("gear.nbt", item.getTag().getString("File"));
        assertEquals("[SableCleanupTools] Schematic 'gear.nbt' uploaded to inventory.", g.lastChat());

        // Deleting takes two clicks: "Del" arms it and "!" confirms.
        g.click("Del");
        assertTrue(Files.exists(sd.resolve("gear.nbt")), "first click only arms");
        g.click("!");
        assertFalse(Files.exists(sd.resolve("gear.nbt")));
        f = g.frame();
        assertFalse(f.contains("gear"), f.toString());
        assertTrue(f.contains("old"));

        // A file written after the screen opened only appears after a reload. Of the two "⟳
        // Reload" widgets, the second one is clicked, 4 pixels inside its corner.
        structure(sd.resolve("fresh.nbt"), "minecraft:stone");
        assertFalse(g.frame().contains("fresh"));
        var reload = g.mc.widgets("⟳ Reload").get(1);
        assertTrue(g.mc.click(reload.getX() + 4, reload.getY() + 4, 0));
        assertTrue(g.frame().contains("fresh"));
    }

    @Test
    void droppedNbtFilesAreImported() throws Exception {
        TestGame g = new TestGame(dir);
        g.subLevel("Ship", 40.5, 70, 40.5, 1, 1, 1, Blocks.STONE);
        g.open();
        Path in = dir.resolve("downloads");
        structure(in.resolve("drop.nbt"), "minecraft:stone");
        Files.writeString(in.resolve("readme.txt"), "x");
        // 16 * 1024 * 1024 + 1 = 16,777,217 bytes, one byte over the 16 MB limit named in the
        // message.
        Files.write(in.resolve("big.nbt"), new byte[16 * 1024 * 1024 + 1]);
        assertTrue(g.mc.dropFiles(List.of(in.resolve("drop.nbt"), in.resolve("readme.txt"), in.resolve("big.nbt"), in.resolve("gone.nbt"))));
        Path sd = CreatePaths.SCHEMATICS_DIR;
        assertArrayEquals(Files.readAllBytes(in.resolve("drop.nbt")), Files.readAllBytes(sd.resolve("drop.nbt")));
        assertFalse(Files.exists(sd.resolve("readme.txt")));
        assertFalse(Files.exists(sd.resolve("big.nbt")));
        assertTrue(g.frame().contains("drop"), "list refreshed");
        List<String> chat = g.mc.player.systemMessages.stream().map(c -> c.getString()).toList();
        assertTrue(chat.contains("[Sable] big.nbt is too large to import (max 16 MB)."), chat.toString());
        assertTrue(chat.stream().anyMatch(m -> m.startsWith("[Sable] Could not read gone.nbt")), chat.toString());
        assertEquals(2, chat.size(), chat.toString());
    }
}
