// Stand-in for Minecraft's StructureTemplate (not the real library): a block region kept and saved in the vanilla structure NBT layout.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private Vec3i size = new Vec3i(0, 0, 0);

    public record StructureBlockInfo(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {
    }

    public Vec3i getSize() { return size; }

    /** Copies the region (air too, but not `toIgnore`) with its block entities' NBT; positions become template-local. */
    public void fillFromWorld(Level level, BlockPos origin, Vec3i size, boolean withEntities, @Nullable Block toIgnore) {
        if (size.getX() < 1 || size.getY() < 1 || size.getZ() < 1) return;
        blocks.clear();
        this.size = size;
        for (int x = 0; x < size.getX(); x++) {
            for (int y = 0; y < size.getY(); y++) {
                for (int z = 0; z < size.getZ(); z++) {
                    BlockPos pos = origin.offset(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (toIgnore != null && state.is(toIgnore)) continue;
                    BlockEntity be = level.getBlockEntity(pos);
                    // Blocks stay in x, y, z loop order, while Minecraft groups them into full
                    // blocks, block entities and the rest, and sorts each group.
                    blocks.add(new StructureBlockInfo(new BlockPos(x, y, z), state, be != null ? be.saveWithId(level.registryAccess()) : null));
                }
            }
        }
    }

    /** The blocks of the given block, moved by `offset` (the default settings place them as they are). */
    public List<StructureBlockInfo> filterBlocks(BlockPos offset, StructurePlaceSettings settings, Block block, boolean relativePosition) {
        List<StructureBlockInfo> out = new ArrayList<>();
        for (StructureBlockInfo info : blocks) {
            if (!info.state().is(block)) continue;
            BlockPos pos = relativePosition ? info.pos().offset(offset) : info.pos();
            out.add(new StructureBlockInfo(pos, info.state(), info.nbt()));
        }
        return out;
    }

    public CompoundTag save(CompoundTag tag) {
        List<BlockState> palette = new ArrayList<>();
        ListTag blockList = new ListTag();
        for (StructureBlockInfo info : blocks) {
            int index = palette.indexOf(info.state());
            if (index < 0) {
                index = palette.size();
                palette.add(info.state());
            }
            CompoundTag entry = new CompoundTag();
            entry.put("pos", intList(info.pos().getX(), info.pos().getY(), info.pos().getZ()));
            entry.putInt("state", index);
            if (info.nbt() != null) entry.put("nbt", info.nbt());
            blockList.add(entry);
        }
        ListTag paletteList = new ListTag();
        for (BlockState state : palette) paletteList.add(NbtUtils.writeBlockState(state));
        tag.put("size", intList(size.getX(), size.getY(), size.getZ()));
        tag.put("blocks", blockList);
        tag.put("palette", paletteList);
        // The list is always written empty, and load never reads it back.
        tag.put("entities", new ListTag());
        // The data version is fixed here, while Minecraft writes the running game's data version.
        tag.putInt("DataVersion", 3955);
        return tag;
    }

    public void load(HolderGetter<Block> blockGetter, CompoundTag tag) {
        blocks.clear();
        ListTag sizeList = tag.getList("size", Tag.TAG_INT);
        size = sizeList.size() == 3 ? new Vec3i(sizeList.getInt(0), sizeList.getInt(1), sizeList.getInt(2)) : new Vec3i(0, 0, 0);
        List<BlockState> palette = new ArrayList<>();
        for (Tag entry : tag.getList("palette", Tag.TAG_COMPOUND)) palette.add(NbtUtils.readBlockState(blockGetter, (CompoundTag) entry));
        for (Tag t : tag.getList("blocks", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) t;
            ListTag pos = entry.getList("pos", Tag.TAG_INT);
            int index = entry.getInt("state");
            if (index < 0 || index >= palette.size()) continue;
            blocks.add(new StructureBlockInfo(new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2)), palette.get(index),
                    entry.contains("nbt") ? entry.getCompound("nbt") : null));
        }
    }

    private static ListTag intList(int... values) {
        ListTag list = new ListTag();
        for (int v : values) list.add(IntTag.valueOf(v));
        return list;
    }
}
