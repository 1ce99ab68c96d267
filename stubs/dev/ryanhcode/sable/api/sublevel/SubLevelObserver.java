// Stand-in for Sable's SubLevelObserver (not the real library): told of sub-levels added to and removed from a container.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

public interface SubLevelObserver {
    default void onSubLevelAdded(SubLevel subLevel) {}

    default void onSubLevelRemoved(SubLevel subLevel, SubLevelRemovalReason reason) {}
}
