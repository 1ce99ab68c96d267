// Stand-in for Sable's SubLevelHoldingChunk (not the real library): the saved sub-levels that a chunk holds.
package dev.ryanhcode.sable.sublevel.storage.holding;

import java.util.List;

public record SubLevelHoldingChunk(List<SavedSubLevelPointer> pointers) {
    public List<SavedSubLevelPointer> getSubLevelPointers() { return pointers; }
}
