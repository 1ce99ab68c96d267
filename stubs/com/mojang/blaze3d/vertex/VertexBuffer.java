// Stand-in for Minecraft's VertexBuffer (not the real library): keeps the uploaded vertex count; drawing adds it to the frame.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

public final class VertexBuffer implements AutoCloseable {
    private int vertexCount;
    private boolean closed;

    public VertexBuffer(Usage usage) {
    }

    public void bind() {
        this.checkOpen();
    }

    public static void unbind() {
    }

    public void upload(MeshData mesh) {
        this.checkOpen();
        this.vertexCount = mesh.vertexCount();
        mesh.close();
    }

    /**
     * Only adds the uploaded count and copies the model-view matrix, where Minecraft issues a GL
     * draw; projection and shader are ignored.
     */
    public void drawWithShader(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
        this.checkOpen();
        RenderSystem.drawnVertices += this.vertexCount;
        RenderSystem.modelView = new Matrix4f(modelView);
    }

    private void checkOpen() {
        if (this.closed) {
            throw new IllegalStateException("VertexBuffer used after close");
        }
    }

    @Override
    public void close() {
        this.closed = true;
    }

    public enum Usage {
        STATIC
    }
}
