// Stand-in for Minecraft's chat Component (not the real library): literal or translatable text.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text; translatable keys resolve through the loaded language file. */
    String getString();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }
}
