// Stand-in for Minecraft's client (not the real library): one integrated client on a stand-in server, driven by calls instead of a device loop.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.PointerBuffer;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWDropCallback;
import org.lwjgl.system.MemoryStack;

public final class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public Screen screen;
    private final ServerPlayer serverPlayer;
    // 960x600 pixels at GUI scale 2: screens are 480x300.
    private final Window window = new Window(960, 600, 2.0);
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private List<GuiGraphics.Text> lastFrame = List.of();
    private int lastFrameVertices;
    private double mouseX;
    private double mouseY;

    private Minecraft(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
        this.syncPlayer();
    }

    /** Starts the client of {@code serverPlayer} (who must have a connection) and makes it the current instance. */
    public static Minecraft start(MinecraftServer server, ServerPlayer serverPlayer) {
        if (instance != null && instance.screen != null) {
            instance.setScreen(null);
        }
        instance = new Minecraft(serverPlayer);
        return instance;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return this.window;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return this.blockRenderer;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return this.blockEntityRenderDispatcher;
    }

    private final List<Runnable> deferred = new ArrayList<>();
    private int inputDepth;

    /** Runs the task at once, or, while a click or key is being handled, right after it (the game's task queue). */
    public void execute(Runnable task) {
        if (this.inputDepth > 0) {
            this.deferred.add(task);
        } else {
            task.run();
        }
    }

    private <T> T input(java.util.function.Supplier<T> event) {
        this.inputDepth++;
        try {
            return event.get();
        } finally {
            if (--this.inputDepth == 0) {
                while (!this.deferred.isEmpty()) {
                    this.deferred.remove(0).run();
                }
            }
        }
    }

    public void setScreen(@Nullable Screen newScreen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, this.window.getGuiScaledWidth(), this.window.getGuiScaledHeight());
        }
    }

    /** One client tick: the player follows its server side, the screen ticks, then ClientTickEvent.Post. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        this.syncPlayer();
        if (this.screen != null) {
            this.screen.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    // What the server's position and respawn packets do: a new level (and player) on a change of dimension.
    private void syncPlayer() {
        final var dimension = this.serverPlayer.level().dimension();
        if (this.level == null || !this.level.dimension().equals(dimension)) {
            this.level = new ClientLevel(dimension);
            final LocalPlayer old = this.player;
            this.player = new LocalPlayer(this.level, this.serverPlayer.getName().getString(), this.serverPlayer.connection);
            if (old != null) {
                this.player.systemMessages.addAll(old.systemMessages);
            }
        }
        this.player.setPos(this.serverPlayer.getX(), this.serverPlayer.getY(), this.serverPlayer.getZ());
        this.player.setYRot(this.serverPlayer.getYRot());
        this.player.setXRot(this.serverPlayer.getXRot());
    }

    // ---- Frames ----

    public void renderFrame() {
        this.renderFrame((int) this.mouseX, (int) this.mouseY);
    }

    /** Renders the open screen with the mouse at (mouseX, mouseY); its strings become the last frame. */
    public void renderFrame(int mouseX, int mouseY) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        this.syncPlayer();
        final GuiGraphics graphics = new GuiGraphics();
        RenderSystem.drawnVertices = 0;
        if (this.screen != null) {
            this.screen.render(graphics, mouseX, mouseY, 0F);
        }
        this.lastFrameVertices = RenderSystem.drawnVertices;
        this.lastFrame = List.copyOf(graphics.texts());
    }

    public List<GuiGraphics.Text> lastFrame() {
        return this.lastFrame;
    }

    public List<String> lastFrameText() {
        return this.lastFrame.stream().map(GuiGraphics.Text::text).toList();
    }

    /** Vertices of 3D meshes (the diagram) drawn in the last frame. */
    public int lastFrameVertices() {
        return this.lastFrameVertices;
    }

    // ---- Input, delivered the way the game's mouse and keyboard handlers deliver it ----

    public void mouseMove(double x, double y) {
        this.mouseX = x;
        this.mouseY = y;
    }

    /** Press and release of {@code button} at (x, y); true when the press was taken. */
    public boolean click(double x, double y, int button) {
        this.mouseMove(x, y);
        if (this.screen == null) {
            return false;
        }
        return this.input(() -> {
            final boolean taken = this.screen.mouseClicked(x, y, button);
            if (this.screen != null) {
                this.screen.mouseReleased(x, y, button);
            }
            return taken;
        });
    }

    /** Press at (x0, y0), one move to (x1, y1) with the button held, release there. */
    public void drag(double x0, double y0, double x1, double y1, int button) {
        this.mouseMove(x0, y0);
        this.screen.mouseClicked(x0, y0, button);
        this.mouseMove(x1, y1);
        this.screen.mouseDragged(x1, y1, button, x1 - x0, y1 - y0);
        this.screen.mouseReleased(x1, y1, button);
    }

    /** Wheel at (x, y): positive amounts scroll up (zoom in / list towards the top). */
    public boolean scroll(double x, double y, double amount) {
        this.mouseMove(x, y);
        return this.screen != null && this.screen.mouseScrolled(x, y, 0, amount);
    }

    /** A key press with GLFW modifier bits (1 shift, 2 control, 4 alt), which are also held meanwhile. */
    public boolean pressKey(int keyCode, int modifiers) {
        final int[] modKeys = {340, 341, 342};
        for (int i = 0; i < 3; i++) {
            if ((modifiers & (1 << i)) != 0) {
                InputConstants.setKeyDown(modKeys[i], true);
            }
        }
        try {
            if (this.screen == null) {
                KeyMapping.click(InputConstants.getKey(keyCode, 0));
                return true;
            }
            return this.input(() -> this.screen.keyPressed(keyCode, 0, modifiers));
        } finally {
            for (int i = 0; i < 3; i++) {
                if ((modifiers & (1 << i)) != 0) {
                    InputConstants.setKeyDown(modKeys[i], false);
                }
            }
        }
    }

    public void typeText(String text) {
        for (final char c : text.toCharArray()) {
            if (this.screen != null) {
                this.screen.charTyped(c, 0);
            }
        }
    }

    /** The screen's widgets whose message reads {@code label}, visible ones first. */
    public List<AbstractWidget> widgets(String label) {
        final List<AbstractWidget> found = new ArrayList<>();
        if (this.screen != null) {
            for (final AbstractWidget widget : this.screen.children()) {
                if (widget.getMessage().getString().equals(label)) {
                    found.add(widget);
                }
            }
        }
        found.sort(Comparator.comparing(w -> !w.visible));
        return found;
    }

    public AbstractWidget widget(String label) {
        final List<AbstractWidget> found = this.widgets(label);
        if (found.isEmpty()) {
            throw new IllegalStateException("No widget labelled " + label);
        }
        return found.get(0);
    }

    /** Clicks the middle of the (first visible) widget labelled {@code label}; true when something took the click. */
    public boolean clickButton(String label) {
        final AbstractWidget widget = this.widget(label);
        return this.click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0);
    }

    /** Clicks a list row (sub-level label or schematic file name) right of its checkbox: selects it. */
    public boolean clickRow(String label) {
        return this.clickRowAt(label, 24);
    }

    /** Clicks a sub-level row's checkbox column: checks or unchecks it. */
    public boolean checkRow(String label) {
        return this.clickRowAt(label, 4);
    }

    private boolean clickRowAt(String label, int dx) {
        for (final AbstractWidget widget : this.screen.children()) {
            if (widget instanceof ObjectSelectionList<?> list && widget.visible) {
                final List<? extends ObjectSelectionList.Entry<?>> rows = list.children();
                for (int i = 0; i < rows.size(); i++) {
                    if (rows.get(i).getNarration().getString().equals(label)) {
                        // Scrolls the wheel over the list until the row is in view, as a player would.
                        final double cx = list.getX() + list.getWidth() / 2.0;
                        final double cy = list.getY() + list.getHeight() / 2.0;
                        for (int n = 0; n < 10_000 && list.getRowTop(i) < list.getY(); n++) {
                            this.scroll(cx, cy, 1);
                        }
                        for (int n = 0; n < 10_000 && list.getRowTop(i) + 20 > list.getY() + list.getHeight(); n++) {
                            this.scroll(cx, cy, -1);
                        }
                        return this.click(list.getRowLeft() + dx, list.getRowTop(i) + 4, 0);
                    }
                }
            }
        }
        throw new IllegalStateException("No row labelled " + label);
    }

    /** Drops files on the window: GLFW calls the window's drop callback with their paths. */
    public boolean dropFiles(List<Path> files) {
        final long handle = this.window.getWindow();
        final GLFWDropCallback callback = GLFW.glfwSetDropCallback(handle, null);
        if (callback == null) {
            return false;
        }
        GLFW.glfwSetDropCallback(handle, callback);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            final PointerBuffer names = stack.mallocPointer(files.size());
            for (int i = 0; i < files.size(); i++) {
                names.put(i, stack.UTF8(files.get(i).toString()));
            }
            callback.invoke(handle, files.size(), names.address());
        }
        return true;
    }
}
