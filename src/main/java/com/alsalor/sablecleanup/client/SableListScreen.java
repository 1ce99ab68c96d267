package com.alsalor.sablecleanup.client;

import com.alsalor.sablecleanup.config.SableCleanupConfig;
import com.alsalor.sablecleanup.diagram.DiagramRequestPayload;
import com.alsalor.sablecleanup.diagram.DiagramViewport;
import com.alsalor.sablecleanup.diagram.SchematicDeletePayload;
import com.alsalor.sablecleanup.diagram.SchematicFileEntry;
import com.alsalor.sablecleanup.diagram.SchematicImportPayload;
import com.alsalor.sablecleanup.diagram.SchematicListRequestPayload;
import com.alsalor.sablecleanup.diagram.SchematicPreviewRequestPayload;
import com.alsalor.sablecleanup.diagram.SchematicUploadPayload;
import com.alsalor.sablecleanup.network.BulkActionPayload;
import com.alsalor.sablecleanup.network.ReloadSubLevelListPayload;
import com.alsalor.sablecleanup.network.RenameSubLevelPayload;
import com.alsalor.sablecleanup.network.SubLevelAction;
import com.alsalor.sablecleanup.network.SubLevelActionPayload;
import com.alsalor.sablecleanup.network.SubLevelEntry;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWDropCallback;

public class SableListScreen extends Screen {

    private static final int LIST_WIDTH = 160;
    /**
     * Holds the toolbar (y 2..18) and the search box (y 22..38); the list starts at this height.
     */
    private static final int HEADER_HEIGHT = 44;
    private static final int SELECTION_BAR_HEIGHT = 20; // All / None / ≈ — sits just above the action bar
    /**
     * A 4px top margin plus four 16px button rows at a 20px pitch: 4 + 3*20 + 16 = 80, within 84.
     */
    private static final int ACTION_BAR_HEIGHT = 84;
    /**
     * Fits four text lines, drawn at +4, +15, +26 and +37.
     */
    private static final int STATS_PANEL_HEIGHT = 52;
    private static final int SCHEMATIC_LIST_W = 144;

    private final ResourceLocation levelId;
    /**
     * The full unfiltered list; the displayed rows are always derived from it through
     * applySortAndFilter.
     */
    private final List<SubLevelEntry> entries;
    private SubLevelEntry selected;

    private enum SimilarityMode {
        MASS("Mass"),
        SIZE("Size"),
        COUNT("Count"),
        TYPES("Types");

        final String label;

        SimilarityMode(final String label) {
            this.label = label;
        }

        SimilarityMode next() {
            final SimilarityMode[] modes = values();
            // Wraps around, so TYPES is followed by MASS.
            return modes[(this.ordinal() + 1) % modes.length];
        }
    }

    private enum SortKey {
        AGE("Age"),
        NAME("Name"),
        LAST_ACTIVE("Active"),
        SIZE("Size"),
        MASS("Mass"),
        PROXIMITY("Near");

        final String label;

        SortKey(final String label) {
            this.label = label;
        }

        SortKey next() {
            final SortKey[] values = values();
            // Wraps around, so PROXIMITY is followed by AGE.
            return values[(this.ordinal() + 1) % values.length];
        }
    }

    // Checkbox selection state
    private final Set<UUID> checked = new HashSet<>();

    // ---- Sort & search ----
    private SortKey sortKey = SortKey.AGE;
    /**
     * false means descending, so the default AGE order shows the newest first.
     */
    private boolean sortAsc = false;
    private String searchText = "";

    // ---- Similarity mode ----
    private SimilarityMode similarityMode = SimilarityMode.MASS;

    private SubLevelList list;

    // Selection bar
    private Button selectAllButton;
    private Button selectNoneButton;
    private Button selectSimilarButton;

    // Toolbar reload; Row 1: Teleport / →Plot / Move Here
    private Button reloadButton;
    private Button teleportButton;
    private Button teleportPlotButton;
    private Button moveHereButton;
    // Row 2: Freeze / Delete / Disassemble / Guard
    private Button freezeButton;
    private Button deleteButton;
    private Button disassembleButton;
    private Button guardButton;
    // Rename controls (stats panel); Row 3: Schematic / Ignore / Boot
    private Button renameButton;
    private Button saveSchematicButton;
    private Button ignoreButton;
    private Button bootButton;
    private EditBox renameBox;
    // Row 4: Bulk On Checked — Delete / Freeze / Disassemble / Boot (only visible when checked non-empty)
    private Button bulkDeleteButton;
    private Button bulkFreezeButton;
    private Button bulkDisassembleButton;
    private Button bulkBootButton;

    // Toolbar
    private Button sortCycleButton;
    private Button sortDirButton;
    private EditBox searchBox;
    /** Shown over the diagram area when a sub-level is over the size limit. */
    private Button renderAnywayButton;

    // Stored alongside each button for shift-hover tooltips.
    private final Map<AbstractWidget, Supplier<Component>> buttonTooltips = new LinkedHashMap<>();

    // ---- Diagram state ----
    private final DiagramViewport viewport = new DiagramViewport();
    private DiagramState diagramState = DiagramState.NONE;
    /**
     * Only meaningful while diagramState is TOO_LARGE.
     */
    private long pendingBlockCount;
    private int diagramBlockCount;
    private Vec3i diagramSize;
    private double diagramMass;

    private boolean renaming;
    private boolean selectedFrozen;
    private boolean selectedBooted;
    private boolean selectedIgnored;
    private boolean selectedSafeguarded;
    // Two-click confirm for disassembles that hit the tilt threshold.
    private UUID disassembleWarningPendingFor;
    // Two-click confirm for schematic saves on sub-levels that contain create bearings
    private UUID schematicBearingWarningPendingFor;
    // Two-click confirm for single delete
    private UUID deleteConfirmPendingFor;
    // Two-click confirm for bulk delete — bound to the current checked selection rather than
    // a single sub-level id, since the action fans out to multiple targets.
    private boolean bulkDeleteConfirmPending;

    // ---- Schematics tab ----
    private final List<SchematicFileEntry> schematicEntries = new ArrayList<>();
    /**
     * Non-null puts the diagram and the stats panel into file mode. requestDiagram and a confirmed
     * file delete set it back to null.
     */
    private String selectedSchematicFileName;
    private List<String> schematicMissingMods = List.of();
    private int schematicBlockCount;
    private Vec3i schematicSize;
    private SchematicList schematicList;
    private Button reloadSchematicsButton;
    private Button deleteSchematicButton;
    private Button uploadSchematicButton;
    // Two-click confirm for schematic delete — holds the name of the file pending confirmation
    private String schematicDeleteConfirmName;

    // ---- Drag and drop ----
    // GLFW drop callback — registered in init(), freed in onClose().
    private GLFWDropCallback dropCallback;

    /**
     * Shared by the sub-level diagram and the schematic-file preview; selectedSchematicFileName
     * tells which one is showing.
     */
    private enum DiagramState {NONE, LOADING, TOO_LARGE, READY}

    public SableListScreen(final ResourceLocation levelId, final List<SubLevelEntry> entries) {
        super(Component.literal("Sable Cleanup Tools"));
        this.levelId = levelId;
        // Copied so refreshEntries can clear and refill it without touching the caller's list.
        this.entries = new ArrayList<>(entries);
    }

    /**
     * Runs when the screen opens and again each time it is rebuilt, for example on resize. All
     * widgets and geometry therefore come from the current width and height, while fields such as
     * entries, checked and the sort settings persist between runs.
     */
    @Override
    protected void init() {
        final int detailX = LIST_WIDTH + 8;
        final int fullDetailW = this.width - detailX - 4;

        // 3-column layout used for Tools rows (rows 1 and 3)
        final int PAD = 4;
        final int BW3 = 100;
        final int avail3 = fullDetailW - 2 * PAD;
        // Three columns share the panel minus two 4px gaps, and each is clamped to 30..100px. With
        // width 480: fullDetailW is 308, avail3 is 300, and bw3 is 100.
        final int bw3 = Math.min(BW3, Math.max(30, avail3 / 3));
        final int c0_3 = detailX;                    // col 0 x
        final int c1_3 = detailX + bw3 + PAD;        // col 1 x
        final int c2_3 = detailX + bw3 * 2 + PAD * 2; // col 2 x

        // 4-column layout used for rows 2 and 4 — 4 equal-width buttons fill the panel
        final int COUNT4 = 4;
        final int BW4 = 100;
        final int avail4 = fullDetailW - (COUNT4 - 1) * PAD;
        // Four columns use three gaps. With width 480, avail4 is 296 and bw4 is 74, so rows 2 and
        // 4 end at 168 + 4*74 + 12 = 476, the panel's right edge.
        final int bw4 = Math.min(BW4, Math.max(30, avail4 / COUNT4));
        final int cx0_4 = detailX;
        final int cx1_4 = detailX + bw4 + PAD;
        final int cx2_4 = detailX + bw4 * 2 + PAD * 2;
        final int cx3_4 = detailX + bw4 * 3 + PAD * 3;

        final int ROW_H = 16;
        final int barTop = this.height - ACTION_BAR_HEIGHT;
        // Four rows at a 20px pitch starting at barTop + 4. The last 16px row ends at barTop + 80,
        // inside the 84px action bar.
        final int row1Y  = barTop + 4;
        final int row2Y  = row1Y  + 20;
        final int row3Y  = row2Y  + 20;  // Schematic, Ignore, Boot
        final int row4Y  = row3Y  + 20;  // Bulk row — Del All / Frz All / Dis All / Boot All

        // Toolbar widget widths (must match values used below)
        final int RELOAD_W = 52;
        final int SORT_DIR_W = 20;
        final int SORT_CYC_W = 78;

        // Toolbar y-positions (compact row at top of list panel)
        final int TB_Y      = 2;
        // The toolbar spans y 2..18 and the search box 22..38, both above HEADER_HEIGHT 44, where
        // the list begins.
        final int SEARCH_Y  = TB_Y + ROW_H + 4;

        this.reloadButton = Button.builder(Component.literal("⟳ Reload"), b ->
                this.onReload())
                .bounds(4, TB_Y, RELOAD_W, ROW_H)
                .build();

        this.sortCycleButton = Button.builder(Component.literal("Sort: " + this.sortKey.label), b ->
                this.onCycleSort())
                .bounds(4 + RELOAD_W + 2, TB_Y, SORT_CYC_W, ROW_H)
                .build();

        this.sortDirButton = Button.builder(Component.literal(this.sortAsc ? "▲" : "▼"), b ->
                this.onToggleSortDir())
                .bounds(4 + RELOAD_W + 2 + SORT_CYC_W + 2, TB_Y, SORT_DIR_W, ROW_H)
                .build();

        this.addRenderableWidget(this.reloadButton);
        this.addRenderableWidget(this.sortCycleButton);
        this.addRenderableWidget(this.sortDirButton);

        this.searchBox = new EditBox(this.font, 4, SEARCH_Y, LIST_WIDTH - 8, ROW_H, Component.literal("Search"));
        this.searchBox.setHint(Component.literal("Search by name..."));
        this.searchBox.setMaxLength(64);
        // A rebuild (resize) shows the query that still filters the list.
        this.searchBox.setValue(this.searchText);
        this.searchBox.setResponder(this::onSearchChanged);
        this.addRenderableWidget(this.searchBox);

        final int listTop = HEADER_HEIGHT;
        // List backs onto the selection bar (small region immediately above the action bar)
        final int listH = this.height - ACTION_BAR_HEIGHT - SELECTION_BAR_HEIGHT - listTop;
        // With height 300, the list gets 300 - 84 - 20 - 44 = 152px for 24px rows.
        this.list = new SubLevelList(this.minecraft, LIST_WIDTH, listH, listTop, 24);
        this.list.setEntries(this.applySortAndFilter(this.entries), this.checked);
        this.addRenderableWidget(this.list);

        // Selection bar — flush above the action bar, under the list column.
        final int selBarY = this.height - ACTION_BAR_HEIGHT - SELECTION_BAR_HEIGHT + 4;
        // selBtnW sized to ensure three buttons + two gaps fit within the list column
        final int selBtnW = 48;
        // Three buttons and two gaps take 4 + 3*48 + 2*4 = 156px, inside LIST_WIDTH 160.
        this.selectAllButton = this.addRenderableWidget(Button.builder(Component.literal("All"), b ->
                        this.onSelectAll())
                .bounds(4, selBarY, selBtnW, 12)
                .build());
        this.selectNoneButton = this.addRenderableWidget(Button.builder(Component.literal("None"), b ->
                        this.onSelectNone())
                .bounds(4 + selBtnW + 4, selBarY, selBtnW, 12)
                .build());
        this.selectSimilarButton = this.addRenderableWidget(Button.builder(
                Component.literal("≈ " + this.similarityMode.label), b -> this.onSelectSimilar())
                .bounds(4 + (selBtnW + 4) * 2, selBarY, selBtnW, 12)
                .build());

        // Row 1 — Teleport / → Plot / Move Here
        this.teleportButton = this.addRenderableWidget(Button.builder(Component.literal("Teleport →"), b ->
                        this.onTeleport())
                .bounds(c0_3, row1Y, bw3, 16).build());
        this.teleportPlotButton = this.addRenderableWidget(Button.builder(Component.literal("→ Plot"), b ->
                        this.onTeleportToPlot())
                .bounds(c1_3, row1Y, bw3, 16).build());
        this.moveHereButton = this.addRenderableWidget(Button.builder(Component.literal("Move Here"), b ->
                        this.onMoveHere())
                .bounds(c2_3, row1Y, bw3, 16).build());
        // Row 2 — fills the panel width using the wider 4-column layout
        this.freezeButton = this.addRenderableWidget(Button.builder(Component.literal("Freeze"), b ->
                        this.onFreeze())
                .bounds(cx0_4, row2Y, bw4, 16).build());
        this.deleteButton = this.addRenderableWidget(Button.builder(Component.literal("Delete"), b ->
                        this.onDelete())
                .bounds(cx1_4, row2Y, bw4, 16).build());
        this.disassembleButton = this.addRenderableWidget(Button.builder(Component.literal("Disassemble"), b ->
                        this.onDisassemble())
                .bounds(cx2_4, row2Y, bw4, 16).build());
        this.guardButton = this.addRenderableWidget(Button.builder(Component.literal("Guard"), b ->
                        this.onGuard())
                .bounds(cx3_4, row2Y, bw4, 16).build());
        // Row 3 — Schematic / Ignore / Boot
        this.saveSchematicButton = this.addRenderableWidget(Button.builder(Component.literal("Schematic"), b ->
                        this.onSaveSchematic())
                .bounds(c0_3, row3Y, bw3, 16).build());
        this.ignoreButton = this.addRenderableWidget(Button.builder(Component.literal("Ignore flags"), b ->
                        this.onIgnore())
                .bounds(c1_3, row3Y, bw3, 16).build());
        this.bootButton = this.addRenderableWidget(Button.builder(Component.literal("Boot"), b ->
                        this.onBoot())
                .bounds(c2_3, row3Y, bw3, 16).build());
        // Row 4 — bulk actions on the checked sub-levels
        this.bulkDeleteButton = this.addRenderableWidget(Button.builder(Component.literal("Del All"), b ->
                        this.onBulkDelete())
                .bounds(cx0_4, row4Y, bw4, 16).build());
        this.bulkFreezeButton = this.addRenderableWidget(Button.builder(Component.literal("Frz All"), b ->
                        this.onBulkFreeze())
                .bounds(cx1_4, row4Y, bw4, 16).build());
        this.bulkDisassembleButton = this.addRenderableWidget(Button.builder(Component.literal("Dis All"), b ->
                        this.onBulkDisassemble())
                .bounds(cx2_4, row4Y, bw4, 16).build());
        this.bulkBootButton = this.addRenderableWidget(Button.builder(Component.literal("Boot All"), b ->
                        this.onBulkBoot())
                .bounds(cx3_4, row4Y, bw4, 16).build());

        // 'Render anyway' CTA — centered on the diagram viewport band, only visible when
        // a too-large warning is active.
        final int panelX = LIST_WIDTH + 4;
        final int panelWidth = this.width - panelX - 4;

        // Schematics panel geometry — the diagram viewport sits on the left of the top band
        // and the fixed-width schematics list+controls on the right.
        final int diagW  = this.diagramViewportWidth();
        // With width 480, diagW is 164 and schemX is 332, so the 144px schematics column ends at
        // 476 = width - 4.
        final int schemX = panelX + diagW + 4;
        final int schemY = 4;
        final int schemH = this.diagramRenderHeight();

        // The stats panel starts 4px below the diagram. With height 300: diagH is 152 and statsY
        // is 160, so the 52px panel ends at 212, 4px above barTop 216.
        final int statsY = 4 + this.diagramRenderHeight() + 4;
        // 120px wide and centred horizontally. It sits 12px below the centre line, under the
        // warning text that render draws 6px above it.
        this.renderAnywayButton = this.addRenderableWidget(
                Button.builder(Component.literal("Render anyway"), b -> this.requestDiagram(true))
                        .bounds(panelX + (diagW / 2) - 60, 4 + this.diagramRenderHeight() / 2 + 12, 120, 16)
                        .build());
        this.renderAnywayButton.visible = false;

        // Header button row beside the 'Schematics' heading drawn in render(): Del, then Reload
        // pinned to the panel's right edge within the reserved 144px width.
        final int delBtnW = 26;
        final int btnY = schemY; // button row at the top of the schematics panel
        // Laid out right to left in the 144px column: Reload covers schemX + 92..144, and Del
        // covers schemX + 64..90, leaving a 2px gap.
        this.deleteSchematicButton = this.addRenderableWidget(Button.builder(Component.literal("Del"), b ->
                        this.onDeleteSchematic())
                .bounds(schemX + SCHEMATIC_LIST_W - RELOAD_W - 2 - delBtnW, btnY, delBtnW, 16)
                .build());
        this.deleteSchematicButton.active = false;
        this.reloadSchematicsButton = this.addRenderableWidget(Button.builder(Component.literal("⟳ Reload"), b ->
                        this.onReloadSchematics())
                .bounds(schemX + SCHEMATIC_LIST_W - RELOAD_W, btnY, RELOAD_W, 16)
                .build());

        // 'Upload to Item' CTA — active only when a schematic file is selected; full panel width
        // at the very bottom edge of the diagram rect so the list above gets all the rest.
        this.uploadSchematicButton = this.addRenderableWidget(Button.builder(
                        Component.literal("Upload to Item"), b -> this.onUploadSchematic())
                .bounds(schemX, schemY + schemH - 14, SCHEMATIC_LIST_W, 14)
                .build());
        this.uploadSchematicButton.active = false;

        // Schematic file list — fills the rest of the panel between the header row and the
        // upload button.
        this.schematicList = new SchematicList(this.minecraft, schemX, 22, SCHEMATIC_LIST_W, schemH - 34);
        // The list starts at y 22, below the 16px header row at 4. Its height of schemH - 34 ends
        // it 2px above the upload button at schemY + schemH - 14.
        this.addRenderableWidget(this.schematicList);
        // The file list arrives later through onSchematicList and stays empty until then.
        PacketDistributor.sendToServer(new SchematicListRequestPayload());

        // Right column: rename controls (hidden until Rename is clicked).
        final int renBtnW = 46;
        // These positions are provisional. While a sub-level is shown, render moves the Rename
        // button and box next to the position text every frame.
        final int renBtnX = panelX + panelWidth - renBtnW - 4;
        final int renBtnY = statsY + 2;
        this.renameButton = this.addRenderableWidget(Button.builder(Component.literal("Rename"), b ->
                        this.onRename())
                .bounds(renBtnX, renBtnY, renBtnW, 12)
                .build());
        this.renameBox = new EditBox(this.font, renBtnX - 4 - 130, renBtnY, 130, 12, Component.literal("Sub-level name"));
        this.renameBox.setMaxLength(64);
        this.renameBox.visible = false;
        this.addRenderableWidget(this.renameBox);

        // Lock target-only buttons until a row is selected — prevents stray Delete/Move calls
        for (final Button btn : List.of(this.teleportButton, this.teleportPlotButton, this.moveHereButton, this.bootButton, this.deleteButton, this.freezeButton, this.saveSchematicButton, this.disassembleButton, this.ignoreButton, this.renameButton, this.guardButton)) {
            btn.active = false;
        }

        // These calls need every button to exist already: setSelected below touches nearly all of
        // them and, when there is a first row, requests its diagram.
        this.updateBulkVisibility();
        this.initTooltips();

        // Auto-select first visible row so the detail panel is populated on open
        final List<SubLevelList.Row> initialRows = this.list.children();
        // The list was filled earlier in init, so its first child is the first row after sort and
        // filter. A rebuild (resize) keeps the selected sub-level and schematic file instead.
        final String selectedFile = this.selectedSchematicFileName;
        if (this.selected != null || !initialRows.isEmpty()) {
            this.setSelected(this.selected != null ? this.selected : initialRows.get(0).entry);
        }
        if (selectedFile != null) {
            this.onSchematicSelected(selectedFile);
        }

        // Register a GLFW file-drop callback so players can drag .nbt files onto the window. The
        // callback of an earlier init (resize) is freed; the one created below replaces it.
        if (this.dropCallback != null) {
            this.dropCallback.free();
        }
        this.dropCallback = GLFWDropCallback.create((window, count, names) -> {
            final List<Path> paths = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // GLFW only guarantees the name strings while the callback runs, so they are
                // copied into Paths before the work is deferred.
                paths.add(Path.of(GLFWDropCallback.getName(names, i)));
            }
            // Dispatch onto the render thread via Minecraft.execute so packet sends are safe.
            Minecraft.getInstance().execute(() -> this.onFilesDropped(paths));
        });
        // This replaces any drop callback already set on the window. onClose clears it and frees
        // the native callback.
        GLFW.glfwSetDropCallback(Minecraft.getInstance().getWindow().getWindow(), this.dropCallback);
    }

    // ---- Tooltips ----

    /**
     * Populates {@link #buttonTooltips} with detailed descriptions for every widget that
     * should show a tooltip when Shift is held. Lambdas that read dynamic state (freeze/boot/
     * ignore/guard labels, sort mode, similarity mode) are called each frame so they stay accurate.
     *
     * <p>The search box gets a tooltip too; renderTooltip works for any widget.
     */
    private void initTooltips() {
        // Cleared first because init, and with it this method, runs again with new widget
        // instances that would otherwise sit beside the old keys.
        this.buttonTooltips.clear();

        // Toolbar
        this.buttonTooltips.put(this.reloadButton,
                () -> Component.literal("Refresh the sub-level list from the server."));
        this.buttonTooltips.put(this.sortCycleButton,
                () -> Component.literal("Cycle the list sort mode. Currently: "
                        + this.sortKey.label + ".\n"
                        + "Order: Age → Name → Last Active → Size → Mass → Near (closest first)."));
        this.buttonTooltips.put(this.sortDirButton,
                () -> Component.literal(
                        (this.sortAsc ? "Ascending (▲)" : "Descending (▼)")
                                + " — click to flip sort direction."));
        this.buttonTooltips.put(this.searchBox,
                () -> Component.literal(
                        "Filter the list to sub-levels whose name contains this text."));

        // Selection bar
        this.buttonTooltips.put(this.selectAllButton,
                () -> Component.literal(
                        "Check every sub-level in the list for bulk operations. (Ctrl+A)"));
        this.buttonTooltips.put(this.selectNoneButton,
                () -> Component.literal("Uncheck all selected sub-levels."));
        this.buttonTooltips.put(this.selectSimilarButton,
                () -> Component.literal(
                        "Select sub-levels similar to the current one by " + this.similarityMode.label + ".\n"
                                + "Mass / Size / Count: within ±20%.  Types: exact same block palette.\n"
                                + "Cycles on click: Mass → Size → Count → Types → Mass."));

        // Main actions
        this.buttonTooltips.put(this.teleportButton,
                () -> Component.literal(
                        "Teleport to this sub-level's current physics position (where it floats in the world)."));
        this.buttonTooltips.put(this.teleportPlotButton,
                () -> Component.literal(
                        "Teleport to the sub-level's plot region — the reserved chunk area where its blocks are physically stored."));
        this.buttonTooltips.put(this.moveHereButton,
                () -> Component.literal(
                        "Move this sub-level's physics position to where you're standing."
                                + " Blocked if frozen or booted."));
        this.buttonTooltips.put(this.freezeButton,
                () -> this.selectedFrozen
                        ? Component.literal("Unfreeze — allow this sub-level to move again.")
                        : Component.literal("Freeze — lock this sub-level in place so it can no longer move or be moved."));
        this.buttonTooltips.put(this.deleteButton,
                () -> Component.literal(
                        "Permanently delete this sub-level and all its blocks. Cannot be undone."
                                + " Blocked while booted.\nClick once to arm, click again to confirm."));
        this.buttonTooltips.put(this.disassembleButton,
                () -> Component.literal(
                        "Place this sub-level's blocks back into the world at its current location, then remove it.\n"
                                + "Will warn if the sub-level is tilted beyond 15°."));

        this.buttonTooltips.put(this.renameButton,
                () -> this.renaming
                        ? Component.literal("Save — confirm the new name. (Enter also works)")
                        : Component.literal("Rename — set a custom display name for this sub-level."));
        this.buttonTooltips.put(this.saveSchematicButton,
                () -> Component.literal(
                        "Export this sub-level's blocks as a .nbt structure file on the server.\n"
                                + "Will warn if active Create contraptions are inside the plot."));
        this.buttonTooltips.put(this.ignoreButton,
                () -> this.selectedIgnored
                        ? Component.literal("Un-ignore — restore normal moderation colour coding for this sub-level.")
                        : Component.literal(
                        "Ignore Flags — mark this sub-level as manually reviewed. Clears its red/orange moderation highlight."));
        this.buttonTooltips.put(this.bootButton,
                () -> this.selectedBooted
                        ? Component.literal("Un-boot — lift the moderation lock from this sub-level.")
                        : Component.literal(
                        "Boot — lock this sub-level for moderation: freezes it, prevents"
                                + " block-breaking inside it, and blocks deletion until un-booted."));
        this.buttonTooltips.put(this.guardButton,
                () -> this.selectedSafeguarded
                        ? Component.literal("Unguard — remove the safeguard so this sub-level can be deleted, disassembled, or included in bulk actions.")
                        : Component.literal(
                        "Guard — protect this sub-level from accidental deletion, disassembly, and bulk actions."
                                + " Does not affect physics or movement."));

        // Schematics
        this.buttonTooltips.put(this.reloadSchematicsButton,
                () -> Component.literal(
                        "Refresh the schematic file list from the server's schematics folder."));
        this.buttonTooltips.put(this.deleteSchematicButton,
                () -> this.schematicDeleteConfirmName != null
                        ? Component.literal("Click again to permanently delete this schematic file.")
                        : Component.literal(
                        "Delete this schematic file from the server. Click once to arm, again to confirm."));
        this.buttonTooltips.put(this.uploadSchematicButton,
                () -> Component.literal(
                        "Create a Create schematic item from this file and add it to your inventory.\n"
                                + "Requires Create to be installed."));

        // Bulk row
        this.buttonTooltips.put(this.bulkDeleteButton,
                () -> Component.literal(
                        "Bulk Delete — permanently delete every checked sub-level at once.\n"
                                + "Click once to arm, click again to confirm."));
        this.buttonTooltips.put(this.bulkFreezeButton,
                () -> Component.literal(
                        "Bulk Freeze — toggle freeze on every checked sub-level."));
        this.buttonTooltips.put(this.bulkDisassembleButton,
                () -> Component.literal(
                        "Bulk Disassemble — place every checked sub-level's blocks back into the world.\n"
                                + "Force-skips per-sub-level tilt warnings."));
        this.buttonTooltips.put(this.bulkBootButton,
                () -> Component.literal(
                        "Bulk Boot — toggle boot on every checked sub-level."));
    }

    // ---- Panel geometry ----

    /** Height of the 3D viewport region (excludes the 52px stats panel above the action bar). */
    private int diagramRenderHeight() {
        // Formula: screen - action bar - top margin - stats panel - gap between diagram and stats
        return this.height - ACTION_BAR_HEIGHT - 8 - STATS_PANEL_HEIGHT - 4;
    }

    /** Width of the left (3D-viewport) part of the top band, leaving room for the schematics panel. */
    private int diagramViewportWidth() {
        final int panelWidth = this.width - LIST_WIDTH - 4 - 4;
        return panelWidth - SCHEMATIC_LIST_W - 4;
    }

    // ---- Sort / filter ----

    private List<SubLevelEntry> applySortAndFilter(final List<SubLevelEntry> source) {
        // Both sides are case-folded with Locale.ROOT, so matching does not depend on the player's
        // locale. An empty query keeps every entry.
        final String query = this.searchText.toLowerCase(Locale.ROOT);
        final List<SubLevelEntry> result = source.stream()
                .filter(e -> query.isEmpty() || e.label().toLowerCase(Locale.ROOT).contains(query))
                .collect(Collectors.toCollection(ArrayList::new));
        // Each key sorts ascending, and the direction is applied once at the end. List.sort is
        // stable, so ties keep source order in either direction.
        Comparator<SubLevelEntry> cmp = switch (this.sortKey) {
            case NAME        -> Comparator.comparing(e -> e.label().toLowerCase(Locale.ROOT));
            // An entry that never moved has 0 here and sorts as the least recently active.
            case LAST_ACTIVE -> Comparator.comparingLong(e -> e.moderation().lastMovedAtMillis());
            case SIZE        -> Comparator.comparingLong(e -> e.moderation().stats().volume());
            case MASS        -> Comparator.comparingDouble(e -> e.moderation().stats().mass());
            case PROXIMITY   -> {
                // Sort by squared Euclidean distance to the player's current position.
                final LocalPlayer lp =
                        this.minecraft != null ? this.minecraft.player : null;
                // The player is captured once, when the comparator is built. Under the default
                // descending direction the farthest sub-level comes first; only ascending puts the
                // closest first. Squared distance gives the same order as true distance without a
                // square root.
                yield lp != null
                        ? Comparator.comparingDouble(e -> {
                            final BlockPos p = e.moderation().pos();
                            final double dx = p.getX() - lp.getX();
                            final double dy = p.getY() - lp.getY();
                            final double dz = p.getZ() - lp.getZ();
                            return dx * dx + dy * dy + dz * dz;
                        })
                        // Null-player fallback: sort by creation time.
                        : Comparator.comparingLong(SubLevelEntry::createdAtMillis);
            }
            // AGE, and any key without a case of its own, sorts by creation time. Descending, the
            // default, shows the newest first.
            default          -> Comparator.comparingLong(SubLevelEntry::createdAtMillis);
        };
        result.sort(this.sortAsc ? cmp : cmp.reversed());
        return result;
    }

    private void onCycleSort() {
        this.sortKey = this.sortKey.next();
        this.sortCycleButton.setMessage(Component.literal("Sort: " + this.sortKey.label));
        this.list.setEntries(this.applySortAndFilter(this.entries), this.checked);
    }

    private void onToggleSortDir() {
        this.sortAsc = !this.sortAsc;
        this.sortDirButton.setMessage(Component.literal(this.sortAsc ? "▲" : "▼"));
        this.list.setEntries(this.applySortAndFilter(this.entries), this.checked);
    }

    private void onSearchChanged(final String text) {
        this.searchText = text;
        this.list.setEntries(this.applySortAndFilter(this.entries), this.checked);
    }

    // ---- Actions ----

    private void onReload() {
        // Only sends the request; the list changes when the reply reaches refreshEntries.
        PacketDistributor.sendToServer(new ReloadSubLevelListPayload(this.levelId));
    }

    /** Called by the payload handler when the server's response to a reload arrives. */
    public void refreshEntries(final List<SubLevelEntry> newEntries) {
        this.entries.clear();
        this.entries.addAll(newEntries);
        // Capture layout state before replacing entries — survives the reload round-trip.
        final double savedScroll = this.list.getScrollAmount();
        final UUID savedId = this.selected != null ? this.selected.id() : null;
        // savedIdx is the row position in the list as it was displayed before the reload. It must
        // be read before setEntries replaces the rows, and it is -1 when the selected entry was
        // not among them.
        final int savedIdx = savedId != null
                ? indexOfId(this.list.children(), savedId)
                : -1;
        // Drop checkboxes for sub-levels that no longer exist in the fresh list
        final Set<UUID> freshIds = new HashSet<>();
        for (final SubLevelEntry e : newEntries) {
            freshIds.add(e.id());
        }
        // Checks are pruned against all fresh ids, not only the displayed ones, so a checked
        // sub-level hidden by the search filter stays checked.
        if (this.checked.retainAll(freshIds)) {
            // A change to the checked set disarms bulk delete, so its armed count stays accurate.
            this.resetBulkDeleteConfirm();
        }
        final List<SubLevelEntry> displayed = this.applySortAndFilter(newEntries);
        this.list.setEntries(displayed, this.checked);
        // Restored only after setEntries has replaced the rows, so the view stays where it was
        // across the reload.
        this.list.setScrollAmount(savedScroll);
        this.updateBulkVisibility();
        // No prior selection — leave detail panel empty
        if (savedId == null) {
            return;
        }
        // Still-present entry: re-anchor selection (refresh stats/age in-place)
        final SubLevelEntry still = displayed.stream()
                .filter(e -> e.id().equals(savedId))
                .findFirst().orElse(null);
        // If the old entry is still displayed, it is re-selected with its fresh data. Otherwise
        // the row at its old index is chosen, clamped to the new end: old index 5 with 3 rows left
        // selects row 2. A selection that was not among the old rows, or an empty list, clears the
        // panel.
        if (still != null) {
            // A tilt prompt that arrived just before this list (Disassemble reloads right after
            // sending) stays armed for the same sub-level.
            final UUID tiltPendingFor = this.disassembleWarningPendingFor;
            final Component tiltPrompt = this.disassembleButton.getMessage();
            this.setSelected(still);
            if (still.id().equals(tiltPendingFor)) {
                this.disassembleWarningPendingFor = tiltPendingFor;
                this.disassembleButton.setMessage(tiltPrompt);
            }
            return;
        }
        // Entry disappeared (deleted or filtered out) — select the adjacent slot
        this.setSelected(savedIdx >= 0 && !displayed.isEmpty()
                ? displayed.get(Math.min(savedIdx, displayed.size() - 1)) : null);
    }

    /**
     * Central point for changing the target. It re-derives every target-bound button, clears all
     * armed two-click confirms and restarts the diagram request. Passing null empties the detail
     * panel and disables those buttons.
     */
    private void setSelected(final SubLevelEntry entry) {
        // Dismiss any pending rename so its box doesn't carry stale state into the next target
        if (this.renaming) {
            this.exitRenameMode();
        }
        this.selected = entry;
        final boolean hasTarget = entry != null;
        this.teleportButton.active = hasTarget;
        this.teleportPlotButton.active = hasTarget;
        this.saveSchematicButton.active = hasTarget;
        this.bootButton.active = hasTarget;
        this.ignoreButton.active = hasTarget;
        this.renameButton.active = hasTarget;
        // Shown only outside file mode. For a non-null entry, requestDiagram below clears the file
        // selection and shows the button anyway.
        this.renameButton.visible = hasTarget && this.selectedSchematicFileName == null;
        // Guard is always available regardless of other state
        this.guardButton.active = hasTarget;
        // Mirror server-side freeze state so the toggle label is correct on first click.
        this.selectedFrozen = hasTarget && entry.frozen();
        this.selectedBooted = hasTarget && entry.moderation().booted();
        this.selectedIgnored = hasTarget && entry.moderation().ignored();
        this.selectedSafeguarded = hasTarget && entry.moderation().safeguarded();
        // The flags above must be set before the label and lock-out updates, because those read
        // the flags rather than the entry.
        this.updateFreezeLabel();
        this.updateBootLabel();
        this.updateIgnoreLabel();
        this.updateGuardLabel();
        // Apply boot/freeze lock-out to lock-sensitive buttons
        this.updateLockSensitiveButtons();
        this.disassembleWarningPendingFor = null;
        this.schematicBearingWarningPendingFor = null;
        this.deleteConfirmPendingFor = null;
        this.disassembleButton.setMessage(Component.literal("Disassemble"));
        this.saveSchematicButton.setMessage(Component.literal("Schematic"));
        this.deleteButton.setMessage(Component.literal("Delete"));
        // The previous mesh is released so the old diagram does not show while the new one loads.
        this.viewport.close();
        this.renderAnywayButton.visible = false;
        this.diagramState = hasTarget ? DiagramState.LOADING : DiagramState.NONE;
        if (hasTarget) {
            this.requestDiagram(false);
        }
    }

    private void updateFreezeLabel() {
        this.freezeButton.setMessage(Component.literal(this.selectedFrozen ? "Unfreeze" : "Freeze"));
    }

    private void updateBootLabel() {
        this.bootButton.setMessage(Component.literal(this.selectedBooted ? "Un-boot" : "Boot"));
    }

    private void updateIgnoreLabel() {
        this.ignoreButton.setMessage(Component.literal(this.selectedIgnored ? "Un-ignore" : "Ignore flags"));
    }

    /**
     * Updates the Guard button label to reflect the selected sub-level's current safeguard state.
     */
    private void updateGuardLabel() {
        this.guardButton.setMessage(Component.literal(this.selectedSafeguarded ? "Unguard" : "Guard"));
    }

    /**
     * Applies boot/freeze/safeguard lock-out to buttons that should be inaccessible for the
     * currently-selected sub-level.
     *
     * <ul>
     *   <li>Delete — disabled when booted or safeguarded.</li>
     *   <li>Freeze — disabled when booted (boot always freezes, so toggling is nonsensical).</li>
     *   <li>Disassemble — disabled when booted or safeguarded.</li>
     *   <li>Move Here — disabled while booted or frozen.</li>
     * </ul>
     */
    private void updateLockSensitiveButtons() {
        final boolean hasTarget = this.selected != null;
        this.deleteButton.active = hasTarget && !this.selectedBooted && !this.selectedSafeguarded;
        this.freezeButton.active = hasTarget && !this.selectedBooted;
        this.disassembleButton.active = hasTarget && !this.selectedBooted && !this.selectedSafeguarded;
        this.moveHereButton.active = hasTarget && !this.selectedBooted && !this.selectedFrozen;
    }

    // ---- Bulk visibility ----

    /**
     * Shows or hides the Bulk action row.
     * Buttons only appear in the UI when the user has at least one checkbox ticked.
     */
    private void updateBulkVisibility() {
        final boolean show = !this.checked.isEmpty();
        this.bulkDeleteButton.visible = show;
        this.bulkFreezeButton.visible = show;
        this.bulkDisassembleButton.visible = show;
        this.bulkBootButton.visible = show;
    }

    // ---- Diagram ----

    private void requestDiagram(final boolean force) {
        if (this.selected == null) {
            return;
        }
        // Clear any schematic-file diagram so switching from schematics tab works immediately
        this.selectedSchematicFileName = null;
        this.uploadSchematicButton.active = false;
        this.deleteSchematicButton.active = false;
        this.schematicDeleteConfirmName = null;
        this.renameButton.visible = this.selected != null;
        this.diagramState = DiagramState.LOADING;
        this.renderAnywayButton.visible = false;
        // Sends the entry's own levelId. force is true only from the Render anyway button.
        PacketDistributor.sendToServer(new DiagramRequestPayload(this.selected.id(), this.selected.levelId(), force));
    }

    /** Called by the payload handler when the server flagged the selected sub-level as too large. */
    public void onDiagramTooLarge(final UUID subLevelId, final long blockCount) {
        if (this.selected == null || !this.selected.id().equals(subLevelId) || this.selectedSchematicFileName != null) {
            return;
        }
        // Stays in this state until the Render anyway button calls requestDiagram(true) or the
        // selection changes.
        this.diagramState = DiagramState.TOO_LARGE;
        this.pendingBlockCount = blockCount;
        this.renderAnywayButton.visible = true;
    }

    /** Called by the payload handler when baked render data for the selected sub-level arrives. */
    public void onDiagramData(final UUID subLevelId, final byte[] compressedTemplateNbt, final double mass) {
        // Replies for a sub-level that is no longer selected, or no longer shown because a
        // schematic file is, are dropped, so a slow answer cannot overwrite a newer selection.
        if (this.selected == null || !this.selected.id().equals(subLevelId) || this.selectedSchematicFileName != null) {
            return;
        }
        // Loading the template needs the block lookup from the client level, so nothing is parsed
        // without one.
        if (this.minecraft == null || this.minecraft.level == null) {
            return;
        }

        // Parse the raw template NBT and gather the block infos that make up the viewport mesh.
        final CompoundTag tag;
        try (final ByteArrayInputStream in = new ByteArrayInputStream(compressedTemplateNbt)) {
            // The payload is gzip-compressed NBT. unlimitedHeap puts no size quota on the read,
            // and a malformed payload surfaces as an UncheckedIOException.
            tag = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        final StructureTemplate template = new StructureTemplate();
        template.load(this.minecraft.level.registryAccess().lookupOrThrow(Registries.BLOCK), tag);

        final List<StructureTemplate.StructureBlockInfo> gatheredInfos = new ArrayList<>();
        final StructurePlaceSettings placeSettings = new StructurePlaceSettings();
        // Blocks are gathered per palette block. With default settings and a zero offset the
        // positions stay in template-local space, matching the size passed to bake.
        for (final Block block : readPaletteBlocks(tag)) {
            gatheredInfos.addAll(template.filterBlocks(BlockPos.ZERO, placeSettings, block, true));
        }

        // The block count shown is the number of gathered infos, not a figure sent by the server.
        this.diagramBlockCount = gatheredInfos.size();
        this.diagramSize = template.getSize();
        this.diagramMass = mass;

        this.viewport.bake(gatheredInfos, template.getSize());
        this.diagramState = DiagramState.READY;
    }

    /**
     * Extracts the block palette from raw structure-template NBT. Vanilla's {@code StructureTemplate}
     * keeps its {@code palettes} field private with no accessor, so the screen pulls the palette
     * directly off the CompoundTag and feeds each block into {@code filterBlocks} there.
     */
    private static List<Block> readPaletteBlocks(final CompoundTag tag) {
        final List<Block> out = new ArrayList<>();
        // A list with any other element type reads as empty.
        final ListTag paletteList = tag.getList("palette", Tag.TAG_COMPOUND);
        for (final Tag e : paletteList) {
            final CompoundTag paletteEntry = (CompoundTag) e;
            // ResourceLocation.parse throws on a malformed id, which aborts the whole read.
            out.add(BuiltInRegistries.BLOCK.get(ResourceLocation.parse(paletteEntry.getString("Name"))));
        }
        return out.stream().distinct().toList();
    }

    private void onTeleport() {
        this.sendAction(SubLevelAction.TELEPORT, false);
    }

    private void onTeleportToPlot() {
        this.sendAction(SubLevelAction.TELEPORT_TO_PLOT, false);
    }

    private void onMoveHere() {
        this.sendAction(SubLevelAction.MOVE_SUBLEVEL_TO_PLAYER, false);
    }

    private void onDelete() {
        if (this.selected == null) {
            return;
        }
        // Two-click confirm: first click arms the button, second click sends the packet
        if (!this.selected.id().equals(this.deleteConfirmPendingFor)) {
            // Arming is tied to this sub-level's id, and setSelected clears it, so an armed
            // confirm never carries over to another row.
            this.deleteConfirmPendingFor = this.selected.id();
            this.deleteButton.setMessage(Component.literal("Confirm Delete?"));
            return;
        }
        this.deleteConfirmPendingFor = null;
        this.deleteButton.setMessage(Component.literal("Delete"));
        // The row removal below does not wait for a reply; the next reload shows whatever the
        // server kept.
        this.sendAction(SubLevelAction.DELETE, false);
        // Optimistically remove the row rather than waiting for a full round-trip response.
        final int selIdx = indexOfId(this.list.children(), this.selected.id());
        this.checked.remove(this.selected.id());
        this.entries.removeIf(e -> e.id().equals(this.selected.id()));
        this.list.removeById(this.selected.id());
        final List<SubLevelList.Row> remaining = this.list.children();
        this.setSelected(selIdx >= 0 && !remaining.isEmpty()
                ? remaining.get(Math.min(selIdx, remaining.size() - 1)).entry : null);
        this.updateBulkVisibility();
    }

    private void onFreeze() {
        if (this.selected == null) {
            return;
        }
        this.sendAction(SubLevelAction.TOGGLE_FREEZE, false);
        // The flag is flipped locally right after sending, without waiting for a reply; the next
        // list reload replaces it with the server's value.
        this.selectedFrozen = !this.selectedFrozen;
        this.updateFreezeLabel();
        this.updateLockSensitiveButtons();
        this.keepSelectedFlags();
    }

    private void onBoot() {
        if (this.selected == null) {
            return;
        }
        this.sendAction(SubLevelAction.TOGGLE_BOOT, false);
        // Booting freezes and un-booting unfreezes, so mirror both states locally.
        this.selectedBooted = !this.selectedBooted;
        this.selectedFrozen = this.selectedBooted;
        this.updateBootLabel();
        this.updateFreezeLabel();
        this.updateLockSensitiveButtons();
        this.keepSelectedFlags();
    }

    private void onIgnore() {
        if (this.selected == null) {
            return;
        }
        this.sendAction(SubLevelAction.TOGGLE_IGNORE, false);
        this.selectedIgnored = !this.selectedIgnored;
        this.updateIgnoreLabel();
        this.keepSelectedFlags();
    }

    /**
     * Toggles the safeguard (guard) state of the selected sub-level. Always fires immediately
     * (no two-click confirmation) since it is non-destructive and easily reversed.
     */
    private void onGuard() {
        if (this.selected == null) {
            return;
        }
        this.sendAction(SubLevelAction.TOGGLE_SAFEGUARD, false);
        this.selectedSafeguarded = !this.selectedSafeguarded;
        this.updateGuardLabel();
        // Guard decides whether Delete and Disassemble are enabled, so the lock-out is reapplied.
        this.updateLockSensitiveButtons();
        this.keepSelectedFlags();
    }

    /**
     * Writes the selected sub-level's flags, as just flipped, into its entry and rebuilds the rows
     * from the entries, so its row's tint changes at once, and selecting it again and the check
     * rules read them until the next list reload.
     */
    private void keepSelectedFlags() {
        final SubLevelEntry s = this.selected;
        final SubLevelEntry.ModerationInfo m = s.moderation();
        this.selected = new SubLevelEntry(s.id(), s.levelId(), s.label(), s.createdAtMillis(), this.selectedFrozen,
                new SubLevelEntry.ModerationInfo(m.lastMovedAtMillis(), this.selectedBooted, this.selectedIgnored,
                        m.loaded(), m.pos(), m.stats(), m.creatorName(), this.selectedSafeguarded));
        this.entries.replaceAll(e -> e.id().equals(s.id()) ? this.selected : e);
        this.list.setEntries(this.applySortAndFilter(this.entries), this.checked);
    }

    private void onSaveSchematic() {
        if (this.selected == null) {
            return;
        }
        // Two-click confirm: first click may get a warning back if the plot has active bearings,
        // second click proceeds with the force flag set.
        final boolean force = this.selected.id().equals(this.schematicBearingWarningPendingFor);
        this.sendAction(SubLevelAction.SAVE_SCHEMATIC, force);
        // Disarmed after every send, so another warning has to arrive before the next forced save.
        this.schematicBearingWarningPendingFor = null;
        this.saveSchematicButton.setMessage(Component.literal("Schematic"));
    }

    /**
     * Called by the payload handler when the server reports that the sub-level being saved
     * contains active Create bearings. Relabels the Save Schematic button so the next click
     * proceeds with the save anyway.
     */
    public void onSchematicBearingWarning(final UUID subLevelId, final int count) {
        if (this.selected == null || !this.selected.id().equals(subLevelId)) {
            return;
        }
        this.schematicBearingWarningPendingFor = subLevelId;
        // A count of 1 reads "1 bearing"; any other count adds "s".
        this.saveSchematicButton.setMessage(Component.literal(
                String.format("Save anyway (%d bearing%s)", count, count == 1 ? "" : "s")));
    }

    private void onRename() {
        if (this.selected == null) {
            return;
        }
        if (!this.renaming) {
            this.renaming = true;
            this.renameBox.setValue(this.selected.label());
            this.renameBox.visible = true;
            // Both the screen and the box are given focus so the box receives keys immediately,
            // once the click is handled: the screen focuses the clicked button after its press.
            this.minecraft.execute(() -> {
                this.setFocused(this.renameBox);
                this.renameBox.setFocused(true);
            });
            this.renameButton.setMessage(Component.literal("Save"));
        } else {
            this.confirmRename();
        }
    }

    /** Commits the rename box and exits edit mode. */
    private void confirmRename() {
        if (this.selected == null) {
            this.exitRenameMode();
            return;
        }
        final String raw = this.renameBox.getValue();
        // The raw text is sent untrimmed; the trimming below only affects the local label.
        PacketDistributor.sendToServer(new RenameSubLevelPayload(this.selected.id(), this.selected.levelId(), raw));
        // Optimistic local patch so the row updates before the server's next list arrives
        final String trimmed = raw.trim();
        // An empty name shows the first 8 characters of the id, the same short form as the ID in
        // the stats panel.
        final String display = trimmed.isEmpty() ? this.selected.id().toString().substring(0, 8) : trimmed;
        // selected is rebuilt with the new label so the stats panel and the next rename start from
        // it.
        this.selected = new SubLevelEntry(
                this.selected.id(), this.selected.levelId(), display,
                this.selected.createdAtMillis(), this.selected.frozen(), this.selected.moderation());
        // The entry is patched too, so sorting or searching before the next reload keeps the name.
        this.entries.replaceAll(e -> e.id().equals(this.selected.id()) ? this.selected : e);
        for (final SubLevelList.Row row : this.list.children()) {
            if (row.entry.id().equals(this.selected.id())) {
                row.setLabel(display);
                break;
            }
        }
        this.exitRenameMode();
    }

    private void exitRenameMode() {
        this.renaming = false;
        this.renameBox.visible = false;
        this.renameButton.setMessage(Component.literal("Rename"));
        // Focus returns to the list so typed keys no longer reach the hidden box.
        this.setFocused(this.list);
    }

    private void onDisassemble() {
        if (this.selected == null) {
            return;
        }
        // True only after onDisassembleTiltWarning armed this sub-level.
        final boolean force = this.selected.id().equals(this.disassembleWarningPendingFor);
        this.sendAction(SubLevelAction.DISASSEMBLE, force);
        this.disassembleWarningPendingFor = null;
        this.disassembleButton.setMessage(Component.literal("Disassemble"));
        // Trigger a full reload to prune the disassembled sub-level from the displayed list.
        this.onReload();
    }

    /**
     * Called from the payload handler when the server reports that the target was over the tilt
     * threshold. Re-labels the button so the next click proceeds with the disassemble.
     */
    public void onDisassembleTiltWarning(final UUID subLevelId, final double tiltDegrees) {
        if (this.selected == null || !this.selected.id().equals(subLevelId)) {
            return;
        }
        this.disassembleWarningPendingFor = subLevelId;
        // %.0f rounds to whole degrees, so 17.6 shows as 18°.
        this.disassembleButton.setMessage(Component.literal(
                String.format("Disassemble anyway (%.0f° tilt)", tiltDegrees)));
    }

    // ---- Schematics tab actions ----

    private void onReloadSchematics() {
        PacketDistributor.sendToServer(new SchematicListRequestPayload());
    }

    /**
     * Called by the payload handler when the server sends back the schematic file listing.
     */
    public void onSchematicList(final List<SchematicFileEntry> entries) {
        this.schematicEntries.clear();
        this.schematicEntries.addAll(entries);
        this.schematicList.setEntries(entries);
    }

    /**
     * Called when the user clicks a row in the schematic file list.
     */
    private void onSchematicSelected(final String fileName) {
        // Cancel any in-progress rename — it targets a live sub-level, not a file
        if (this.renaming) {
            this.exitRenameMode();
        }
        // This enters file mode. render and the stats panel test selectedSchematicFileName before
        // selected, so the sub-level selection stays in place but is not shown.
        this.selectedSchematicFileName = fileName;
        this.schematicMissingMods = List.of();
        // The previous file's stats are cleared so none of them show while the new preview loads.
        this.schematicBlockCount = 0;
        this.schematicSize = null;
        this.diagramState = DiagramState.LOADING;
        this.uploadSchematicButton.active = true;
        this.deleteSchematicButton.active = true;
        // Reset two-click delete confirm when switching to a different file
        this.deleteSchematicButton.setMessage(Component.literal("Del"));
        this.schematicDeleteConfirmName = null;
        // Rename doesn't apply to file selections.
        this.renameButton.visible = false;
        this.viewport.close();
        PacketDistributor.sendToServer(new SchematicPreviewRequestPayload(fileName));
    }

    private void onUploadSchematic() {
        if (this.selectedSchematicFileName == null) {
            return;
        }
        PacketDistributor.sendToServer(new SchematicUploadPayload(this.selectedSchematicFileName));
    }

    /**
     * Deletes the selected schematic file on the server.
     * Two-click confirmation: first click arms the button, second click fires the packet.
     */
    private void onDeleteSchematic() {
        if (this.selectedSchematicFileName == null) return;
        // Arming is bound to the file name. onSchematicSelected clears it, so picking another file
        // disarms the delete.
        if (this.selectedSchematicFileName.equals(this.schematicDeleteConfirmName)) {
            PacketDistributor.sendToServer(new SchematicDeletePayload(this.selectedSchematicFileName));
            // The file list itself is left unchanged here; it updates on the next list reply.
            this.selectedSchematicFileName = null;
            this.schematicDeleteConfirmName = null;
            this.deleteSchematicButton.setMessage(Component.literal("Del"));
            this.deleteSchematicButton.active = false;
            this.uploadSchematicButton.active = false;
            this.viewport.close();
            this.diagramState = DiagramState.NONE;
        } else {
            this.schematicDeleteConfirmName = this.selectedSchematicFileName;
            this.deleteSchematicButton.setMessage(Component.literal("!"));
        }
    }

    /**
     * Called by the GLFW drop callback when the player drops files onto the window.
     * Reads each {@code .nbt} file from disk and sends a {@link SchematicImportPayload} per file.
     * Non-.nbt files are skipped silently; unreadable and oversized files (> 16 MB) show an
     * error message and are skipped.
     */
    private void onFilesDropped(final List<Path> paths) {
        for (final Path path : paths) {
            final String name = path.getFileName().toString();
            // The suffix test is case-sensitive, so a file ending in .NBT is skipped.
            if (!name.endsWith(".nbt")) continue;
            final byte[] data;
            try {
                data = Files.readAllBytes(path);
            } catch (IOException e) {
                // Errors go to the local player's chat; with no player they are dropped.
                if (this.minecraft != null && this.minecraft.player != null) {
                    this.minecraft.player.sendSystemMessage(
                            Component.literal("[Sable] Could not read " + name + ": " + e.getMessage()));
                }
                continue;
            }
            // 16 MB limit
            if (data.length > 16 * 1024 * 1024) {
                // Reached for files over 16 * 1024 * 1024 = 16,777,216 bytes. The whole file has
                // already been read by this point.
                if (this.minecraft != null && this.minecraft.player != null) {
                    this.minecraft.player.sendSystemMessage(
                            Component.literal("[Sable] " + name + " is too large to import (max 16 MB)."));
                }
                continue;
            }
            // Each file gets its own import payload, so dropping several files sends several
            // packets.
            PacketDistributor.sendToServer(new SchematicImportPayload(name, data));
        }
    }

    /**
     * Called by the payload handler when the server sends back baked preview data for a file.
     */
    public void onSchematicPreviewData(final String fileName, final byte[] compressedNbt) {
        // Previews for a file that is no longer selected are dropped.
        if (!fileName.equals(this.selectedSchematicFileName)) return;
        if (this.minecraft == null || this.minecraft.level == null) return;

        final CompoundTag tag;
        try (final ByteArrayInputStream in = new ByteArrayInputStream(compressedNbt)) {
            tag = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        final StructureTemplate template = new StructureTemplate();
        template.load(this.minecraft.level.registryAccess().lookupOrThrow(Registries.BLOCK), tag);

        final List<StructureTemplate.StructureBlockInfo> gatheredInfos = new ArrayList<>();
        final StructurePlaceSettings placeSettings = new StructurePlaceSettings();
        final Set<String> missingMods = new LinkedHashSet<>();

        final Set<Integer> missingPaletteIndices = new HashSet<>();
        final ListTag paletteNbt = tag.getList("palette", Tag.TAG_COMPOUND);
        for (int pi = 0; pi < paletteNbt.size(); pi++) {
            final String name = ((CompoundTag) paletteNbt.get(pi)).getString("Name");
            final ResourceLocation rl = ResourceLocation.parse(name);
            // Unknown block ids are found here, before readPaletteBlocks resolves the names. Each
            // unknown namespace is listed once, in palette order.
            if (!BuiltInRegistries.BLOCK.containsKey(rl)) {
                missingMods.add(rl.getNamespace());
                missingPaletteIndices.add(pi);
            }
        }

        // Collect the positions that use unknown blocks so the viewport can mark them.
        // Uses the raw "blocks" NBT list so the positions come straight from the file.
        final List<BlockPos> missingPositions = new ArrayList<>();
        if (!missingPaletteIndices.isEmpty()) {
            // Scanned only when something is unknown. Each block's state is its palette index, and
            // pos is a list of three ints.
            final ListTag blocksNbt = tag.getList("blocks", Tag.TAG_COMPOUND);
            for (int bi = 0; bi < blocksNbt.size(); bi++) {
                final CompoundTag blockTag = blocksNbt.getCompound(bi);
                if (missingPaletteIndices.contains(blockTag.getInt("state"))) {
                    final ListTag posNbt = blockTag.getList("pos", Tag.TAG_INT);
                    missingPositions.add(new BlockPos(posNbt.getInt(0), posNbt.getInt(1), posNbt.getInt(2)));
                }
            }
        }

        for (final Block block : readPaletteBlocks(tag)) {
            gatheredInfos.addAll(template.filterBlocks(BlockPos.ZERO, placeSettings, block, true));
        }

        this.schematicBlockCount = gatheredInfos.size();
        this.schematicSize = template.getSize();
        this.schematicMissingMods = new ArrayList<>(missingMods);
        // Files carry no mass; it is zeroed so a previous sub-level's mass is not left behind.
        this.diagramMass = 0;

        // Unlike the sub-level path, bake also gets the positions of unknown blocks so the
        // viewport can mark them.
        this.viewport.bake(gatheredInfos, template.getSize(), missingPositions);
        this.diagramState = DiagramState.READY;
    }

    private void sendAction(final SubLevelAction action, final boolean force) {
        // Single-target actions need a selection and send the entry's own levelId.
        if (this.selected == null) {
            return;
        }
        PacketDistributor.sendToServer(
                new SubLevelActionPayload(this.selected.id(), this.selected.levelId(), action, force)
        );
    }

    // ---- Selection button handlers ----

    /**
     * Checks every sub-level currently displayed in the list. Respects the active filter —
     * only sub-levels visible in the UI get ticked.
     */
    private void onSelectAll() {
        this.resetBulkDeleteConfirm();
        for (final SubLevelList.Row row : this.list.children()) {
            if (row.entry.moderation().safeguarded()) {
                // Safeguarded entries are excluded from bulk selection
                continue;
            }
            this.checked.add(row.entry.id());
            row.setChecked(true);
        }
        this.updateBulkVisibility();
    }

    /**
     * Unticks every sub-level checkbox.
     */
    private void onSelectNone() {
        this.resetBulkDeleteConfirm();
        for (final SubLevelList.Row row : this.list.children()) {
            row.setChecked(false);
        }
        // This clears the whole set, including sub-levels hidden by the current filter.
        this.checked.clear();
        this.updateBulkVisibility();
    }

    /**
     * Ticks all sub-levels that are "statistically similar" to the currently selected one,
     * then cycles the similarity mode for the next click.
     *
     * <p>Uses the currently selected sub-level entry as the reference.
     * If nothing is selected, this is a no-op.
     */
    private void onSelectSimilar() {
        if (this.selected == null) {
            return;
        }
        final SubLevelEntry.SizeInfo ref = this.selected.moderation().stats();
        for (final SubLevelList.Row row : this.list.children()) {
            // Safeguarded entries are never eligible
            if (row.entry.moderation().safeguarded()) {
                // Explicitly unchecked, so a guarded row never stays in the bulk set after this
                // runs.
                row.setChecked(false);
                this.checked.remove(row.entry.id());
                continue;
            }
            final SubLevelEntry.SizeInfo s = row.entry.moderation().stats();
            // For TYPES, a reference hash of 0 counts as no data, so no row matches it. MASS and
            // COUNT likewise need non-zero values on both sides. The reference row matches itself
            // and gets checked unless guarded.
            final boolean match = switch (this.similarityMode) {
                // Mass within 20% — skip when either side has no stats yet
                case MASS ->
                        ref.mass() > 0f && s.mass() > 0f && withinPercent(ref.mass(), s.mass(), 0.20f);
                // Volume within 20% — requires a known bounding box on both sides
                case SIZE -> ref.isKnown() && s.isKnown()
                        && withinPercent(ref.volume(), s.volume(), 0.20f);
                // Block count within 20%
                case COUNT ->
                        ref.blockCount() > 0 && s.blockCount() > 0
                                && withinPercent(ref.blockCount(), s.blockCount(), 0.20f);
                // Same block palette
                case TYPES ->
                        ref.blockTypeHash() != 0L && ref.blockTypeHash() == s.blockTypeHash();
            };
            row.setChecked(match);
            if (match) {
                this.checked.add(row.entry.id());
            } else {
                this.checked.remove(row.entry.id());
            }
        }
        // Cycle for the next click
        this.similarityMode = this.similarityMode.next();
        // The mode advances only after it has been used, so the label always names the mode the
        // next click will apply.
        this.selectSimilarButton.setMessage(Component.literal("≈ " + this.similarityMode.label));
        this.resetBulkDeleteConfirm();
        this.updateBulkVisibility();
    }

    /**
     * Returns {@code true} if {@code a} and {@code b} differ by at most {@code tolerance} as a
     * fraction of the larger value (e.g. 0.20 = 20%).
     * Two zeros count as a match; a single zero never does.
     */
    private static boolean withinPercent(final float a, final float b, final float tolerance) {
        // The MASS and COUNT cases reject zero before calling, so this both-zero branch can only
        // matter for SIZE.
        if (a == 0f && b == 0f) {
            return true;
        }
        if (a == 0f || b == 0f) {
            return false;
        }
        // Measured against the larger value, so the test is symmetric. 100 vs 85 gives 15/100 =
        // 0.15, a match at 0.20; 100 vs 79 gives 0.21, no match.
        return Math.abs(a - b) / Math.max(a, b) <= tolerance;
    }

    /** Long-integer variant of {@link #withinPercent(float, float, float)} for volume and block-count comparisons. */
    private static boolean withinPercent(final long a, final long b, final float tolerance) {
        if (a == 0L && b == 0L) {
            return true;
        }
        if (a == 0L || b == 0L) {
            return false;
        }
        // Cast to float before dividing so integer division does not truncate the ratio: 10 vs 9
        // gives 0.1, not 0.
        return (float) Math.abs(a - b) / Math.max(a, b) <= tolerance;
    }

    // ---- Bulk actions on checked sub-levels ----

    /** Two-click confirm: first click arms, second sends. Single-shot delete still goes via {@link #onDelete}. */
    private void onBulkDelete() {
        if (this.checked.isEmpty()) {
            return;
        }
        // Any change to the checked set (row toggle, All, None, ≈) clears the arm, so the count
        // shown when arming is the count that gets sent.
        if (!this.bulkDeleteConfirmPending) {
            this.bulkDeleteConfirmPending = true;
            this.bulkDeleteButton.setMessage(Component.literal("Confirm Del " + this.checked.size() + "?"));
            return;
        }
        this.resetBulkDeleteConfirm();
        // The server gets a snapshot of the ids together with the screen's own levelId, whereas
        // single actions send the entry's levelId.
        PacketDistributor.sendToServer(new BulkActionPayload(
                List.copyOf(this.checked), this.levelId, SubLevelAction.DELETE));
        // Prune deleted rows + selection immediately so the UI feels responsive
        for (final UUID id : List.copyOf(this.checked)) {
            // selected is nulled directly rather than through setSelected, so the detail buttons
            // are refreshed once, below, after all rows are gone. A selected sub-level that was
            // not checked stays selected.
            if (this.selected != null && id.equals(this.selected.id())) {
                this.selected = null;
            }
            this.entries.removeIf(e -> e.id().equals(id));
            this.list.removeById(id);
        }
        this.checked.clear();
        this.updateBulkVisibility();
        if (this.selected == null) {
            final List<SubLevelList.Row> remaining = this.list.children();
            // Falls back to the first remaining row, not to the neighbour that single delete
            // picks.
            this.setSelected(remaining.isEmpty() ? null : remaining.get(0).entry);
        }
    }

    private void resetBulkDeleteConfirm() {
        this.bulkDeleteConfirmPending = false;
        this.bulkDeleteButton.setMessage(Component.literal("Del All"));
    }

    /** Freeze is a toggle, so bulk freeze flips freeze on every checked sub-level. */
    private void onBulkFreeze() {
        if (this.checked.isEmpty()) {
            return;
        }
        // Each checked sub-level is toggled on its own, so in a mixed set each one flips. Rows are
        // not patched locally; the reload that follows shows the result.
        PacketDistributor.sendToServer(new BulkActionPayload(
                List.copyOf(this.checked), this.levelId, SubLevelAction.TOGGLE_FREEZE));
        this.onReload();
    }

    /** Boot is a toggle, so bulk boot flips booted on every checked sub-level. */
    private void onBulkBoot() {
        if (this.checked.isEmpty()) {
            return;
        }
        // Toggles each checked sub-level individually, and the reload that follows shows the new
        // state.
        PacketDistributor.sendToServer(new BulkActionPayload(
                List.copyOf(this.checked), this.levelId, SubLevelAction.TOGGLE_BOOT));
        this.onReload();
    }

    private void onBulkDisassemble() {
        if (this.checked.isEmpty()) {
            return;
        }
        // Bulk disassembles skip the per-target tilt warning.
        PacketDistributor.sendToServer(new BulkActionPayload(
                List.copyOf(this.checked), this.levelId, SubLevelAction.DISASSEMBLE));
        this.onReload();
    }

    // ---- Rendering ----

    @Override
    public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        final int panelX = LIST_WIDTH + 4;
        final int panelWidth = this.width - panelX - 4;
        final int diagH = this.diagramRenderHeight();
        final int statsY = 4 + diagH + 4;
        final int barTop = this.height - ACTION_BAR_HEIGHT;

        final int listPanelBottom = barTop - SELECTION_BAR_HEIGHT;
        drawPanel(graphics, 0, 0, LIST_WIDTH, listPanelBottom);
        // Search-bar separator sits under the toolbar but well above the selection bar
        graphics.fill(2, HEADER_HEIGHT - 1, LIST_WIDTH - 2, HEADER_HEIGHT, 0x80000000);

        // Selection bar background — tight dim strip above the action bar
        drawPanelDim(graphics, 0, listPanelBottom, LIST_WIDTH, SELECTION_BAR_HEIGHT);

        final int diagViewW = this.diagramViewportWidth();
        final int schemX = panelX + diagViewW + 4;

        // Diagram panel — grid-paper background, blueprint style for schematic files
        if (this.selectedSchematicFileName != null) {
            // Blueprint panel — blue background + slim white edges so the two preview
            // modes read as visually distinct
            graphics.fill(panelX, 4, panelX + diagViewW, 4 + diagH, 0xFF1A3A6E);
            // Light-blue gridlines — visible against the blue background without overpowering the mesh
            for (int gx = panelX; gx < panelX + diagViewW; gx += 16)
                graphics.fill(gx, 4, gx + 1, 4 + diagH, 0x1AAADDFF);
            for (int gy = 4; gy < 4 + diagH; gy += 16)
                graphics.fill(panelX, gy, panelX + diagViewW, gy + 1, 0x1AAADDFF);
            // Subtle white panel border at reduced alpha
            graphics.fill(panelX, 4, panelX + diagViewW, 5, 0x60FFFFFF);
            graphics.fill(panelX, 4 + diagH - 1, panelX + diagViewW, 4 + diagH, 0x60FFFFFF);
            graphics.fill(panelX, 4, panelX + 1, 4 + diagH, 0x60FFFFFF);
            graphics.fill(panelX + diagViewW - 1, 4, panelX + diagViewW, 4 + diagH, 0x60FFFFFF);
        } else {
            // Normal grid-paper panel for live sub-level renders
            graphics.fill(panelX, 4, panelX + diagViewW, 4 + diagH, 0xFF202020);
            for (int gx = panelX; gx < panelX + diagViewW; gx += 16)
                graphics.fill(gx, 4, gx + 1, 4 + diagH, 0x22FFFFFF);
            for (int gy = 4; gy < 4 + diagH; gy += 16)
                graphics.fill(panelX, gy, panelX + diagViewW, gy + 1, 0x22FFFFFF);
            graphics.fill(panelX, 4, panelX + diagViewW, 5, 0x60FFFFFF);
            graphics.fill(panelX, 4 + diagH - 1, panelX + diagViewW, 4 + diagH, 0x60FFFFFF);
            graphics.fill(panelX, 4, panelX + 1, 4 + diagH, 0x60FFFFFF);
            graphics.fill(panelX + diagViewW - 1, 4, panelX + diagViewW, 4 + diagH, 0x60FFFFFF);
        }

        // Schematics panel — same recessed-well treatment as the stats region, so it sits flush
        drawPanelDim(graphics, schemX, 4, SCHEMATIC_LIST_W, diagH);

        // Stats panel — dim recessed well
        drawPanelDim(graphics, panelX, statsY, panelWidth, STATS_PANEL_HEIGHT);

        // Action bar — raised background panel
        drawPanel(graphics, 0, barTop, this.width, ACTION_BAR_HEIGHT);

        // The panels above are drawn before super.render so the widgets paint over them.
        super.render(graphics, mouseX, mouseY, partialTick);

        // "Schematics" label drawn AFTER super.render so it sits on top of the panel fill
        graphics.drawString(this.font, "Schematics", schemX + 2, 7, 0xFFFFFF);

        // Diagram viewport content — centred within the diagram's rect
        final int diagCx = panelX + diagViewW / 2;
        // In blueprint mode, use a light-blue tinted idle colour so placeholder text matches the scene
        final boolean blueprint = this.selectedSchematicFileName != null;
        final int idleColor = blueprint ? 0x80AADDFF : 0xA0A0A0;
        switch (this.diagramState) {
            case NONE ->
                    graphics.drawCenteredString(this.font, blueprint ? "Select a schematic to preview" : "Select a sub-level to view its diagram", diagCx, 4 + diagH / 2, idleColor);
            case LOADING ->
                    graphics.drawCenteredString(this.font, "Loading...", diagCx, 4 + diagH / 2, idleColor);
            case TOO_LARGE ->
                    graphics.drawCenteredString(this.font, "This sub-level is large (" + this.pendingBlockCount + " blocks) - rendering may lag.", diagCx, 4 + diagH / 2 - 6, 0xFFAA55);
            case READY -> {
                if (this.viewport.hasMesh()) {
                    // Flush batched 2D draws before the 3D pass sets up its own render state
                    graphics.flush();
                    this.viewport.render(panelX, 4, diagViewW, diagH);
                } else {
                    graphics.drawCenteredString(this.font, "No visible blocks to render", diagCx, 4 + diagH / 2, idleColor);
                }
            }
        }

        // ---- Stats panel — schematic file mode ----
        if (this.selectedSchematicFileName != null) {
            // Strips the 4-character .nbt suffix for display only; the lookup below still uses the
            // full name.
            final String dispName = this.selectedSchematicFileName.endsWith(".nbt")
                    ? this.selectedSchematicFileName.substring(0, this.selectedSchematicFileName.length() - 4)
                    : this.selectedSchematicFileName;
            graphics.drawString(this.font, "Schematic: " + dispName, panelX + 4, statsY + 4, 0xFFFFFF);
            // Look up file metadata
            final SchematicFileEntry selEntry = this.schematicEntries.stream()
                    .filter(e -> e.name().equals(this.selectedSchematicFileName))
                    .findFirst().orElse(null);
            if (selEntry != null) {
                graphics.drawString(this.font,
                        formatSize(selEntry.sizeBytes()) + "  |  Modified: " + formatDate(selEntry.lastModifiedMs()),
                        panelX + 4, statsY + 15, 0xA0A0A0);
            }
            if (this.diagramState == DiagramState.READY && this.schematicSize != null) {
                graphics.drawString(this.font,
                        String.format("Blocks: %,d  |  Bounds: %d x %d x %d",
                                this.schematicBlockCount,
                                this.schematicSize.getX(), this.schematicSize.getY(), this.schematicSize.getZ()),
                        panelX + 4, statsY + 26, 0xFFFFFF);
                if (!this.schematicMissingMods.isEmpty()) {
                    graphics.drawString(this.font,
                            "Missing mods: " + String.join(", ", this.schematicMissingMods),
                            panelX + 4, statsY + 37, 0xFF5555);
                }
            }
            // ---- Stats panel — live sub-level mode ----
        } else if (this.selected != null) {
            final BlockPos pos = this.selected.moderation().pos();
            final SubLevelEntry.SizeInfo stats = this.selected.moderation().stats();
            final boolean loaded = this.selected.moderation().loaded();

            // Line 1: position (left) + rename widgets, shortened ID when not editing
            final String shortId = this.selected.id().toString().substring(0, 8);
            final String posLine = String.format("Pos: %d, %d, %d  |  %s",
                    pos.getX(), pos.getY(), pos.getZ(), loaded ? "Loaded" : "Unloaded");
            graphics.drawString(this.font, posLine, panelX + 4, statsY + 4, loaded ? 0xFFFFFF : 0x808080);
            // Place rename button and box immediately after the pos text
            final int renameX = panelX + 4 + this.font.width(posLine) + 6;
            // The rename widgets follow the position text, so they shift as the numbers change
            // width.
            this.renameButton.setPosition(renameX, statsY + 2);
            this.renameBox.setPosition(renameX + this.renameButton.getWidth() + 4, statsY + 2);
            // The ID occupies the spot where the rename box appears, so it is hidden while
            // renaming.
            if (!this.renaming) {
                graphics.drawString(this.font, "ID: " + shortId,
                        renameX + this.renameButton.getWidth() + 6, statsY + 4, 0x808080);
            }

            // Line 2: age + last-moved timestamp + creator name.
            final String ageStr = formatAge(this.selected.createdAtMillis());
            final long lastMoved = this.selected.moderation().lastMovedAtMillis();
            // A value of 0 means the sub-level never moved.
            final String idleStr = lastMoved > 0 ? formatAge(lastMoved) : "never";
            final String creator = this.selected.moderation().creatorName();
            final String creatorStr = (creator != null && !creator.isEmpty()) ? "  |  By: " + creator : "";
            graphics.drawString(this.font, "Age: " + ageStr + "  |  Idle: " + idleStr + creatorStr,
                    panelX + 4, statsY + 15, 0xA0A0A0);

            // Lines 3-4: 3D stats — measured from the diagram when ready, else from the
            // entry's stats (best available). Density = blockCount / (sizeX*sizeY*sizeZ).
            if (this.diagramState == DiagramState.READY) {
                // READY with no file selected is only reached through onDiagramData, which sets
                // diagramSize. The product is widened to long because large bounds overflow int:
                // 2000 x 2000 x 2000 is 8e9.
                final long vol = (long) this.diagramSize.getX() * this.diagramSize.getY() * this.diagramSize.getZ();
                // For example, 500 blocks in 10 x 10 x 10 gives 50.0% dense.
                final String densityStr = vol > 0 ? String.format("  (%.1f%% dense)", this.diagramBlockCount * 100.0 / vol) : "";
                graphics.drawString(this.font,
                        String.format("Blocks: %,d%s  |  Mass: %.1f", this.diagramBlockCount, densityStr, this.diagramMass),
                        panelX + 4, statsY + 26, 0xFFFFFF);
                graphics.drawString(this.font,
                        String.format("Bounds: %d x %d x %d",
                                this.diagramSize.getX(), this.diagramSize.getY(), this.diagramSize.getZ()),
                        panelX + 4, statsY + 37, 0xFFFFFF);
            } else if (stats.isKnown()) {
                // Used while the diagram is loading, too large or not yet requested, and drawn in
                // half-alpha white.
                final long vol = stats.volume();
                final String densityStr = (stats.blockCount() > 0 && vol > 0) ? String.format("  (%.1f%% dense)", stats.blockCount() * 100.0 / vol) : "";
                final String blockStr = stats.blockCount() > 0 ? String.format("Blocks: %,d%s  |  ", stats.blockCount(), densityStr) : "";
                graphics.drawString(this.font, String.format("%sMass: %.1f", blockStr, stats.mass()), panelX + 4, statsY + 26, 0x80FFFFFF);
                graphics.drawString(this.font, String.format("Bounds: %d x %d x %d", stats.sizeX(), stats.sizeY(), stats.sizeZ()), panelX + 4, statsY + 37, 0x80FFFFFF);
            }
        }

        // Shift-hover tooltips — rendered last so they sit above everything else
        if (Screen.hasShiftDown()) {
            this.renderShiftTooltip(graphics, mouseX, mouseY);
        }
    }

    /**
     * Renders a tooltip for the first visible widget under the mouse cursor when Shift is held.
     * Called at the end of {@link #render} so the tooltip always sits on top.
     */
    private void renderShiftTooltip(final GuiGraphics g, final int mx, final int my) {
        for (final Map.Entry<AbstractWidget, Supplier<Component>> entry
                : this.buttonTooltips.entrySet()) {
            final AbstractWidget widget = entry.getKey();
            // The map keeps insertion order, so where widgets overlap the one registered first
            // wins; hidden widgets are skipped.
            if (widget.visible && widget.isMouseOver(mx, my)) {
                g.renderTooltip(this.font, entry.getValue().get(), mx, my);
                return; // Only one tooltip at a time
            }
        }
    }

    // ---- Input ----

    @Override
    public boolean keyPressed(final int keyCode, final int scanCode, final int modifiers) {
        // Intercept Enter/Escape in rename mode before anything else sees them
        if (this.renaming) {
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                this.confirmRename();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { // cancel without saving
                // Consumed here so super never treats this Escape as closing the screen.
                this.exitRenameMode();
                return true;
            }
        }
        // Ctrl+A — select all visible rows
        if (keyCode == GLFW.GLFW_KEY_A && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0) {
            // This runs before super, so Ctrl+A checks rows even while a text box has focus.
            this.onSelectAll();
            return true;
        }
        // The game hands keys to the open screen, not to key mappings, so the open-list key closes
        // the list here, unless a text box has focus and takes the letter.
        if (SableCleanupKeyMappings.OPEN_LIST.matches(keyCode, scanCode) && !(this.getFocused() instanceof EditBox)) {
            this.onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseDragged(final double mouseX, final double mouseY, final int button, final double dragX, final double dragY) {
        if (this.diagramState == DiagramState.READY) {
            final int panelX = LIST_WIDTH + 4;
            // Only the diagram rect takes drags. READY covers both sub-level and schematic
            // previews.
            if (mouseX >= panelX && mouseX < panelX + this.diagramViewportWidth() && mouseY < 4 + this.diagramRenderHeight()) {
                if (button == 0) {
                    this.viewport.rotate((float) dragX, (float) -dragY);
                    return true;
                }
                if (button == 1) {
                    this.viewport.pan((float) dragX, (float) dragY, this.diagramRenderHeight());
                    return true;
                }
            }
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(final double mouseX, final double mouseY, final double scrollX, final double scrollY) {
        if (this.diagramState == DiagramState.READY) {
            final int panelX = LIST_WIDTH + 4;
            if (mouseX >= panelX && mouseX < panelX + this.diagramViewportWidth() && mouseY < 4 + this.diagramRenderHeight()) {
                // Only vertical scroll zooms. Scrolling outside the diagram passes to super and
                // from there to the lists.
                this.viewport.zoom((float) scrollY);
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void onClose() {
        // Releases the baked mesh.
        this.viewport.close();
        if (this.dropCallback != null) {
            // Unregistered from the window before being freed, so GLFW no longer refers to the
            // freed callback.
            GLFW.glfwSetDropCallback(Minecraft.getInstance().getWindow().getWindow(), null);
            this.dropCallback.free();
            this.dropCallback = null;
        }
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

    // ---- Helpers ----

    private static void drawPanel(final GuiGraphics g, final int x, final int y, final int w, final int h) {
        // Stretches the vanilla button sprite over the rect, then fills everything but a 4px rim.
        g.blitSprite(ResourceLocation.withDefaultNamespace("widget/button"), x, y, w, h);
        g.fill(x + 4, y + 4, x + w - 4, y + h - 4, 0xFF222222);
    }

    /** Draws a faded (unlit) panel background for inactive overview/info panels. */
    private static void drawPanelDim(final GuiGraphics g, final int x, final int y, final int w, final int h) {
        g.blitSprite(ResourceLocation.withDefaultNamespace("widget/button_disabled"), x, y, w, h);
        g.fill(x + 4, y + 4, x + w - 4, y + h - 4, 0xFF181818);
    }

    /**
     * Returns the position among the displayed rows, or -1 when the id is absent.
     */
    private static int indexOfId(final List<SubLevelList.Row> rows, final UUID id) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).entry.id().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static String formatAge(final long createdAtMillis) {
        // The largest whole unit wins: 90 minutes gives "1h old" and 30 seconds gives "0m old". A
        // timestamp in the future gives negative units and clamps to "0m old".
        final long ms = System.currentTimeMillis() - createdAtMillis;
        final long days = TimeUnit.MILLISECONDS.toDays(ms);
        if (days > 0) {
            return days + "d old";
        }
        final long hours = TimeUnit.MILLISECONDS.toHours(ms);
        if (hours > 0) {
            return hours + "h old";
        }
        return Math.max(TimeUnit.MILLISECONDS.toMinutes(ms), 0L) + "m old";
    }

    private static String formatSize(final long bytes) {
        // 1023 shows as "1023 B", 1536 as "1.5 KB", and 1,048,576 as "1.0 MB".
        if (bytes < 1024L) {
            return bytes + " B";
        }
        if (bytes < 1024L * 1024L) {
            return String.format("%.1f KB", bytes / 1024.0);
        }
        return String.format("%.1f MB", bytes / (1024.0 * 1024.0));
    }

    private static String formatDate(final long ms) {
        // Same rounding as formatAge: 90 minutes gives "1h ago", and a future timestamp clamps to
        // "0m ago".
        final long diff = System.currentTimeMillis() - ms;
        final long days = TimeUnit.MILLISECONDS.toDays(diff);
        if (days > 0) return days + "d ago";
        final long hours = TimeUnit.MILLISECONDS.toHours(diff);
        if (hours > 0) return hours + "h ago";
        return Math.max(TimeUnit.MILLISECONDS.toMinutes(diff), 0L) + "m ago";
    }

    /**
     * Scrollable list column — renders sub-levels with checkboxes so multi-select bulk actions
     * can operate without needing a separate modal.
     */
    final class SubLevelList extends ObjectSelectionList<SubLevelList.Row> {

        SubLevelList(final Minecraft mc, final int w, final int h, final int y, final int itemHeight) {
            super(mc, w, h, y, itemHeight);
        }

        /**
         * Replaces all rows with {@code filtered} entries, each initialised with the correct
         * checked state from {@code checked}.
         */
        void setEntries(final List<SubLevelEntry> filtered, final Set<UUID> checked) {
            // Rows are rebuilt from the entries, so a label patched into a row since is replaced by
            // the entry's value. Checked state comes
            // from the set.
            this.replaceEntries(filtered.stream()
                    .map(e -> new Row(e, checked.contains(e.id())))
                    .toList());
        }

        void removeById(final UUID id) {
            // Removes only the first row with that id; an unknown id does nothing.
            for (final Row r : this.children()) {
                if (r.entry.id().equals(id)) {
                    this.removeEntry(r);
                    return;
                }
            }
        }

        @Override
        public int getRowWidth() {
            // Rows span the list width minus 8px, which keeps them clear of the scrollbar at width
            // - 6.
            return this.width - 8;
        }

        @Override
        protected int getScrollbarPosition() {
            return this.getX() + this.width - 6;
        }

        /**
         * Single list row.
         *
         * <p><b>Label colour precedence</b> (highest → lowest):
         * <ol>
         *   <li>Unloaded — grey 0x808080</li>
         *   <li>Ignored — green 0x55FF55</li>
         *   <li>Moderation — red 0xFF5555 / orange 0xFFAA00</li>
         *   <li>Frozen — soft blue 0x80D0FF</li>
         *   <li>Normal — white 0xFFFFFF</li>
         * </ol>
         */
        final class Row extends ObjectSelectionList.Entry<Row> {

            // Exposed so the screen can match rows to sub-level ids.
            final SubLevelEntry entry;
            private String label;
            private boolean frozen;
            /** Whether this sub-level is currently booted. Mirrors the server-side flag. */
            private boolean booted;
            /** Whether this sub-level is in the moderation ignore list. Clears the red/orange tint. */
            private boolean ignored;
            /**
             * Whether this sub-level is guarded (safeguarded). Guarded sub-levels cannot be
             * checked for bulk actions, deleted, or disassembled.
             */
            private boolean safeguarded;

            // Persistent checkbox state — separate from the list's single-item selection highlight.
            // Multiple rows can be checked simultaneously for bulk actions.
            private boolean checkedState;
            // Width of the checkbox column at the left of the row.
            private static final int CHECKBOX_W = 14;

            Row(final SubLevelEntry entry, final boolean checked) {
                this.entry = entry;
                // Copies of the entry's label and flags; setLabel changes only this row, never the
                // entry.
                this.label = entry.label();
                this.frozen = entry.frozen();
                this.booted = entry.moderation().booted();
                this.ignored = entry.moderation().ignored();
                this.safeguarded = entry.moderation().safeguarded();
                this.checkedState = checked;
            }

            /**
             * True when the sub-level is reported as not loaded.
             */
            private boolean unloaded() {
                return !this.entry.moderation().loaded();
            }

            void setLabel(final String v) {
                this.label = v;
            }

            /** Sets this row's checked state. */
            void setChecked(final boolean v) {
                this.checkedState = v;
            }

            /**
             * Determines the label colour for this row given all boolean flags in precedence order.
             * Selection highlighting is applied separately by the list widget itself and does NOT
             * go through this method.
             */
            int rowColor() {
                // Unloaded: dim grey.
                if (this.unloaded()) return 0x808080;

                // Ignored takes priority over warning colours — explicit operator action
                // should make the override visually unambiguous.
                if (this.ignored) return 0x55FF55;

                // Moderation state from the shared config thresholds
                final long nowMs = System.currentTimeMillis();
                // Both ages are truncated to whole days, so 6.9 days counts as 6 against the
                // thresholds. A lastMovedAtMillis of 0 makes idleDays the number of days since the
                // epoch, so a never-moved sub-level always passes the idle threshold.
                final long ageDays = TimeUnit.MILLISECONDS.toDays(nowMs - this.entry.createdAtMillis());
                final long idleDays = TimeUnit.MILLISECONDS.toDays(nowMs - this.entry.moderation().lastMovedAtMillis());
                if (ageDays >= SableCleanupConfig.LONG_LIFE_DAYS.get()
                        && idleDays >= SableCleanupConfig.NO_MOVEMENT_DAYS.get()) {
                    return 0xFF5555;
                } // RED    — old + stale
                if (ageDays >= SableCleanupConfig.LONG_LIFE_DAYS.get()) return 0xFFAA00; // ORANGE — old only

                // Frozen gets the softest tint so it reads as "present but inert", not an error
                if (this.frozen) return 0x80D0FF;

                return 0xFFFFFF; // Normal
            }

            @Override
            public void renderBack(final GuiGraphics g, final int index, final int top, final int left, final int width, final int height, final int mouseX, final int mouseY, final boolean hovering, final float partial) {
                // The guard tint goes down first and stays under the checked or hover tint, so
                // both can show at once.
                if (this.safeguarded) {
                    g.fill(left, top, left + width, top + height, 0x20FFD000);
                }
                // Checked state: blue tint that persists independently of the list's hover highlight
                if (this.checkedState) {
                    g.fill(left, top, left + width, top + height, 0x30AADDFF);
                } else if (hovering) {
                    g.fill(left, top, left + width, top + height, 0x30FFFFFF);
                }
            }

            @Override
            public void render(final GuiGraphics g, final int index, final int top, final int left, final int width, final int height, final int mouseX, final int mouseY, final boolean hovering, final float partial) {
                // Checkbox geometry: 9×9px box, 2px from the row's left edge
                final int cbX = left + 2;
                // Centres the 9px box: a 20px row gives an offset of 5.
                final int cbY = top + (height - 9) / 2; // vertically centered in the row
                g.fill(cbX, cbY, cbX + 9, cbY + 9, 0xFF555555);        // border
                g.fill(cbX + 1, cbY + 1, cbX + 8, cbY + 8, 0xFF222222); // fill (matches drawPanel bg)
                if (this.checkedState) {
                    g.fill(cbX + 2, cbY + 2, cbX + 7, cbY + 7, 0xFF55FFFF); // cyan check mark
                }

                // Label text shifted right to clear the checkbox column
                final int tx = left + CHECKBOX_W + 2;
                // Only one prefix is shown. Booted wins over guarded, and guarded wins over
                // frozen.
                final String prefix = this.booted ? "[BOOTED] " : this.safeguarded ? "[G] " : this.frozen ? "* " : "";
                final String suffix = this.unloaded() ? " (unloaded)" : "";
                g.drawString(SableListScreen.this.font, prefix + this.label + suffix, tx, top + 2, this.rowColor());
                g.drawString(SableListScreen.this.font, SableListScreen.formatAge(this.entry.createdAtMillis()), tx, top + 12, 0xA0A0A0);
            }

            @Override
            public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
                // Left-click in the checkbox column toggles the persistent checked state.
                // Clicks anywhere else on the row just set the single-row selection.
                if (mouseX < SubLevelList.this.getRowLeft() + CHECKBOX_W + 2) {
                    // Guarded rows cannot be checked — block toggling entirely
                    if (this.safeguarded) {
                        // The click is consumed without toggling the check or selecting the row.
                        return true;
                    }
                    // The click zone runs to CHECKBOX_W + 2 = 16px from the row's left edge, wider
                    // than the 9px box. The mouse button is not tested, so any button in that
                    // column toggles the check.
                    this.checkedState = !this.checkedState;
                    if (this.checkedState) {
                        SableListScreen.this.checked.add(this.entry.id());
                    } else {
                        SableListScreen.this.checked.remove(this.entry.id());
                    }
                    // Any change to the checked set disarms bulk delete, so its armed count stays
                    // accurate.
                    SableListScreen.this.resetBulkDeleteConfirm();
                    SableListScreen.this.updateBulkVisibility();
                    return true;
                }
                // Clicks to the right of the checkbox column change only the single selection,
                // never the checked set.
                SableListScreen.this.setSelected(this.entry);
                return true;
            }

            @Override
            public Component getNarration() {
                return Component.literal(this.label);
            }
        }
    }

    // ---- Schematic list ----

    /**
     * Scrollable list of schematic files in the server's schematics folder.
     * Selecting a row triggers a preview request to the server.
     */
    final class SchematicList extends ObjectSelectionList<SchematicList.SchematicRow> {

        SchematicList(final Minecraft mc, final int x, final int y, final int w, final int h) {
            // The super constructor takes no x, so the list is moved into the schematics column
            // afterwards. The 20px rows hold text lines at +2 and +11.
            super(mc, w, h, y, 20);
            this.setX(x);
        }

        void setEntries(final List<SchematicFileEntry> files) {
            this.replaceEntries(files.stream().map(f -> new SchematicRow(f)).toList());
        }

        @Override
        public int getRowWidth() {
            return this.width - 6;
        }

        @Override
        protected int getScrollbarPosition() {
            return this.getX() + this.width - 6;
        }

        final class SchematicRow extends ObjectSelectionList.Entry<SchematicRow> {
            final SchematicFileEntry entry;

            SchematicRow(final SchematicFileEntry entry) {
                this.entry = entry;
            }

            private boolean isSelected() {
                // The highlight follows the screen's selected file name, not the list's own
                // selection, so it clears whenever requestDiagram leaves file mode.
                return this.entry.name().equals(SableListScreen.this.selectedSchematicFileName);
            }

            @Override
            public void renderBack(final GuiGraphics g, final int index, final int top, final int left, final int width, final int height, final int mouseX, final int mouseY, final boolean hovering, final float partial) {
                if (this.isSelected()) {
                    g.fill(left, top, left + width, top + height, 0x40AADDFF);
                } else if (hovering) {
                    g.fill(left, top, left + width, top + height, 0x30FFFFFF);
                }
            }

            @Override
            public void render(final GuiGraphics g, final int index, final int top, final int left, final int width, final int height, final int mouseX, final int mouseY, final boolean hovering, final float partial) {
                // File name — line 1. Strip the trailing .nbt extension so the list reads cleanly.
                final String name = this.entry.name().endsWith(".nbt")
                        ? this.entry.name().substring(0, this.entry.name().length() - 4)
                        : this.entry.name();
                g.drawString(SableListScreen.this.font, name, left + 2, top + 2, this.isSelected() ? 0xFFFFFF : 0xCCCCCC);
                // Size + date — line 2
                g.drawString(SableListScreen.this.font,
                        SableListScreen.formatSize(this.entry.sizeBytes()) + "  " + SableListScreen.formatDate(this.entry.lastModifiedMs()),
                        left + 2, top + 11, 0x808080);
            }

            @Override
            public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
                // Any mouse button selects the file and requests its preview.
                SableListScreen.this.onSchematicSelected(this.entry.name());
                return true;
            }

            @Override
            public Component getNarration() {
                return Component.literal(this.entry.name());
            }
        }
    }
}
