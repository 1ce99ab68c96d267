/*
 * Keeps three saved per-level sets of sub-level UUIDs (booted, ignored and safeguarded) along with
 * the toggles that flip them. Ignore and safeguard are plain set flips, but boot also drives
 * SubLevelLockData, locking the sub-level when it is booted and unlocking it when it is un-booted.
 * Each toggle marks the data dirty so the sets are written on the next save, and each set is saved
 * as an int-array list under a key of its own name. The level reference is reset on every
 * getOrCreate so the lock store it reaches belongs to the current level.
 */
package com.alsalor.sablecleanup.actions;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

public class SubLevelModerationFlags extends SavedData {

    public static final String ID = "sablecleanup_moderation";

    private final Set<UUID> booted = new HashSet<>();
    private final Set<UUID> ignored = new HashSet<>();
    private final Set<UUID> safeguarded = new HashSet<>();
    private ServerLevel level;

    private SubLevelModerationFlags(ServerLevel level) {
        this.level = level;
    }

    public static SubLevelModerationFlags getOrCreate(ServerLevel level) {
        var data = level.getDataStorage().computeIfAbsent(
                new Factory<>(
                        () -> new SubLevelModerationFlags(level),
                        (nbt, provider) -> load(level, nbt),
                        DataFixTypes.LEVEL),
                ID);
        // The stored instance may come from an earlier ServerLevel object; toggleBoot uses this
        // reference to reach the lock store.
        data.level = level;
        return data;
    }

    private static SubLevelModerationFlags load(ServerLevel level, CompoundTag tag) {
        SubLevelModerationFlags data = new SubLevelModerationFlags(level);
        // A missing list reads as empty, so any flag with no saved list starts with no ids.
        for (Tag t : tag.getList("booted", Tag.TAG_INT_ARRAY)) {
            data.booted.add(NbtUtils.loadUUID(t));
        }
        for (Tag t : tag.getList("ignored", Tag.TAG_INT_ARRAY)) {
            data.ignored.add(NbtUtils.loadUUID(t));
        }
        for (Tag t : tag.getList("safeguarded", Tag.TAG_INT_ARRAY)) {
            data.safeguarded.add(NbtUtils.loadUUID(t));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag bootedList = new ListTag();
        bootedList.addAll(booted.stream().map(NbtUtils::createUUID).toList());
        tag.put("booted", bootedList);
        ListTag ignoredList = new ListTag();
        ignoredList.addAll(ignored.stream().map(NbtUtils::createUUID).toList());
        tag.put("ignored", ignoredList);
        ListTag safeguardedList = new ListTag();
        safeguardedList.addAll(safeguarded.stream().map(NbtUtils::createUUID).toList());
        tag.put("safeguarded", safeguardedList);
        return tag;
    }

    public boolean isBooted(UUID subLevelId) {
        return booted.contains(subLevelId);
    }

    public boolean isIgnored(UUID subLevelId) {
        return ignored.contains(subLevelId);
    }

    // Booting a sub-level locks it in place; un-booting releases the lock.
    public boolean toggleBoot(SubLevel subLevel) {
        SubLevelLockData lockData = SubLevelLockData.getOrCreate(level);
        UUID id = subLevel.getUniqueId();
        // remove both tests and clears the flag. A lock is released only if isLocked sees a valid
        // handle, so a recorded lock without one stays recorded after un-booting.
        if (booted.remove(id)) {
            if (lockData.isLocked(id)) {
                lockData.toggle(id);
            }
            this.setDirty();
            return false;
        }
        booted.add(id);
        // A recorded lock whose handle is missing or invalid gets its constraint back here, so
        // the toggle below doesn't find it and remove it.
        lockData.applyLockIfNeeded(subLevel);
        // toggle adds a lock at the current pose. If toggle cannot find the sub-level in the
        // container, the boot flag is still recorded without a lock.
        if (!lockData.isLocked(id)) {
            lockData.toggle(id);
        }
        this.setDirty();
        return true;
    }

    public boolean toggleIgnore(UUID subLevelId) {
        // The result of remove doubles as the old state: an absent id makes remove return false,
        // so it is added and true is returned, meaning it is now ignored.
        boolean currentlyIgnored = ignored.remove(subLevelId);
        if (!currentlyIgnored) {
            ignored.add(subLevelId);
        }
        this.setDirty();
        return !currentlyIgnored;
    }

    public boolean isSafeguarded(UUID subLevelId) {
        return safeguarded.contains(subLevelId);
    }

    public boolean toggleSafeguard(UUID subLevelId) {
        // Same flip as toggleIgnore: true means the id is now safeguarded.
        boolean currentlyGuarded = safeguarded.remove(subLevelId);
        if (!currentlyGuarded) {
            safeguarded.add(subLevelId);
        }
        this.setDirty();
        return !currentlyGuarded;
    }

    public void clearFlags(UUID subLevelId) {
        // Non-short-circuit |= makes all three removals run; dirty is set only if any set held the
        // id. Any lock in SubLevelLockData is left as it is.
        boolean changed = booted.remove(subLevelId);
        changed |= ignored.remove(subLevelId);
        changed |= safeguarded.remove(subLevelId);
        if (changed) this.setDirty();
    }
}
