// Stand-in for Minecraft's RenderType (not the real library): a few named layers; setup selects their shader.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

public final class RenderType {
    private static final VertexFormat BLOCK = new VertexFormat("block", 32);
    private static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat("position_color_normal", 20);
    private static final RenderType SOLID = new RenderType("solid", VertexFormat.Mode.QUADS, BLOCK);
    private static final RenderType CUTOUT = new RenderType("cutout", VertexFormat.Mode.QUADS, BLOCK);
    private static final RenderType LINES = new RenderType("lines", VertexFormat.Mode.LINES, POSITION_COLOR_NORMAL);

    private final String name;
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final ShaderInstance shader;

    private RenderType(String name, VertexFormat.Mode mode, VertexFormat format) {
        this.name = name;
        this.mode = mode;
        this.format = format;
        this.shader = new ShaderInstance("rendertype_" + name);
    }

    public static RenderType solid() {
        return SOLID;
    }

    public static RenderType cutout() {
        return CUTOUT;
    }

    public static RenderType lines() {
        return LINES;
    }

    public VertexFormat.Mode mode() {
        return this.mode;
    }

    public VertexFormat format() {
        return this.format;
    }

    /**
     * Only the shader is set here, unlike the game's render types, which also set blending, depth,
     * textures and other state that clearRenderState then restores.
     */
    public void setupRenderState() {
        RenderSystem.setShader(this.shader);
    }

    public void clearRenderState() {
    }

    @Override
    public String toString() {
        return this.name;
    }
}
