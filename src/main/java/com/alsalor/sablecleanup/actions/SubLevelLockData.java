/*
 * Records which sub-levels in a level are locked and pins each locked one in place with a fixed
 * physics constraint. Only the map's keys are saved; constraint handles exist only at runtime, so
 * after a load every lock has a null handle until applyLockIfNeeded rebuilds it from the
 * sub-level's current pose. toggle adds or drops a lock together with its constraint and
 * removeLock drops both. isLocked counts only locks with a valid handle, while isLockRecorded
 * counts any recorded id.
 */
package com.alsalor.sablecleanup.actions;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.constraint.FixedConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.constraint.FixedConstraintHandle;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

public class SubLevelLockData extends SavedData {

    public static final String ID = "sablecleanup_locks";

    /**
     * Keyed by sub-level UUID; a value's handle is null until a constraint has been made for it.
     */
    private final Map<UUID, Lock> locks = new HashMap<>();
    private ServerLevel level;

    private SubLevelLockData(ServerLevel level) {
        this.level = level;
    }

    @SuppressWarnings("DataFlowIssue")
    public static SubLevelLockData getOrCreate(ServerLevel level) {
        var data = level.getDataStorage().computeIfAbsent(new Factory<>(
                        () -> new SubLevelLockData(level),
                        (nbt, lookup) -> load(level, nbt),
                        DataFixTypes.LEVEL),
                ID);
        // The stored instance may have been built for an earlier ServerLevel object, so the
        // reference is replaced to keep container lookups on the level just passed in.
        data.level = level;
        return data;
    }

    // Only the locked ids are persisted; constraint handles are recreated by applyLockIfNeeded.
    private static SubLevelLockData load(ServerLevel level, CompoundTag tag) {
        SubLevelLockData data = new SubLevelLockData(level);
        // Each UUID is saved as an int-array tag; a missing list reads as empty, giving no locks.
        for (Tag uuidTag : tag.getList("locked", Tag.TAG_INT_ARRAY)) {
            UUID uuid = NbtUtils.loadUUID(uuidTag);
            data.locks.put(uuid, new Lock(uuid, null));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        list.addAll(this.locks.keySet().stream().map(NbtUtils::createUUID).toList());
        tag.put("locked", list);
        return tag;
    }

    public boolean toggle(UUID subLevelId) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(this.level);
        // Returns false both when the sub-level is not in the container and when an existing lock
        // was removed.
        ServerSubLevel subLevel = (ServerSubLevel) container.getSubLevel(subLevelId);
        if (subLevel == null) {
            return false;
        }
        // An existing record means unlock: the entry is dropped from the map, then its constraint,
        // if any, is removed.
        Lock oldLock = this.locks.get(subLevelId);
        if (oldLock != null) {
            this.locks.remove(subLevelId);
            oldLock.remove();
            this.setDirty();
            return false;
        }
        // No record means lock: a new constraint is made at the current pose and true is returned.
        FixedConstraintHandle newHandle = addConstraint(container, subLevel);
        this.locks.put(subLevelId, new Lock(subLevelId, newHandle));
        this.setDirty();
        return true;
    }

    public boolean isLocked(UUID subLevelId) {
        Lock lock = this.locks.get(subLevelId);
        // A lock loaded from disk and not yet reapplied reports false here even though
        // isLockRecorded reports true.
        return lock != null && lock.handle != null && lock.handle.isValid();
    }

    public boolean isLockRecorded(UUID subLevelId) {
        return this.locks.containsKey(subLevelId);
    }

    public void applyLockIfNeeded(SubLevel subLevel) {
        Lock lock = this.locks.get(subLevel.getUniqueId());
        if (lock == null) return;
        // A valid handle is left alone, so repeat calls do not stack constraints. No setDirty is
        // needed because the set of keys, which is all that is saved, stays the same.
        if (lock.handle == null || !lock.handle.isValid()) {
            ServerSubLevelContainer container = SubLevelContainer.getContainer(this.level);
            FixedConstraintHandle newHandle = addConstraint(container, (ServerSubLevel) subLevel);
            this.locks.put(lock.subLevelId, new Lock(lock.subLevelId, newHandle));
        }
    }

    public void removeLock(SubLevel subLevel) {
        // Dirty is set only when a lock was actually recorded; its constraint is removed whether
        // or not it is still valid.
        Lock lock = this.locks.remove(subLevel.getUniqueId());
        if (lock != null) {
            lock.remove();
            this.setDirty();
        }
    }

    // Pins the sub-level in place at its current pose with a fixed constraint.
    private static FixedConstraintHandle addConstraint(ServerSubLevelContainer container, ServerSubLevel subLevel) {
        PhysicsPipeline pipeline = container.physicsSystem().getPipeline();
        // The constraint is configured from the sub-level's logical pose at this moment, so it
        // holds the sub-level where it is now, not where it was when first locked.
        return (FixedConstraintHandle) pipeline.addConstraint(null, subLevel, new FixedConstraintConfiguration(
                subLevel.logicalPose().position(),
                subLevel.logicalPose().rotationPoint(),
                subLevel.logicalPose().orientation()
        ));
    }

    /**
     * Pairs the locked id with its constraint handle, if any; remove does nothing when there is no
     * handle.
     */
    private record Lock(UUID subLevelId, @Nullable PhysicsConstraintHandle handle) {
        private void remove() {
            if (this.handle != null) {
                this.handle.remove();
            }
        }
    }
}
