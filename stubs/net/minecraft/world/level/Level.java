// Stand-in for Minecraft's Level (not the real library): blocks, block entities and entities of one dimension, kept in maps.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public abstract class Level implements BlockAndTintGetter {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final LevelLightEngine lightEngine = new LevelLightEngine();

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public RegistryAccess registryAccess() { return BuiltInRegistries.ACCESS; }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Unset positions read as air, while Minecraft gives void air outside the build height.
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    /** Sets the state; a new block gets a fresh block entity when its block makes one. False when nothing changed. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored, so there are no neighbour updates, no client sync and no
        // build-height check, all of which Minecraft does.
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(pos);
            BlockEntity be = state.getBlock().newBlockEntity(pos, state);
            if (be != null) setBlockEntity(be);
        }
        return true;
    }

    /**
     * isMoving is ignored, while Minecraft adds a moved-block flag and keeps the position's fluid
     * in place.
     */
    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    /** Every non-air block of the level (read only). */
    public Map<BlockPos, BlockState> getBlocks() { return Collections.unmodifiableMap(blocks); }

    @Override @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        blockEntities.put(be.getBlockPos(), be);
    }

    public Collection<BlockEntity> getBlockEntities() { return Collections.unmodifiableCollection(blockEntities.values()); }

    public boolean addFreshEntity(Entity entity) {
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    public List<Entity> getAllEntities() { return List.copyOf(entities); }

    /** Entities whose box meets the area, but `except`, that pass the filter. */
    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && e.getBoundingBox().intersects(area) && filter.test(e)) out.add(e);
        }
        return out;
    }

    @Override public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    /**
     * These bounds are the same for every dimension, while in Minecraft the dimension type sets
     * them.
     */
    @Override public int getHeight() { return 384; }
    @Override public int getMinBuildHeight() { return -64; }
    @Override public LevelLightEngine getLightEngine() { return lightEngine; }
    @Override public int getBlockTint(BlockPos pos, ColorResolver resolver) { return resolver.getColor(pos.getX(), pos.getZ()); }

    @Override
    public float getShade(Direction direction, boolean shade) {
        // Every dimension uses these factors, while in Minecraft a dimension with constant ambient
        // light, such as the nether, gives 0.9 for up faces, down faces and unshaded faces.
        if (!shade) return 1.0F;
        return switch (direction) {
            case DOWN -> 0.5F;
            case UP -> 1.0F;
            case NORTH, SOUTH -> 0.8F;
            default -> 0.6F;
        };
    }

    @Override public String toString() { return getClass().getSimpleName() + "[" + dimension.location() + "]"; }
}
