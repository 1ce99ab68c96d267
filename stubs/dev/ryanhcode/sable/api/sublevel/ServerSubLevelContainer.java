// Stand-in for Sable's ServerSubLevelContainer (not the real library): a server level's sub-levels, their plots, physics and storage.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.api.physics.SubLevelPhysicsSystem;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.storage.holding.SavedSubLevelPointer;
import dev.ryanhcode.sable.sublevel.storage.holding.SubLevelHoldingChunk;
import dev.ryanhcode.sable.sublevel.storage.holding.SubLevelHoldingChunkMap;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelData;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class ServerSubLevelContainer extends SubLevelContainer {
    /** Plots are laid out along +x from here, one per PLOT_SPACING blocks. */
    public static final int PLOT_ORIGIN = 16_000_000, PLOT_SPACING = 1024;

    private final ServerLevel level;
    private final SubLevelPhysicsSystem physicsSystem = new SubLevelPhysicsSystem();
    private final SubLevelHoldingChunkMap holdingChunkMap;

    public ServerSubLevelContainer(ServerLevel level) {
        this.level = level;
        this.holdingChunkMap = new SubLevelHoldingChunkMap(new SubLevelStorage(level.getFolder().resolve("sublevels")));
    }

    public SubLevelPhysicsSystem physicsSystem() { return physicsSystem; }
    public SubLevelHoldingChunkMap getHoldingChunkMap() { return holdingChunkMap; }

    /** A new sub-level with an empty plot of the given size; the plot's centre sits at `position`, unrotated. */
    public ServerSubLevel createSubLevel(@Nullable String name, Vector3dc position, int sizeX, int sizeY, int sizeZ) {
        BoundingBox3i plot = allocatePlot(sizeX, sizeY, sizeZ);
        Vector3d centre = new Vector3d((plot.minX + plot.maxX + 1) / 2.0, (plot.minY + plot.maxY + 1) / 2.0, (plot.minZ + plot.maxZ + 1) / 2.0);
        return addSubLevel(UUID.randomUUID(), name, new Pose3d(new Vector3d(position), new Quaterniond(), centre, new Vector3d(1)), plot);
    }

    /** Adds a sub-level over an already allocated plot; observers are told. */
    public ServerSubLevel addSubLevel(UUID id, @Nullable String name, Pose3d pose, BoundingBox3i plot) {
        ServerSubLevel subLevel = new ServerSubLevel(level, id, name, new LevelPlot(plot), pose);
        add(subLevel);
        return subLevel;
    }

    /** The first free plot slot, sized sizeX x sizeY x sizeZ from its minimum corner. */
    public BoundingBox3i allocatePlot(int sizeX, int sizeY, int sizeZ) {
        for (int i = 0; ; i++) {
            int x = PLOT_ORIGIN + i * PLOT_SPACING;
            BoundingBox3i box = new BoundingBox3i(x, 0, PLOT_ORIGIN, x + sizeX - 1, sizeY - 1, PLOT_ORIGIN + sizeZ - 1);
            if (getAllSubLevels().stream().noneMatch(s -> s.getPlot().getBoundingBox().intersects(box))) return box;
        }
    }

    /** Writes the sub-level to storage and removes it as UNLOADED. */
    public void unloadSubLevel(ServerSubLevel subLevel) {
        holdingChunkMap.getStorage().store(save(subLevel));
        removeSubLevel(subLevel, SubLevelRemovalReason.UNLOADED);
    }

    /** Stores every loaded sub-level (they stay loaded). */
    public void saveAll() {
        for (SubLevel s : getAllSubLevels()) holdingChunkMap.getStorage().store(save((ServerSubLevel) s));
    }

    @Override
    protected void onRemoved(SubLevel subLevel, SubLevelRemovalReason reason) {
        physicsSystem.getPipeline().removeBody((ServerSubLevel) subLevel);
        if (reason == SubLevelRemovalReason.REMOVED) holdingChunkMap.getStorage().delete(subLevel.getUniqueId());
        BoundingBox3ic box = subLevel.getPlot().getBoundingBox();
        for (BlockPos pos : List.copyOf(level.getBlocks().keySet())) {
            if (box.contains(pos.getX(), pos.getY(), pos.getZ())) level.removeBlock(pos, false);
        }
    }

    /** Physics, then loads the stored sub-levels held by forced chunks. */
    public void tick() {
        List<ServerSubLevel> bodies = new ArrayList<>();
        for (SubLevel s : getAllSubLevels()) bodies.add((ServerSubLevel) s);
        physicsSystem.getPipeline().tick(bodies);
        for (long chunk : level.getForcedChunks()) {
            ChunkPos pos = new ChunkPos((int) chunk, (int) (chunk >> 32));
            SubLevelHoldingChunk holding = holdingChunkMap.getStorage().attemptLoadHoldingChunk(pos);
            if (holding == null) continue;
            for (SavedSubLevelPointer pointer : holding.getSubLevelPointers()) {
                SubLevelData data = holdingChunkMap.getStorage().attemptLoadSubLevel(pos, pointer);
                if (data != null && getSubLevel(data.uuid()) == null) load(data);
            }
        }
    }

    private SubLevelData save(ServerSubLevel subLevel) {
        BoundingBox3ic box = subLevel.getPlot().getBoundingBox();
        CompoundTag tag = new CompoundTag();
        if (subLevel.getName() != null) tag.putString("display_name", subLevel.getName());
        tag.putIntArray("plot_min", new int[]{box.minX(), box.minY(), box.minZ()});
        tag.putIntArray("plot_size", new int[]{box.maxX() - box.minX() + 1, box.maxY() - box.minY() + 1, box.maxZ() - box.minZ() + 1});
        ListTag blocks = new ListTag();
        for (Map.Entry<BlockPos, BlockState> e : level.getBlocks().entrySet()) {
            BlockPos p = e.getKey();
            if (!box.contains(p.getX(), p.getY(), p.getZ())) continue;
            CompoundTag block = new CompoundTag();
            ListTag pos = new ListTag();
            pos.add(IntTag.valueOf(p.getX() - box.minX()));
            pos.add(IntTag.valueOf(p.getY() - box.minY()));
            pos.add(IntTag.valueOf(p.getZ() - box.minZ()));
            block.put("pos", pos);
            block.put("state", NbtUtils.writeBlockState(e.getValue()));
            BlockEntity be = level.getBlockEntity(p);
            if (be != null) block.put("nbt", be.saveWithoutMetadata(level.registryAccess()));
            blocks.add(block);
        }
        tag.put("blocks", blocks);
        return new SubLevelData(subLevel.getUniqueId(), new Pose3d(subLevel.logicalPose()), tag);
    }

    /** Rebuilds a stored sub-level in a freshly allocated plot. */
    private ServerSubLevel load(SubLevelData data) {
        CompoundTag tag = data.fullTag();
        int[] size = tag.getIntArray("plot_size"), oldMin = tag.getIntArray("plot_min");
        BoundingBox3i plot = allocatePlot(size[0], size[1], size[2]);
        for (Tag t : tag.getList("blocks", Tag.TAG_COMPOUND)) {
            CompoundTag block = (CompoundTag) t;
            ListTag p = block.getList("pos", Tag.TAG_INT);
            BlockPos pos = new BlockPos(plot.minX + p.getInt(0), plot.minY + p.getInt(1), plot.minZ + p.getInt(2));
            level.setBlock(pos, NbtUtils.readBlockState(level.registryAccess().lookupOrThrow(Registries.BLOCK), block.getCompound("state")), 3);
            BlockEntity be = level.getBlockEntity(pos);
            if (be != null && block.contains("nbt")) be.loadWithComponents(block.getCompound("nbt"), level.registryAccess());
        }
        Pose3d pose = new Pose3d(data.pose());
        pose.rotationPoint().add(plot.minX - oldMin[0], plot.minY - oldMin[1], plot.minZ - oldMin[2]);
        return addSubLevel(data.uuid(), tag.contains("display_name") ? tag.getString("display_name") : null, pose, plot);
    }
}
