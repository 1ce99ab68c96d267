// Stand-in for Minecraft's GameRenderer (not the real library): owns the light and overlay textures.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.texture.OverlayTexture;

public final class GameRenderer {
    private final LightTexture lightTexture = new LightTexture();
    private final OverlayTexture overlayTexture = new OverlayTexture();

    public LightTexture lightTexture() {
        return this.lightTexture;
    }

    public OverlayTexture overlayTexture() {
        return this.overlayTexture;
    }
}
