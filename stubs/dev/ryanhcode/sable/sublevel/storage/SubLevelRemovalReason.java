// Stand-in for Sable's SubLevelRemovalReason (not the real library): why a sub-level left its container.
package dev.ryanhcode.sable.sublevel.storage;

public enum SubLevelRemovalReason { UNLOADED, REMOVED }
