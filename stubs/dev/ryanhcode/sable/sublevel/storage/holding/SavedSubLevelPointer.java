// Stand-in for Sable's SavedSubLevelPointer (not the real library): the slot of a saved sub-level within its holding chunk.
package dev.ryanhcode.sable.sublevel.storage.holding;

public record SavedSubLevelPointer(int slot) {
}
