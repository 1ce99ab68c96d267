// Stand-in for Sable's SubLevelStorage (not the real library): saved sub-levels in region files of the level's sub-level folder.
package dev.ryanhcode.sable.sublevel.storage.serialization;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.storage.holding.SavedSubLevelPointer;
import dev.ryanhcode.sable.sublevel.storage.holding.SubLevelHoldingChunk;
import dev.ryanhcode.sable.sublevel.storage.region.SubLevelRegionFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.ChunkPos;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public class SubLevelStorage {
    private static final Pattern REGION = Pattern.compile("r\\.(-?\\d+)\\.(-?\\d+)\\.slvlr");
    private final Path folder;
    private final Map<Long, SubLevelRegionFile> regions = new HashMap<>();

    public SubLevelStorage(Path folder) { this.folder = folder; }

    public Path getFolder() { return folder; }

    private SubLevelRegionFile region(int rx, int rz) {
        return regions.computeIfAbsent(ChunkPos.asLong(rx, rz), k -> new SubLevelRegionFile(folder, rx, rz));
    }

    private SubLevelRegionFile region(ChunkPos pos) {
        return region(Math.floorDiv(pos.x, SubLevelRegionFile.SIDE_LENGTH), Math.floorDiv(pos.z, SubLevelRegionFile.SIDE_LENGTH));
    }

    @Nullable
    public SubLevelHoldingChunk attemptLoadHoldingChunk(ChunkPos pos) {
        ListTag entries = region(pos).entries(pos, false);
        if (entries.isEmpty()) return null;
        List<SavedSubLevelPointer> pointers = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) pointers.add(new SavedSubLevelPointer(i));
        return new SubLevelHoldingChunk(pointers);
    }

    @Nullable
    public SubLevelData attemptLoadSubLevel(ChunkPos pos, SavedSubLevelPointer pointer) {
        ListTag entries = region(pos).entries(pos, false);
        if (pointer.slot() < 0 || pointer.slot() >= entries.size()) return null;
        CompoundTag entry = entries.getCompound(pointer.slot());
        if (!entry.hasUUID("uuid")) return null;
        CompoundTag pose = entry.getCompound("pose");
        return new SubLevelData(entry.getUUID("uuid"), new Pose3d(vector(pose, "position"), quaternion(pose.getList("orientation", Tag.TAG_DOUBLE)),
                vector(pose, "rotation_point"), vector(pose, "scale")), entry.getCompound("data"));
    }

    /** Saves the sub-level in the chunk that holds its position, replacing any older copy. */
    public void store(SubLevelData data) {
        delete(data.uuid());
        Vector3d p = data.pose().position();
        ChunkPos pos = new ChunkPos(BlockPos.containing(p.x, p.y, p.z));
        CompoundTag pose = new CompoundTag();
        pose.put("position", doubles(p.x, p.y, p.z));
        Quaterniond q = data.pose().orientation();
        pose.put("orientation", doubles(q.x, q.y, q.z, q.w));
        Vector3d r = data.pose().rotationPoint(), s = data.pose().scale();
        pose.put("rotation_point", doubles(r.x, r.y, r.z));
        pose.put("scale", doubles(s.x, s.y, s.z));
        CompoundTag entry = new CompoundTag();
        entry.putUUID("uuid", data.uuid());
        entry.put("pose", pose);
        entry.put("data", data.fullTag());
        SubLevelRegionFile region = region(pos);
        region.entries(pos, true).add(entry);
        region.save();
    }

    /** Drops every saved copy of the sub-level. */
    public void delete(UUID id) {
        if (Files.isDirectory(folder)) {
            try (Stream<Path> files = Files.list(folder)) {
                for (Path file : files.toList()) {
                    Matcher m = REGION.matcher(file.getFileName().toString());
                    if (m.matches()) region(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (SubLevelRegionFile region : regions.values()) {
            boolean changed = false;
            for (String key : region.chunks().getAllKeys()) {
                changed |= region.chunks().getList(key, Tag.TAG_COMPOUND).removeIf(t -> id.equals(((CompoundTag) t).getUUID("uuid")));
            }
            if (changed) region.save();
        }
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.valueOf(v));
        return list;
    }

    private static Vector3d vector(CompoundTag tag, String key) {
        ListTag l = tag.getList(key, Tag.TAG_DOUBLE);
        return l.size() == 3 ? new Vector3d(l.getDouble(0), l.getDouble(1), l.getDouble(2)) : new Vector3d(key.equals("scale") ? 1 : 0);
    }

    private static Quaterniond quaternion(ListTag l) {
        return l.size() == 4 ? new Quaterniond(l.getDouble(0), l.getDouble(1), l.getDouble(2), l.getDouble(3)) : new Quaterniond();
    }
}
