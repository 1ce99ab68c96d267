/*
 * Finds a sub-level by id and hands it to a callback. A live sub-level is passed at once.
 * Otherwise its chunk is looked up in the location index, forced loaded, and polled each server
 * tick until the sub-level appears or the wait runs out. Requests share the pending list: resolve
 * adds to it, and onServerTick works through it and removes entries, so nothing progresses unless
 * onServerTick is subscribed to the event bus. An optional hold keeps the chunk forced for a few
 * ticks after the sub-level is found.
 */
package com.alsalor.sablecleanup.unloaded;

import com.alsalor.sablecleanup.lifetime.SubLevelLocationData;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class UnloadedSubLevelLoader {

    public static final UnloadedSubLevelLoader INSTANCE = new UnloadedSubLevelLoader();

    /**
     * Counted only on ticks where the sub-level is still missing; at 20 ticks per second that is
     * about five seconds.
     */
    private static final int MAX_WAIT_TICKS = 100;

    /**
     * Entries are removed only by the iterator in onServerTick; release reads this list to decide
     * whether the chunk still has users.
     */
    private final List<Pending> pending = new ArrayList<>();

    private UnloadedSubLevelLoader() {
    }

    public void resolve(final ServerLevel level, final SubLevelContainer container,
                        final UUID subLevelId,
                        final Consumer<SubLevel> onLoaded, final Consumer<String> onFailure) {
        // A hold of 0 releases the chunk in the same tick the sub-level is found.
        resolve(level, container, subLevelId, 0, onLoaded, onFailure);
    }

    public void resolve(final ServerLevel level, final SubLevelContainer container,
                        final UUID subLevelId, final int postHoldTicks,
                        final Consumer<SubLevel> onLoaded, final Consumer<String> onFailure) {
        final SubLevel live = container.getSubLevel(subLevelId);
        // Already loaded: onLoaded runs synchronously inside resolve, and no chunk is forced or
        // queued.
        if (live != null) {
            onLoaded.accept(live);
            return;
        }

        final SubLevelLocationData.Location indexed = SubLevelLocationData.getOrCreate(level)
            .get(subLevelId)
            .orElse(null);
        // Without an indexed location there is no chunk to force, so the failure callback runs
        // synchronously and nothing is queued.
        if (indexed == null) {
            onFailure.accept("it isn't a known sub-level in this dimension.");
            return;
        }

        final ChunkPos chunkPos = indexed.chunkPos();
        // Every removal path in onServerTick releases this chunk, so each forced request is
        // released exactly once. A chunk that was already forced isn't this request's to unforce.
        final Pending request = new Pending(level, subLevelId, chunkPos, MAX_WAIT_TICKS, postHoldTicks, onLoaded, onFailure);
        // setChunkForced reports whether the forced state changed, so false means another source
        // already had this chunk forced.
        request.forcedHere = level.setChunkForced(chunkPos.x, chunkPos.z, true);
        pending.add(request);
    }

    @SubscribeEvent
    public void onServerTick(final ServerTickEvent.Post event) {
        if (pending.isEmpty()) {
            return;
        }

        final Iterator<Pending> iterator = pending.iterator();
        while (iterator.hasNext()) {
            final Pending request = iterator.next();

            // Hold phase: onLoaded has already run, so only the hold countdown remains. With a
            // hold of 3, the request is released on the third tick after the one where it was
            // found.
            if (request.callbackFired) {
                if (--request.postHoldTicksRemaining <= 0) {
                    release(request);
                    iterator.remove();
                }
                continue;
            }

            final SubLevelContainer container = SubLevelContainer.getContainer(request.level);
            // A missing container is treated like a sub-level that has not loaded yet.
            final SubLevel subLevel = container != null ? container.getSubLevel(request.subLevelId) : null;
            if (subLevel != null) {
                request.callbackFired = true;
                request.onLoaded.accept(subLevel);

                // A positive hold leaves the request in the list with callbackFired set, so later
                // ticks take the hold branch above.
                if (request.postHoldTicksRemaining <= 0) {
                    release(request);
                    iterator.remove();
                }
                continue;
            }

            if (--request.waitTicksRemaining <= 0) {
                release(request);
                iterator.remove();
                // The request is released and removed before the failure callback runs.
                request.onFailure.accept("it didn't load in time.");
            }
        }
    }

    // Only the request that forced the chunk unforces it, and only once no other request waits on
    // it; until then the next such request takes the chunk over.
    private void release(final Pending request) {
        if (!request.forcedHere) {
            return;
        }
        // Other requests on the same chunk got false from setChunkForced. One of them inherits
        // ownership, so the chunk is unforced when the last one is released.
        for (final Pending other : pending) {
            if (other != request && other.level == request.level && other.chunkPos.equals(request.chunkPos)) {
                other.forcedHere = true;
                return;
            }
        }
        request.level.setChunkForced(request.chunkPos.x, request.chunkPos.z, false);
    }

    /**
     * Mutable per-request state. Each request first counts down the wait, then counts down the
     * hold once callbackFired is set.
     */
    private static final class Pending {
        private final ServerLevel level;
        private final UUID subLevelId;
        private final ChunkPos chunkPos;
        private final Consumer<SubLevel> onLoaded;
        private final Consumer<String> onFailure;
        private int waitTicksRemaining;
        private int postHoldTicksRemaining;
        private boolean callbackFired;
        /**
         * Set in resolve, and it may later be handed over to this request by release when another
         * request on the same chunk finishes.
         */
        private boolean forcedHere;

        private Pending(final ServerLevel level, final UUID subLevelId, final ChunkPos chunkPos,
                        final int waitTicks, final int postHoldTicks,
                        final Consumer<SubLevel> onLoaded, final Consumer<String> onFailure) {
            this.level = level;
            this.subLevelId = subLevelId;
            this.chunkPos = chunkPos;
            this.waitTicksRemaining = waitTicks;
            this.postHoldTicksRemaining = postHoldTicks;
            this.callbackFired = false;
            this.onLoaded = onLoaded;
            this.onFailure = onFailure;
        }
    }
}
