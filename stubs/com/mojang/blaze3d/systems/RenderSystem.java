// Stand-in for Minecraft's RenderSystem (not the real library): GL calls do nothing; keeps the shader and drawn vertex count.
package com.mojang.blaze3d.systems;

import net.minecraft.client.renderer.ShaderInstance;

public final class RenderSystem {
    private static ShaderInstance shader;
    /** Vertices drawn since the stand-in Minecraft began the current frame. */
    public static int drawnVertices;
    /** Model-view matrix of the last mesh drawn (what the GPU would place its vertices with). */
    public static org.joml.Matrix4f modelView = new org.joml.Matrix4f();

    private RenderSystem() {
    }

    public static void viewport(int x, int y, int width, int height) {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void clear(int mask, boolean checkError) {
    }

    public static void setShader(ShaderInstance instance) {
        shader = instance;
    }

    public static ShaderInstance getShader() {
        return shader;
    }
}
