// Stand-in for Minecraft's Screen (not the real library): holds widgets and routes mouse, keys and typed text to them as the game does.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> children = new ArrayList<>();
    private final List<AbstractWidget> renderables = new ArrayList<>();
    @Nullable
    private AbstractWidget focused;
    private boolean dragging;
    private boolean initialized;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return this.title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (this.initialized) {
            this.rebuildWidgets();
        } else {
            this.init();
        }
        this.initialized = true;
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        this.clearWidgets();
        this.setFocused(null);
        this.init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        this.children.add(widget);
        this.renderables.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        this.children.clear();
        this.renderables.clear();
    }

    public List<AbstractWidget> children() {
        return this.children;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (final AbstractWidget widget : this.renderables) {
            widget.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void tick() {
    }

    public void removed() {
    }

    public void onClose() {
        this.minecraft.setScreen(null);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void setFocused(@Nullable AbstractWidget widget) {
        if (this.focused != null) {
            this.focused.setFocused(false);
        }
        if (widget != null) {
            widget.setFocused(true);
        }
        this.focused = widget;
    }

    @Nullable
    public AbstractWidget getFocused() {
        return this.focused;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && this.shouldCloseOnEsc()) {
            this.onClose();
            return true;
        }
        // Only Escape is handled before the focused widget gets the key, unlike the game's Screen,
        // which also moves focus with Tab and the arrow keys.
        return this.focused != null && this.focused.keyPressed(keyCode, scanCode, modifiers);
    }

    public boolean charTyped(char codePoint, int modifiers) {
        return this.focused != null && this.focused.charTyped(codePoint, modifiers);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The first child that takes the click gets the focus, after its own click handling ran.
        for (final AbstractWidget child : List.copyOf(this.children)) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                this.setFocused(child);
                if (button == 0) {
                    this.dragging = true;
                }
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && this.dragging) {
            this.dragging = false;
            if (this.focused != null) {
                return this.focused.mouseReleased(mouseX, mouseY, button);
            }
        }
        final AbstractWidget child = this.childAt(mouseX, mouseY);
        return child != null && child.mouseReleased(mouseX, mouseY, button);
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return this.focused != null && this.dragging && button == 0
                && this.focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        final AbstractWidget child = this.childAt(mouseX, mouseY);
        return child != null && child.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Nullable
    private AbstractWidget childAt(double mouseX, double mouseY) {
        for (final AbstractWidget child : this.children) {
            if (child.isMouseOver(mouseX, mouseY)) {
                return child;
            }
        }
        return null;
    }

    public static boolean hasShiftDown() {
        final long window = Minecraft.getInstance().getWindow().getWindow();
        return InputConstants.isKeyDown(window, 340) || InputConstants.isKeyDown(window, 344);
    }
}
