// Stand-in for Minecraft's BufferBuilder (not the real library): counts the vertices written to it (nothing is uploaded).
package com.mojang.blaze3d.vertex;

import org.jetbrains.annotations.Nullable;

public final class BufferBuilder implements VertexConsumer {
    private final ByteBufferBuilder buffer;
    private final VertexFormat.Mode mode;
    private int vertexCount;
    private boolean built;

    public BufferBuilder(ByteBufferBuilder buffer, VertexFormat.Mode mode, VertexFormat format) {
        this.buffer = buffer;
        this.mode = mode;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (this.built) {
            throw new IllegalStateException("BufferBuilder already built");
        }
        this.buffer.checkOpen();
        this.vertexCount++;
        return this;
    }

    /**
     * The value setters here discard their arguments, where Minecraft's BufferBuilder writes them
     * into the current vertex.
     */
    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setOverlay(int overlay) {
        return this;
    }

    @Override
    public VertexConsumer setLight(int light) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    /** Null when nothing was written, as in the game. */
    @Nullable
    public MeshData build() {
        this.built = true;
        return this.vertexCount == 0 ? null : new MeshData(this.mode, this.vertexCount);
    }
}
