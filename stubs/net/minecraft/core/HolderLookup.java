// Stand-in for Minecraft's HolderLookup (not the real library): registry lookups; Provider gives one per registry.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T> {
    interface Provider {
        <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey);
    }

    interface RegistryLookup<T> extends HolderLookup<T> {
    }
}
