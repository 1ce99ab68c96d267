// Stand-in for Minecraft's BakedModel (not the real library): a block model's render layers and model data.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public interface BakedModel {
    List<RenderType> getRenderTypes(BlockState state, RandomSource random, ModelData data);

    default ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData modelData) {
        return modelData;
    }
}
