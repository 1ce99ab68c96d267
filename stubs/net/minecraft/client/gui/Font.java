// Stand-in for Minecraft's Font (not the real library): a fixed 6 px advance per character, 9 px lines.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public final class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return this.width(text.getString());
    }
}
