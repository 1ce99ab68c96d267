/*
 * Drives the sub-level list screen through a fresh TestGame per test: sub-levels are built, the
 * screen is opened by command or key, and state is read back from the rendered frame. Rows are
 * found as texts drawn at x 22, so order, names, prefixes and colours are all read from what is
 * drawn. Checked rows have no direct getter and are measured through the bulk buttons: a freeze
 * toggled twice yields the names, and an armed bulk delete yields the count. The last test sends
 * packets directly to show that the server ignores requests from a level 1 player.
 */
package com.alsalor.sablecleanup;

import static org.junit.jupiter.api.Assertions.*;

import com.alsalor.sablecleanup.client.SableCleanupKeyMappings;
import com.alsalor.sablecleanup.client.SableListScreen;
import com.alsalor.sablecleanup.network.BulkActionPayload;
import com.alsalor.sablecleanup.network.ReloadSubLevelListPayload;
import com.alsalor.sablecleanup.network.SubLevelAction;
import com.alsalor.sablecleanup.network.SubLevelActionPayload;
import com.mojang.blaze3d.platform.InputConstants;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The list screen: opening (command, key), reload, sort/search, checks, row colours, tooltips, and the permission gate. */
class ListScreenTest {
    @TempDir Path dir;
    /**
     * Set by each test and used by the helpers below.
     */
    TestGame g;

    /**
     * An unloaded sub-level stays listed with the " (unloaded)" suffix. A set is compared because
     * this test does not fix the order.
     */
    @Test
    void commandOpensTheListOfLoadedAndUnloadedSubLevels() {
        g = new TestGame(dir);
        ServerSubLevel stored = g.subLevel("Stored", 20, 70, 0, 1, 1, 1, Blocks.STONE);
        g.subLevel("Ship", 10, 70, 0, 2, 2, 2, Blocks.STONE);
        g.sable.unloadSubLevel(stored);
        assertInstanceOf(SableListScreen.class, g.open());
        assertEquals(Set.of("Ship", "Stored (unloaded)"), Set.copyOf(rows()));
    }

    /**
     * Three refusals are checked. The console has no player. The source's level is the nether. A
     * level 1 player cannot see the command at all, so gets the generic "Unknown or incomplete
     * command".
     */
    @Test
    void commandRefusesConsoleNonOperatorAndDimensionWithoutSubLevels() {
        g = new TestGame(dir);
        g.subLevel("Ship", 10, 70, 0, 2, 2, 2, Blocks.STONE);
        g.server.getCommands().performPrefixedCommand(g.server.createCommandSourceStack(), "/sablecleanup");
        assertNull(g.mc.screen);
        assertTrue(last(g.server.consoleMessages).getString().contains("A player is required"), g.server.consoleMessages.toString());
        // the source's level decides, not the player's: the player stands in the overworld
        g.server.getCommands().performPrefixedCommand(g.admin.createCommandSourceStack().withLevel(g.nether), "/sablecleanup");
        assertNull(g.mc.screen);
        assertEquals("This dimension doesn't support Sable sub-levels.", g.lastChat());
        // Guest joins at permission level 1, below Admin's level 2, and gets a client of their
        // own.
        ServerPlayer guest = g.server.addPlayer("Guest", 1, g.overworld, 0, 70, 0);
        Minecraft guestMc = Minecraft.start(g.server, guest);
        g.server.getCommands().performPrefixedCommand(guest.createCommandSourceStack(), "/sablecleanup");
        assertNull(guestMc.screen);
        assertTrue(last(guest.systemMessages).getString().startsWith("Unknown or incomplete command"), guest.systemMessages.toString());
    }

    /**
     * Pressing the bound key sends a ReloadSubLevelListPayload and opens the list. While the
     * search box has focus, the same key types a letter instead. Once focus leaves the box, the
     * key closes the screen, and closing also clears the file-drop callback.
     */
    @Test
    void keyMappingTogglesTheList() {
        g = new TestGame(dir);
        g.subLevel("Ship", 10, 70, 0, 2, 2, 2, Blocks.STONE);
        KeyMapping key = SableCleanupKeyMappings.OPEN_LIST;
        assertTrue(ModLoader.KEY_MAPPINGS.contains(key));
        assertEquals("key.sablecleanup.open_list", key.getName());
        assertTrue(key.isUnbound());
        assertEquals("Open Sable Cleanup list", Language.getInstance().getOrDefault(key.getName()));
        // KeyMapping binding is static, so it is reset in finally to keep other tests on an
        // unbound key.
        key.setKey(InputConstants.getKey(75, 0)); // bound to K in the controls screen
        try {
            // Packets delivered so far, so get(sent) is the first packet caused by the key press.
            int sent = NetworkRegistry.DELIVERED.size();
            g.mc.pressKey(75, 0);
            g.mc.tick();
            assertInstanceOf(ReloadSubLevelListPayload.class, NetworkRegistry.DELIVERED.get(sent));
            assertInstanceOf(SableListScreen.class, g.mc.screen);
            assertEquals(List.of("Ship"), rows());
            g.click("Search");
            g.mc.pressKey(75, 0); // a letter typed into the search box: key press, then the character
            g.mc.typeText("k");
            // "k" matches no row, since the only name is "Ship".
            assertEquals(List.of(), rows());
            // 259 is GLFW backspace, which erases the "k" again.
            g.mc.pressKey(259, 0);
            g.select("Ship"); // the focus leaves the box
            g.mc.pressKey(75, 0);
            assertNull(g.mc.screen);
            // After another tick the screen is still closed, so the press did not reopen it.
            g.mc.tick();
            assertNull(g.mc.screen);
            // With the screen closed, no handler takes the drop and dropFiles returns false.
            assertFalse(g.mc.dropFiles(List.of(dir.resolve("drop.nbt"))), "the drop callback is cleared");
        } finally {
            key.setKey(InputConstants.UNKNOWN);
        }
    }

    /**
     * Twelve sub-levels exceed the eight visible rows. S00, S10 and S03 are checked, S05 is
     * selected and bulk delete is armed. A reload follows after S10 is deleted elsewhere.
     */
    @Test
    void reloadKeepsSelectionScrollAndChecksOfSubLevelsStillPresent() throws Exception {
        g = new TestGame(dir);
        Map<String, ServerSubLevel> s = new LinkedHashMap<>();
        for (int i = 0; i < 12; i++) {
            s.put(String.format("S%02d", i), g.subLevel(String.format("S%02d", i), 10 + 3 * i, 70, 0, 1, 1, 1, Blocks.STONE));
            Thread.sleep(3); // distinct creation times: newest first, S11 .. S00
        }
        g.open();
        assertTrue(g.mc.checkRow("S00"));
        assertTrue(g.mc.checkRow("S10"));
        assertTrue(g.mc.checkRow("S03"));
        g.select("S05");
        g.click("Del All"); // armed for 3; the reload below disarms it
        // The window is scrolled two rows down from S11, S10 and so on, so it shows S09 to S02.
        assertEquals(List.of("S09", "S08", "S07", "S06", "S05", "S04", "S03", "S02"), rows());
        // The details show the first 8 characters of the selected sub-level's UUID.
        String id = "ID: " + s.get("S05").getUniqueId().toString().substring(0, 8);
        assertTrue(g.frame().contains(id));
        g.sable.removeSubLevel(s.get("S10"), SubLevelRemovalReason.REMOVED);
        g.click("⟳ Reload");
        // With S10 gone the list is S11, S09, S08 and so on. The same offset of two now shows S08
        // to S01, and S05 stays selected.
        assertEquals(List.of("S08", "S07", "S06", "S05", "S04", "S03", "S02", "S01"), rows()); // same scroll offset
        assertTrue(g.frame().contains(id));
        g.click("Del All"); // the check of the deleted S10 is gone
        // Only S00 and S03 are still checked, so the label reads 2. Twelve minus S10 minus these
        // two leaves 9 sub-levels.
        g.click("Confirm Del 2?");
        assertNull(g.sable.getSubLevel(s.get("S00").getUniqueId()));
        assertNull(g.sable.getSubLevel(s.get("S03").getUniqueId()));
        assertEquals(9, g.sable.getAllSubLevels().size());
    }

    /**
     * The six sort keys cycle from Age through Name, Active, Size, Mass and Near, back to Age.
     * Each key first lists descending. ▼ switches it to ascending and ▲ switches back.
     */
    @Test
    void sortsByEveryKeyBothWaysAndSearchesByName() throws Exception {
        g = new TestGame(dir);
        // With the player at x = -50, the distances are about 10 to alpha, 90 to Charlie and 130
        // to Bravo.
        g.admin.setPos(-50, 70, 0);
        g.subLevel("Charlie", 40.5, 70, 0.5, 2, 2, 2, Blocks.IRON_BLOCK); // size 8, mass 64, 90 away
        g.open();
        // The sleeps give each sub-level a distinct creation time, so Age has a strict order:
        // Charlie, then alpha, then Bravo.
        Thread.sleep(5);
        ServerSubLevel alpha = g.subLevel("alpha", -60.5, 70, 0.5, 3, 3, 3, Blocks.OAK_PLANKS); // 27, 13.5, 10
        // Each reload brings the newly created sub-level into the open list.
        g.click("⟳ Reload");
        Thread.sleep(5);
        g.subLevel("Bravo", 80.5, 70, 0.5, 1, 1, 1, Blocks.STONE); // 1, 1, 130
        g.click("⟳ Reload");
        Thread.sleep(5);
        // One tick at velocity 20 moves alpha, making it the most recently active. Its velocity is
        // then zeroed so it stays put.
        alpha.getVelocity().set(20, 0, 0); // alpha moves last
        g.tick(1);
        alpha.getVelocity().set(0, 0, 0);
        g.click("⟳ Reload");
        // Each entry holds a key's label, then its three names in ascending order.
        String[][] ascending = {{"Age", "Charlie", "alpha", "Bravo"}, {"Name", "alpha", "Bravo", "Charlie"},
                {"Active", "Charlie", "Bravo", "alpha"}, {"Size", "Bravo", "Charlie", "alpha"},
                {"Mass", "Bravo", "alpha", "Charlie"}, {"Near", "alpha", "Charlie", "Bravo"}};
        for (String[] key : ascending) {
            // up holds the three names, and down is the same list reversed.
            List<String> up = List.of(key).subList(1, 4);
            List<String> down = new ArrayList<>(up);
            Collections.reverse(down);
            assertEquals(down, rows(), key[0] + " down");
            g.click("▼");
            assertEquals(up, rows(), key[0] + " up");
            // ▲ restores the descending order before cycling, so the next key's first check also
            // sees a descending list.
            g.click("▲");
            g.click("Sort: " + key[0]);
        }
        // Six Sort clicks wrap back to Age.
        assertTrue(g.frame().contains("Sort: Age"));
        g.click("Search");
        // "BR" finds "Bravo", so the search ignores case.
        g.mc.typeText("BR");
        assertEquals(List.of("Bravo"), rows());
        // Two backspaces clear the search and bring back all 3 rows.
        g.mc.pressKey(259, 0);
        g.mc.pressKey(259, 0);
        assertEquals(3, rows().size());
    }

    @Test
    void checksRowsByBoxAllCtrlAAndSimilarityButNeverGuardedOnes() throws InterruptedException {
        g = new TestGame(dir);
        g.subLevel("G", 0, 70, 20, 2, 2, 2, Blocks.GLASS);      // size 8, mass 4, never diagrammed: no count/palette
        Thread.sleep(5); // strictly the oldest, so it is not the newest row that the list selects on opening
        g.subLevel("D", 0, 70, 30, 4, 4, 4, Blocks.STONE);      // 64, 64, stone
        g.subLevel("F", 0, 70, 40, 4, 5, 1, Blocks.OAK_PLANKS); // 20, 10 (exactly 20% over A), planks
        g.subLevel("C", 0, 70, 50, 2, 2, 2, Blocks.IRON_BLOCK); // 8, 64, iron
        g.subLevel("B", 0, 70, 60, 3, 3, 1, Blocks.STONE);      // 9, 9, stone
        g.subLevel("H", 0, 70, 70, 2, 2, 2, Blocks.STONE);      // as A, but guarded
        g.subLevel("A", 0, 70, 80, 2, 2, 2, Blocks.STONE);      // the reference: 8, 8, stone
        g.open();
        // The last row selected, H, is the one that "Guard" then applies to.
        for (String row : List.of("B", "C", "F", "D", "H")) g.select(row); // the diagrams record count and palette
        g.click("Guard");
        // A is selected as the reference for the similarity buttons.
        g.select("A");
        g.click("⟳ Reload");
        g.mc.checkRow("B");
        g.mc.checkRow("C");
        // Checking B a second time unchecks it, leaving only C.
        g.mc.checkRow("B");
        assertEquals("1 [C]", checks());
        // checkRow still finds the guarded row and returns true, but H does not join the checks.
        assertTrue(g.mc.checkRow("H"));
        assertEquals("1 [C]", checks());
        g.click("None");
        assertEquals("0 []", checks());
        g.click("All");
        // All takes 6 of the 7 rows, every one but the guarded H.
        assertEquals("6 [A, B, C, D, F, G]", checks());
        g.click("None");
        // 65 is A and modifier 2 is Ctrl in GLFW, so Ctrl+A acts like All.
        g.mc.pressKey(65, 2);
        assertEquals("6 [A, B, C, D, F, G]", checks());
        // Each button replaces the checks with rows like A (8 blocks, mass 8, stone). Mass takes B
        // (9) and F (10) but not G (4), C or D (64). Size takes B (9), C (8) and G (8), but not F
        // (20) or D (64). Count takes B and C but not G, which was never diagrammed. Types takes
        // the stone rows B and D.
        String[][] similar = {{"Mass", "3 [A, B, F]"}, {"Size", "4 [A, B, C, G]"}, {"Count", "3 [A, B, C]"}, {"Types", "3 [A, B, D]"}};
        for (String[] mode : similar) {
            g.click("≈ " + mode[0]);
            assertEquals(mode[1], checks(), mode[0]);
        }
        assertTrue(g.frame().contains("≈ Mass"));
    }

    /**
     * The config sets longLifeDays 3 and noMovementDays 1. Stale is 4 days old and idle 2 days, so
     * it is red. Old is 4 days old with no movement record, so it is orange. Reviewed has its
     * flags ignored, so it is green. Gone is unloaded, so it is grey. Frost is frozen, so it gets
     * "* " and light blue. Fresh is white.
     */
    @Test
    void rowColoursFollowTheClientConfig() throws Exception {
        // The config is written before TestGame starts, so the mod reads it on loading.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/sablecleanup-client.toml"),
                "[moderation_coloring]\nlongLifeDays = 3.0\nnoMovementDays = 1.0\n");
        long now = System.currentTimeMillis(), day = 86_400_000L;
        UUID stale = UUID.randomUUID(), old = UUID.randomUUID(), reviewed = UUID.randomUUID(), gone = UUID.randomUUID();
        List<UUID> ids = List.of(stale, old, reviewed, gone);
        CompoundTag created = new CompoundTag(), moved = new CompoundTag();
        for (int i = 0; i < 4; i++) {
            // Every fixed UUID gets a creation time of 4 days ago.
            created.putLong(ids.get(i).toString(), now - 4 * day); // all 4 days old
            if (i == 1) continue; // "Old" has no movement record: it counts as moving when first listed
            CompoundTag r = new CompoundTag();
            // The stored position and centre match the pose that addSubLevel gives the same UUID
            // below, so nothing differs from the recorded state.
            Vector3d p = pos(i), c = centre(i);
            r.putDouble("px", p.x); r.putDouble("py", p.y); r.putDouble("pz", p.z);
            r.putDouble("ow", 1); r.putDouble("rx", c.x); r.putDouble("ry", c.y); r.putDouble("rz", c.z);
            r.putLong("lastMovedAt", now - 2 * day); // idle for 2 days
            moved.put(ids.get(i).toString(), r);
        }
        // saveData writes before the game starts, so these records load with the world.
        saveData("sablecleanup_lifetimes", "created_at", created);
        saveData("sablecleanup_movement", "records", moved);
        g = new TestGame(dir);
        String[] names = {"Stale", "Old", "Reviewed", "Gone"};
        for (int i = 0; i < 4; i++) {
            // Fixed UUIDs let the saved records apply to these sub-levels. Plots allocated in this
            // order have the centres that centre(i) gives.
            g.sable.addSubLevel(ids.get(i), names[i], new Pose3d(pos(i), new Quaterniond(), centre(i), new Vector3d(1)), g.sable.allocatePlot(1, 1, 1));
        }
        g.sable.unloadSubLevel((ServerSubLevel) g.sable.getSubLevel(gone));
        g.subLevel("Frost", 70.5, 70, 0.5, 1, 1, 1, Blocks.STONE);
        g.subLevel("Fresh", 80.5, 70, 0.5, 1, 1, 1, Blocks.STONE);
        g.open();
        g.select("Reviewed");
        g.click("Ignore flags");
        g.select("Frost");
        g.click("Freeze");
        g.click("⟳ Reload");
        Map<String, Integer> colours = new LinkedHashMap<>();
        // Row label mapped to its drawn colour.
        for (GuiGraphics.Text t : rowTexts()) colours.put(t.text(), t.color());
        assertEquals(Map.of("Stale", 0xFF5555, "Old", 0xFFAA00, "Reviewed", 0x55FF55, "Gone (unloaded)", 0x808080,
                "* Frost", 0x80D0FF, "Fresh", 0xFFFFFF), colours);
    }

    /**
     * 340 is GLFW left shift. Tooltips appear only while it is held, and it is released in finally
     * because the key state is static.
     */
    @Test
    void shiftHoverShowsTheWidgetsTooltip() {
        g = new TestGame(dir);
        g.subLevel("Ship", 10, 70, 0, 2, 2, 2, Blocks.STONE);
        g.open();
        try {
            assertEquals(List.of(), tooltips("Delete"));
            InputConstants.setKeyDown(340, true);
            assertEquals(1, tooltips("Delete").size());
            assertTrue(tooltips("Delete").get(0).startsWith("Permanently delete this sub-level"));
            // After one click the button reads "Sort: Name", and its tooltip names the current
            // mode.
            g.click("Sort: Age");
            assertTrue(tooltips("Sort: Name").get(0).startsWith("Cycle the list sort mode. Currently: Name."));
            // Hovering where the hidden bulk row would be must show no tooltip.
            g.mc.renderFrame(205, 288); // where the hidden bulk row sits while nothing is checked
            assertTrue(g.mc.lastFrame().stream().noneMatch(GuiGraphics.Text::tooltip));
        } finally {
            InputConstants.setKeyDown(340, false);
        }
    }

    /**
     * The guest's delete, bulk delete and reload requests all arrive, yet change nothing and send
     * nothing back. The same requests from Admin open the list and delete.
     */
    @Test
    void requestsOfPlayersBelowLevelTwoAreDropped() {
        g = new TestGame(dir);
        ServerSubLevel ship = g.subLevel("Ship", 10, 70, 0, 2, 2, 2, Blocks.STONE);
        UUID id = ship.getUniqueId();
        ResourceLocation ow = g.overworld.dimension().location();
        ServerPlayer guest = g.server.addPlayer("Guest", 1, g.overworld, 0, 70, 0);
        Minecraft guestMc = Minecraft.start(g.server, guest);
        int sent = NetworkRegistry.DELIVERED.size();
        PacketDistributor.sendToServer(new SubLevelActionPayload(id, ow, SubLevelAction.DELETE, true));
        PacketDistributor.sendToServer(new BulkActionPayload(List.of(id), ow, SubLevelAction.DELETE));
        PacketDistributor.sendToServer(new ReloadSubLevelListPayload(ow));
        assertEquals(sent + 3, NetworkRegistry.DELIVERED.size()); // all reached the server, nothing came back
        assertNotNull(g.sable.getSubLevel(id));
        assertNull(guestMc.screen);
        assertEquals(List.of(), guest.systemMessages);
        Minecraft adminMc = Minecraft.start(g.server, g.admin);
        PacketDistributor.sendToServer(new ReloadSubLevelListPayload(ow));
        assertInstanceOf(SableListScreen.class, adminMc.screen);
        PacketDistributor.sendToServer(new SubLevelActionPayload(id, ow, SubLevelAction.DELETE, true));
        assertNull(g.sable.getSubLevel(id));
    }

    // ---- helpers ----

    private List<GuiGraphics.Text> rowTexts() {
        // Row labels are the texts drawn at x 22. Texts in 0xA0A0A0 and tooltip texts at that x
        // are left out.
        g.mc.renderFrame();
        return g.mc.lastFrame().stream().filter(t -> t.x() == 22 && t.color() != 0xA0A0A0 && !t.tooltip()).toList();
    }

    private List<String> rows() {
        return rowTexts().stream().map(GuiGraphics.Text::text).toList();
    }

    /** Checked rows as "count [names]": names by a bulk freeze toggled twice, count by arming bulk delete. */
    private String checks() {
        // The bulk row is hidden while nothing is checked.
        if (!g.mc.widget("Frz All").visible) return "0 []";
        g.click("Frz All");
        // Frozen rows carry a "* " prefix, which is stripped off, and the names are sorted. The
        // second Frz All click undoes the freeze.
        List<String> frozen = rows().stream().filter(r -> r.startsWith("* ")).map(r -> r.substring(2)).sorted().toList();
        g.click("Frz All");
        // The button is clicked only if present, since an already armed bulk delete shows "Confirm
        // Del n?" instead of "Del All".
        if (!g.mc.widgets("Del All").isEmpty()) g.click("Del All");
        String armed = g.mc.screen.children().stream().map(w -> w.getMessage().getString())
                .filter(m -> m.startsWith("Confirm Del ")).findFirst().orElseThrow();
        // Non-digits are stripped from the label, so "Confirm Del 3?" gives "3", and the result
        // reads like "3 [A, B, C]".
        return armed.replaceAll("\\D", "") + " " + frozen;
    }

    private List<String> tooltips(String widget) {
        AbstractWidget w = g.mc.widget(widget);
        // The frame is rendered with the mouse at the widget's centre.
        g.mc.renderFrame(w.getX() + w.getWidth() / 2, w.getY() + w.getHeight() / 2);
        return g.mc.lastFrame().stream().filter(GuiGraphics.Text::tooltip).map(GuiGraphics.Text::text).toList();
    }

    private static Vector3d pos(int i) {
        // The sub-levels sit along x, 10 blocks apart: 10.5, 20.5, 30.5, 40.5.
        return new Vector3d(10.5 + 10 * i, 70, 0.5);
    }

    /** The centre of the i-th 1x1x1 plot, as allocated in order. */
    private static Vector3d centre(int i) {
        // For example, i = 2 gives (16,002,048.5, 0.5, 16,000,000.5).
        return new Vector3d(16_000_000 + i * 1024 + 0.5, 0.5, 16_000_000.5);
    }

    private void saveData(String id, String key, CompoundTag value) throws Exception {
        // Lays the data out as root.data.<key> in world/data/<id>.dat, as Minecraft saved data
        // files are.
        CompoundTag data = new CompoundTag(), root = new CompoundTag();
        data.put(key, value);
        root.put("data", data);
        Files.createDirectories(dir.resolve("world/data"));
        NbtIo.writeCompressed(root, dir.resolve("world/data/" + id + ".dat"));
    }

    private static <T> T last(List<T> list) {
        // Throws on an empty list, since get(-1) is out of range.
        return list.get(list.size() - 1);
    }
}
