// Stand-in for Minecraft's BlockEntity (not the real library): per-block data saved as NBT with its type id.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos) {
        this.type = type;
        this.worldPosition = pos;
    }

    public BlockEntityType<?> getType() { return type; }
    public BlockPos getBlockPos() { return worldPosition; }
    /**
     * The level is discarded, while Minecraft stores it for getLevel and hasLevel.
     */
    public void setLevel(Level level) {}
    public ModelData getModelData() { return ModelData.EMPTY; }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {}
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {}

    /**
     * Only loadAdditional runs, while Minecraft also reads the block entity's data components from
     * the tag.
     */
    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) { loadAdditional(tag, registries); }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    public final CompoundTag saveWithId(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithoutMetadata(registries);
        tag.putString("id", BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type).toString());
        return tag;
    }

    /** Null when the tag names no known block entity type. */
    public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag, HolderLookup.Provider registries) {
        BlockEntityType<?> type = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.parse(tag.getString("id")));
        if (type == null) return null;
        BlockEntity be = type.create(pos, state);
        be.loadWithComponents(tag, registries);
        return be;
    }
}
