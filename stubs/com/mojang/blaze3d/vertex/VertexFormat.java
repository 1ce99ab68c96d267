// Stand-in for Minecraft's VertexFormat (not the real library): a named layout with its primitive modes.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name, int vertexSize) {
    public enum Mode {
        LINES,
        QUADS
    }
}
