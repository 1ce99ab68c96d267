/*
 * Read-only block view over a structure template's block list, for rendering a preview. Block
 * states and fluids come from the template, and any position that the template does not hold reads
 * as air. Block entities are rebuilt lazily from the stored NBT and then cached. Height, shade,
 * lighting and tint are delegated to the client's current level, so minecraft.level must be
 * non-null whenever those methods or loadBlockEntity run.
 */
package com.alsalor.sablecleanup.diagram;

import com.alsalor.sablecleanup.SableCleanupTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;

/**
 * Package-private; it holds no level of its own and borrows the client level only for environment
 * queries.
 */
final class StructurePreviewLevel implements BlockAndTintGetter {
    private final Minecraft minecraft;
    /**
     * Index built once by the constructor so that each per-position lookup is a single hash lookup
     * rather than a list scan.
     */
    private final Map<BlockPos, StructureTemplate.StructureBlockInfo> blocksByPos;
    /**
     * Only successful reconstructions are stored here.
     */
    private final Map<BlockPos, BlockEntity> blockEntityCache = new HashMap<>();

    StructurePreviewLevel(List<StructureTemplate.StructureBlockInfo> blocks, Minecraft minecraft) {
        this.minecraft = minecraft;
        this.blocksByPos = new HashMap<>(blocks.size());
        // If two infos share a position, the later one in the list replaces the earlier one.
        for (StructureTemplate.StructureBlockInfo info : blocks) {
            blocksByPos.put(info.pos(), info);
        }
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        // computeIfAbsent stores nothing when loadBlockEntity returns null, so positions with no
        // NBT, or whose rebuild fails, are looked up again on every call.
        return blockEntityCache.computeIfAbsent(pos, this::loadBlockEntity);
    }

    private BlockEntity loadBlockEntity(BlockPos pos) {
        var info = blocksByPos.get(pos);
        // A position outside the template, or a block without NBT, has no block entity.
        if (info == null || info.nbt() == null) return null;
        try {
            BlockEntity be = BlockEntity.loadStatic(pos, info.state(), info.nbt(), minecraft.level.registryAccess());
            // Attaches the rebuilt block entity to the real client level, not to this view.
            be.setLevel(minecraft.level);
            return be;
        } catch (Exception e) {
            // A failing block is logged and skipped, so one bad entry does not stop the rest of
            // the preview.
            SableCleanupTools.LOGGER.warn("[sablecleanup] failed to reconstruct block entity for {}", info.state(), e);
            return null;
        }
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        var info = blocksByPos.get(pos);
        // Air is the fallback for every position the template does not hold.
        return info != null ? info.state() : Blocks.AIR.defaultBlockState();
    }
    @Override
    public FluidState getFluidState(BlockPos pos) {
        // Fluids are derived from the block state, so waterlogged template blocks show their
        // fluid.
        return getBlockState(pos).getFluidState();
    }
    /**
     * Vertical bounds, shade, light engine and tint all come from the live client level.
     */
    @Override public int getHeight() { return minecraft.level.getHeight(); }
    @Override public int getMinBuildHeight() { return minecraft.level.getMinBuildHeight(); }
    @Override public float getShade(Direction direction, boolean shade) { return minecraft.level.getShade(direction, shade); }
    @Override public LevelLightEngine getLightEngine() { return minecraft.level.getLightEngine(); }
    @Override public int getBlockTint(BlockPos pos, ColorResolver colorResolver) { return minecraft.level.getBlockTint(pos, colorResolver); }
}
