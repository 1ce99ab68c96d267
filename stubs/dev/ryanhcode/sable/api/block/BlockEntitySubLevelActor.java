// Stand-in for Sable's block-entity actor hook (not the real library): a block entity naming the sub-levels it holds on to.
package dev.ryanhcode.sable.api.block;

import java.util.Collection;
import java.util.UUID;

public interface BlockEntitySubLevelActor {
    /** Ids of the sub-levels joined to the one this block entity sits in (e.g. a bearing's propeller). */
    Collection<UUID> getConnectionDependencies();
}
