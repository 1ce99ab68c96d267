// Stand-in for Minecraft's StreamEncoder (not the real library): writes a value to a buffer.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<B, V> {
    void encode(B buf, V value);
}
