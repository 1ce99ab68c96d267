// Stand-in for Minecraft's MeshData (not the real library): a built mesh reduced to its mode and vertex count.
package com.mojang.blaze3d.vertex;

public record MeshData(VertexFormat.Mode mode, int vertexCount) implements AutoCloseable {
    @Override
    public void close() {
    }
}
