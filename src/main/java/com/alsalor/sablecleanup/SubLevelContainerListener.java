package com.alsalor.sablecleanup;

import com.alsalor.sablecleanup.actions.SubLevelLockData;
import com.alsalor.sablecleanup.actions.SubLevelModerationFlags;
import com.alsalor.sablecleanup.lifetime.SubLevelCreatorData;
import com.alsalor.sablecleanup.lifetime.SubLevelLifetimeData;
import com.alsalor.sablecleanup.lifetime.SubLevelLocationData;
import com.alsalor.sablecleanup.unloaded.UnloadedSubLevelScanner;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelObserver;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

/** Guards booted sub-levels and keeps the per-level tracking data in sync with sub-level additions/removals. */
public final class SubLevelContainerListener {

	/** While a sub-level is booted, breaking any block inside it is cancelled on the server. */
	@SubscribeEvent
	public void onBlockBreak(BlockEvent.BreakEvent event) {
		// Client-side break events are skipped, because the moderation flags are read from the
		// server level's data.
		if (!(event.getLevel() instanceof ServerLevel level)) return;
		// A null result means the position isn't inside any sub-level, and then the break goes
		// ahead normally.
		SubLevel subLevel = Sable.HELPER.getContaining(level, event.getPos());
		if (subLevel == null) return;

		SubLevelModerationFlags flags = SubLevelModerationFlags.getOrCreate(level);
		if (flags.isBooted(subLevel.getUniqueId())) {
			event.setCanceled(true);
			// Cancellation applies whoever breaks the block; only a real server player is told
			// why.
			if (event.getPlayer() instanceof ServerPlayer player) {
				player.sendSystemMessage(Component.literal(
					"Can't break blocks here: this sub-level is booted (locked for moderation). Un-boot it first."));
			}
		}
	}

	/** Remembers the last player to right-click a block; the next added sub-level is credited to them. */
	@SubscribeEvent
	public void onPlayerRightClick(PlayerInteractEvent.RightClickBlock event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			// This is one static field shared by every level and player. A later right-click
			// overwrites it, and the next sub-level added in any level takes it.
			SubLevelCreatorData.pendingCreatorName = player.getName().getString();
		}
	}

	@SubscribeEvent
	public void onLevelLoad(LevelEvent.Load event) {
		if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;
		ServerSubLevelContainer container = SubLevelContainer.getContainer(serverLevel);
		// Levels without a Sable container get no tracking and no observer.
		if (container == null) return;

		SubLevelLifetimeData lifetimeData = SubLevelLifetimeData.getOrCreate(serverLevel);
		SubLevelLockData lockData = SubLevelLockData.getOrCreate(serverLevel);
		SubLevelModerationFlags moderationFlags = SubLevelModerationFlags.getOrCreate(serverLevel);
		SubLevelLocationData locationData = SubLevelLocationData.getOrCreate(serverLevel);
		SubLevelCreatorData creatorData = SubLevelCreatorData.getOrCreate(serverLevel);

		// Record every sub-level that is already loaded in this level.
		Set<UUID> realIds = new HashSet<>();
		for (SubLevel subLevel : container.getAllSubLevels()) {
			lifetimeData.getOrRecordCreatedAt(subLevel.getUniqueId());
			lockData.applyLockIfNeeded(subLevel);
			locationData.recordSeen(subLevel.getUniqueId(), SubLevelLocationData.posOf(subLevel), subLevel.getName());
			realIds.add(subLevel.getUniqueId());
		}

		// Also pick up sub-levels that are stored but not loaded. Only when the scan
		// succeeds are known ids that exist nowhere anymore forgotten.
		List<UnloadedSubLevelScanner.Found> scanResults = UnloadedSubLevelScanner.scan(container);
		if (scanResults != null) {
			for (UnloadedSubLevelScanner.Found found : scanResults) {
				// A loaded sub-level keeps the fresher position recorded above. One that is not
				// loaded takes the position and label found in storage, keeping its stats.
				if (container.getSubLevel(found.id()) == null) locationData.recordSeen(found.id(), found.pos(), found.label());
				lifetimeData.getOrRecordCreatedAt(found.id());
				realIds.add(found.id());
			}

			// Iterates a copy so forget() doesn't change the set being walked. Only location and
			// lifetime entries are pruned here.
			for (UUID staleId : Set.copyOf(locationData.getAllKnownIds())) {
				if (!realIds.contains(staleId)) {
					locationData.forget(staleId);
					lifetimeData.forget(staleId);
				}
			}
		}

		// The observer keeps the data objects fetched for this level, so all later updates go to
		// them.
		container.addObserver(new SubLevelObserver() {
			@Override
			public void onSubLevelAdded(SubLevel sl) {
				UUID id = sl.getUniqueId();
				lifetimeData.getOrRecordCreatedAt(id);
				lockData.applyLockIfNeeded(sl);
				locationData.recordSeen(id, SubLevelLocationData.posOf(sl), sl.getName());
				// The name is read and then cleared, so one right-click credits at most one
				// sub-level. Without a pending name, no creator is stored.
				String creator = SubLevelCreatorData.pendingCreatorName;
				SubLevelCreatorData.pendingCreatorName = null;
				if (creator != null) {
					creatorData.setCreator(id, creator);
				}
			}

			@Override
			public void onSubLevelRemoved(SubLevel sl, SubLevelRemovalReason reason) {
				// REMOVED means the sub-level is gone for good, so all its data is dropped.
				// Any other reason only unloads it; remember where it was last seen.
				if (reason == SubLevelRemovalReason.REMOVED) {
					lockData.removeLock(sl);
					moderationFlags.clearFlags(sl.getUniqueId());
					locationData.forget(sl.getUniqueId());
					lifetimeData.forget(sl.getUniqueId());
					creatorData.forget(sl.getUniqueId());
				} else {
					// On unload, lock, flags and creator entries are kept so they still apply when
					// the sub-level is added again.
					locationData.recordSeen(sl.getUniqueId(), SubLevelLocationData.posOf(sl), sl.getName());
				}
			}
		});
	}
}
