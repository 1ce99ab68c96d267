package com.alsalor.sablecleanup.actions;

import dev.ryanhcode.sable.api.SubLevelHelper;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Collection;

/**
 * Finds the other sub-levels physically joined to a sub-level (e.g. a propeller on a bearing of
 * its base), which removing it would orphan.
 */
final class SubLevelAttachmentCheck {

    private SubLevelAttachmentCheck() {
    }

    /**
     * Returns the sub-levels of {@code container} that Sable's connected chain of {@code subLevel}
     * reaches, the sub-level itself excluded; empty when nothing is attached.
     */
    static Collection<SubLevel> findAttached(SubLevelContainer container, SubLevel subLevel) {
        return SubLevelHelper.getConnectedChain(subLevel).stream()
                .filter(other -> other != subLevel && container.getSubLevel(other.getUniqueId()) != null)
                .toList();
    }
}
