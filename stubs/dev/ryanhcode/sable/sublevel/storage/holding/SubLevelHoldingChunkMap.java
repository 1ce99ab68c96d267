// Stand-in for Sable's SubLevelHoldingChunkMap (not the real library): gives access to the level's sub-level storage.
package dev.ryanhcode.sable.sublevel.storage.holding;

import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelStorage;

public class SubLevelHoldingChunkMap {
    private final SubLevelStorage storage;

    public SubLevelHoldingChunkMap(SubLevelStorage storage) { this.storage = storage; }

    public SubLevelStorage getStorage() { return storage; }
}
