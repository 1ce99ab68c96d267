// Stand-in for Minecraft's BlockEntityType (not the real library): makes block entities of one kind.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockEntityType<T extends BlockEntity> {
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockEntityType<T> type, BlockPos pos, BlockState state);
    }

    private final BlockEntitySupplier<T> factory;

    /**
     * There is no set of valid blocks, unlike Minecraft's type, which lists the blocks it may
     * belong to.
     */
    public BlockEntityType(BlockEntitySupplier<T> factory) { this.factory = factory; }

    public T create(BlockPos pos, BlockState state) { return factory.create(this, pos, state); }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(this)); }
}
