// Stand-in for Minecraft's LightTexture (not the real library): the packed full-bright value; layer toggles do nothing.
package net.minecraft.client.renderer;

public final class LightTexture {
    public static final int FULL_BRIGHT = 15 << 20 | 15 << 4;

    public void turnOnLightLayer() {
    }

    public void turnOffLightLayer() {
    }
}
