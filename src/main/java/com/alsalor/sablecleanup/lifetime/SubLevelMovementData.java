/*
 * Saved data, kept per level, that tracks each sub-level's reference pose and the last time it
 * moved. getOrUpdateLastMovedAt compares the current pose with the stored pose and replaces both
 * the pose and the time only when the difference goes beyond the tolerances. Because the stored
 * pose changes only then, slow drift builds up against a fixed reference. For example, with steps
 * of 0.03 per call, the first step stays within 0.05 of the reference, and the second step, at
 * 0.06, records a move. Records are saved as one compound per UUID string.
 */
package com.alsalor.sablecleanup.lifetime;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class SubLevelMovementData extends SavedData {

    public static final String ID = "sablecleanup_movement";

    /**
     * Allowed change in each position component before a pose counts as moved.
     */
    private static final double POSITION_TOLERANCE = 0.05;
    /**
     * Half a degree, converted to radians for the pose tolerance check.
     */
    private static final double ANGLE_TOLERANCE    = Math.toRadians(0.5);

    /**
     * Mutable entry: its pose is updated in place with set, and its timestamp is reassigned,
     * whenever movement is detected.
     */
    private static final class Record {
        private final Pose3d pose;
        private long lastMovedAtMillis;

        private Record(Pose3d pose, long lastMovedAtMillis) {
            this.pose = pose;
            this.lastMovedAtMillis = lastMovedAtMillis;
        }
    }

    private final Map<UUID, Record> records = new HashMap<>();

    public static SubLevelMovementData getOrCreate(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new Factory<>(SubLevelMovementData::new, SubLevelMovementData::load, DataFixTypes.LEVEL),
                ID
        );
    }

    /** NBT deserialization */
    private static SubLevelMovementData load(CompoundTag tag, HolderLookup.Provider registries) {
        SubLevelMovementData data = new SubLevelMovementData();
        CompoundTag entries = tag.getCompound("records");
        for (String key : entries.getAllKeys()) {
            CompoundTag entry = entries.getCompound(key);
            // Only position, orientation and rotation point are saved, so the fourth vector of a
            // loaded pose is always (1, 1, 1).
            Pose3d pose = new Pose3d(
                    new Vector3d(entry.getDouble("px"), entry.getDouble("py"), entry.getDouble("pz")),
                    new Quaterniond(entry.getDouble("ox"), entry.getDouble("oy"), entry.getDouble("oz"), entry.getDouble("ow")),
                    new Vector3d(entry.getDouble("rx"), entry.getDouble("ry"), entry.getDouble("rz")),
                    new Vector3d(1, 1, 1)
            );
            // An entry without "lastMovedAt" loads with a time of 0.
            data.records.put(UUID.fromString(key), new Record(pose, entry.getLong("lastMovedAt")));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag entries = new CompoundTag();
        records.forEach((uuid, record) -> {
            CompoundTag entry = new CompoundTag();
            entry.putDouble("px", record.pose.position().x());
            entry.putDouble("py", record.pose.position().y());
            entry.putDouble("pz", record.pose.position().z());
            entry.putDouble("ox", record.pose.orientation().x());
            entry.putDouble("oy", record.pose.orientation().y());
            entry.putDouble("oz", record.pose.orientation().z());
            entry.putDouble("ow", record.pose.orientation().w());
            entry.putDouble("rx", record.pose.rotationPoint().x());
            entry.putDouble("ry", record.pose.rotationPoint().y());
            entry.putDouble("rz", record.pose.rotationPoint().z());
            entry.putLong("lastMovedAt", record.lastMovedAtMillis);
            entries.put(uuid.toString(), entry);
        });
        tag.put("records", entries);
        return tag;
    }

    /**
     * An id seen for the first time is stored with the current time. Later calls return the stored
     * time until the pose leaves the tolerance, and then they return and store now.
     */
    public long getOrUpdateLastMovedAt(UUID subLevelId, Pose3dc currentPose) {
        long now = System.currentTimeMillis();
        Record existing = records.get(subLevelId);
        if (existing == null) {
            records.put(subLevelId, new Record(new Pose3d(currentPose), now));
            setDirty();
            return now;
        }
        // Moved beyond tolerance since the stored pose
        if (!currentPose.withinTolerance(existing.pose, POSITION_TOLERANCE, ANGLE_TOLERANCE)) {
            existing.pose.set(currentPose);
            existing.lastMovedAtMillis = now;
            setDirty();
            return now;
        }
        return existing.lastMovedAtMillis;
    }

    // Return last moved, or now if nothing has been tracked yet
    public long getLastMovedAt(UUID subLevelId) {
        Record existing = records.get(subLevelId);
        return existing != null ? existing.lastMovedAtMillis : System.currentTimeMillis();
    }
}
