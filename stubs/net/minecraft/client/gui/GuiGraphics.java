// Stand-in for Minecraft's GuiGraphics (not the real library): draws nothing, but keeps every string of the frame.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class GuiGraphics {
    /** A string drawn in this frame; tooltips are marked. */
    public record Text(String text, int x, int y, int color, boolean tooltip) {
    }

    private final List<Text> texts = new ArrayList<>();

    public List<Text> texts() {
        return this.texts;
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        this.texts.add(new Text(text, x, y, color, false));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return this.drawString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        this.drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        this.drawCenteredString(font, text.getString(), x, y, color);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        this.texts.add(new Text(text.getString(), mouseX + 12, mouseY - 12, 0xFFFFFF, true));
    }

    /**
     * In this stub fill draws nothing, unlike Minecraft, where it paints the rectangle in the
     * given color; blitSprite and flush below have empty bodies too.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
    }

    public void flush() {
    }
}
