// Stand-in for Minecraft's MultiBufferSource (not the real library): hands out a vertex sink per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);
}
