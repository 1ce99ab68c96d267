// Stand-in for Sable's SubLevelData (not the real library): a saved sub-level: id, pose and its full tag (display_name, plot, blocks).
package dev.ryanhcode.sable.sublevel.storage.serialization;

import dev.ryanhcode.sable.companion.math.Pose3d;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public record SubLevelData(UUID uuid, Pose3d pose, CompoundTag fullTag) {
}
