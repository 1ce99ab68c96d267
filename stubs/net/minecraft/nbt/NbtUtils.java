// Stand-in for Minecraft's NbtUtils (not the real library): UUIDs as 4-int array tags.
package net.minecraft.nbt;

import java.util.UUID;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Converts UUIDs to and from four-int array tags, where any other tag or length throws, and block
 * states to and from a Name plus a Properties compound of strings.
 */
public final class NbtUtils {
    private NbtUtils() {}

    public static IntArrayTag createUUID(UUID uuid) {
        return new IntArrayTag(UUIDUtil.uuidToIntArray(uuid));
    }

    public static UUID loadUUID(Tag tag) {
        if (!(tag instanceof IntArrayTag array) || array.size() != 4) {
            throw new IllegalArgumentException("Expected UUID-Tag to be of type IntArray with length 4, but found " + tag);
        }
        return UUIDUtil.uuidFromIntArray(array.getAsIntArray());
    }

    /** {Name, Properties} of a block state. */
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        if (!state.getValues().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            state.getValues().forEach(properties::putString);
            tag.put("Properties", properties);
        }
        return tag;
    }

    /** An unknown block reads as air. */
    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.parse(tag.getString("Name"));
        Block block = blocks.get(ResourceKey.create(Registries.BLOCK, id)).orElse(null);
        if (block == null) return Blocks.AIR.defaultBlockState();
        BlockState state = block.defaultBlockState();
        CompoundTag properties = tag.getCompound("Properties");
        for (String key : properties.getAllKeys()) state = state.setValue(key, properties.getString(key));
        return state;
    }
}
