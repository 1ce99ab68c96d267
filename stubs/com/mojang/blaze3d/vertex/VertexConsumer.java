// Stand-in for Minecraft's VertexConsumer (not the real library): the vertex sink the renderers write to.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        final Vector3f v = pose.transformPosition(x, y, z, new Vector3f());
        return this.addVertex(v.x, v.y, v.z);
    }

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int overlay);

    VertexConsumer setLight(int light);

    VertexConsumer setNormal(float x, float y, float z);
}
