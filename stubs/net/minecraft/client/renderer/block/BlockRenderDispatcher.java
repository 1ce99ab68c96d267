// Stand-in for Minecraft's BlockRenderDispatcher (not the real library): every non-air block is a unit cube of 24 vertices, in the solid layer but glass in the cutout one.
package net.minecraft.client.renderer.block;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import org.joml.Matrix4f;

public final class BlockRenderDispatcher {
    private static final BakedModel CUBE = (state, random, data) -> List.of(RenderType.solid());
    private static final BakedModel EMPTY = (state, random, data) -> List.of();
    // Glass, as in the game, draws in the cutout layer.
    private static final BakedModel CUTOUT_CUBE = (state, random, data) -> List.of(RenderType.cutout());
    // Per face: normal, then four corners (x, y, z).
    private static final int[][] FACES = {
            {0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1},
            {0, 1, 0, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0},
            {0, 0, -1, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0},
            {0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1},
            {-1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0},
            {1, 0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1}};

    public BakedModel getBlockModel(BlockState state) {
        return state.isAir() ? EMPTY : state.is(Blocks.GLASS) ? CUTOUT_CUBE : CUBE;
    }

    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay, ModelData modelData, RenderType renderType) {
        if (state.isAir()) {
            return;
        }
        final VertexConsumer buffer = bufferSource.getBuffer(renderType);
        final Matrix4f pose = poseStack.last().pose();
        for (final int[] f : FACES) {
            for (int i = 3; i < 15; i += 3) {
                buffer.addVertex(pose, f[i], f[i + 1], f[i + 2]).setColor(255, 255, 255, 255).setUv(0F, 0F)
                        .setOverlay(packedOverlay).setLight(packedLight).setNormal(f[0], f[1], f[2]);
            }
        }
    }
}
