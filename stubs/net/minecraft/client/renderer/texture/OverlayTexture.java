// Stand-in for Minecraft's OverlayTexture (not the real library): the packed "no overlay" value; setup does nothing.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;

    public void setupOverlayColor() {
    }

    public void teardownOverlayColor() {
    }
}
