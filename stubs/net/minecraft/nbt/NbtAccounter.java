// Stand-in for Minecraft's NbtAccounter (not the real library): a read quota; the stand-in never limits.
package net.minecraft.nbt;

public final class NbtAccounter {
    private NbtAccounter() {}

    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(); }
}
