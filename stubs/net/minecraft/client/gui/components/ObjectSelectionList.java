// Stand-in for Minecraft's ObjectSelectionList (not the real library): a scrolling list of rows that takes clicks, wheel and scrollbar drags.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    @Nullable
    private E selected;
    private double scrollAmount;
    private boolean scrolling;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.literal(""));
        this.itemHeight = itemHeight;
    }

    public List<E> children() {
        return this.children;
    }

    protected void replaceEntries(Collection<E> entries) {
        this.children.clear();
        this.children.addAll(entries);
        if (!this.children.contains(this.selected)) {
            this.selected = null;
        }
        this.setScrollAmount(this.scrollAmount);
    }

    protected boolean removeEntry(E entry) {
        final boolean removed = this.children.remove(entry);
        if (removed && entry == this.selected) {
            this.selected = null;
        }
        this.setScrollAmount(this.scrollAmount);
        return removed;
    }

    public void setSelected(@Nullable E entry) {
        this.selected = entry;
    }

    public double getScrollAmount() {
        return this.scrollAmount;
    }

    public void setScrollAmount(double amount) {
        this.scrollAmount = Math.max(0, Math.min(this.getMaxScroll(), amount));
    }

    public int getMaxScroll() {
        return Math.max(0, this.children.size() * this.itemHeight + 4 - this.height);
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return this.getX() + this.width / 2 - this.getRowWidth() / 2 + 2;
    }

    public int getRowTop(int index) {
        return this.getY() + 4 - (int) this.scrollAmount + index * this.itemHeight;
    }

    protected int getScrollbarPosition() {
        return this.getX() + this.width / 2 + 124;
    }

    @Nullable
    protected E getEntryAtPosition(double mouseX, double mouseY) {
        final int centre = this.getX() + this.width / 2;
        final int half = this.getRowWidth() / 2;
        final int offset = (int) Math.floor(mouseY - this.getY()) + (int) this.scrollAmount - 4;
        final int index = offset / this.itemHeight;
        if (mouseX < centre - half || mouseX > centre + half || offset < 0 || index >= this.children.size()) {
            return null;
        }
        return this.children.get(index);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!this.isMouseOver(mouseX, mouseY)) {
            return false;
        }
        final int bar = this.getScrollbarPosition();
        this.scrolling = button == 0 && this.getMaxScroll() > 0 && mouseX >= bar && mouseX < bar + 6;
        if (this.scrolling) {
            return true;
        }
        final E entry = this.getEntryAtPosition(mouseX, mouseY);
        if (entry != null && entry.mouseClicked(mouseX, mouseY, button)) {
            this.setSelected(entry);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button != 0 || !this.scrolling) {
            return false;
        }
        // The thumb's travel maps onto the whole scroll range.
        final int content = this.children.size() * this.itemHeight + 4;
        final int thumb = Math.max(32, Math.min(this.height - 8, this.height * this.height / Math.max(1, content)));
        this.setScrollAmount(this.scrollAmount + dragY * Math.max(1, this.getMaxScroll() / (double) Math.max(1, this.height - thumb)));
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        this.scrolling = false;
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        this.setScrollAmount(this.scrollAmount - scrollY * this.itemHeight / 2.0);
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        final E hovered = this.isMouseOver(mouseX, mouseY) ? this.getEntryAtPosition(mouseX, mouseY) : null;
        final int rowHeight = this.itemHeight - 4;
        // Rows outside the list's rectangle are clipped away.
        for (int i = 0; i < this.children.size(); i++) {
            final int top = this.getRowTop(i);
            if (top + rowHeight < this.getY() || top > this.getY() + this.height) {
                continue;
            }
            final E entry = this.children.get(i);
            final boolean hovering = entry == hovered;
            // Rows that cross the list's edge are drawn whole here, where the game clips them with
            // a scissor; this list also draws no selection highlight and no scrollbar, unlike the
            // game's.
            entry.renderBack(graphics, i, top, this.getRowLeft(), this.getRowWidth(), rowHeight, mouseX, mouseY, hovering, partialTick);
            entry.render(graphics, i, top, this.getRowLeft(), this.getRowWidth(), rowHeight, mouseX, mouseY, hovering, partialTick);
        }
    }

    public abstract static class Entry<E extends Entry<E>> {
        public abstract void render(GuiGraphics graphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovering, float partialTick);

        public void renderBack(GuiGraphics graphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovering, float partialTick) {
        }

        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            return false;
        }

        public abstract Component getNarration();
    }
}
