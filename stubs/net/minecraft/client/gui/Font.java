// Stand-in for Minecraft's Font (not the real library): a fixed 6 px advance per character, 9 px lines.
package net.minecraft.client.gui;

public final class Font {
    public static final int CHAR_WIDTH = 6;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }
}
