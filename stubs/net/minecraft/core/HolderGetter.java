// Stand-in for Minecraft's HolderGetter (not the real library): looks up registry values by key (no Holder wrapper).
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface HolderGetter<T> {
    Optional<T> get(ResourceKey<T> key);
}
