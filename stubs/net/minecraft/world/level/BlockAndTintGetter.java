// Stand-in for Minecraft's BlockAndTintGetter (not the real library): read access to blocks, light and tint.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;

/**
 * Unlike Minecraft's interface, this stub has no default light helpers such as getBrightness.
 */
public interface BlockAndTintGetter {
    BlockEntity getBlockEntity(BlockPos pos);
    BlockState getBlockState(BlockPos pos);
    FluidState getFluidState(BlockPos pos);
    int getHeight();
    int getMinBuildHeight();
    float getShade(Direction direction, boolean shade);
    LevelLightEngine getLightEngine();
    int getBlockTint(BlockPos pos, ColorResolver colorResolver);
}
