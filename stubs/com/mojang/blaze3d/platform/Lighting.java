// Stand-in for Minecraft's Lighting (not the real library): GL light setup does nothing.
package com.mojang.blaze3d.platform;

public final class Lighting {
    private Lighting() {
    }

    public static void setupLevel() {
    }

    public static void setupFor3DItems() {
    }
}
