// Stand-in for Minecraft's chat Component (not the real library): literal text.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) { return new MutableComponent(text); }
}
