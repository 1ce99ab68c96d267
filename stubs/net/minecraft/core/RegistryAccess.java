// Stand-in for Minecraft's RegistryAccess (not the real library): the set of registries a level/game knows.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;

/**
 * Looks registries up by key; a repeated key keeps the last, and an unknown one throws.
 */
public interface RegistryAccess extends HolderLookup.Provider {
    static RegistryAccess of(Registry<?>... registries) {
        Map<ResourceKey<?>, Registry<?>> byKey = new HashMap<>();
        for (Registry<?> r : registries) byKey.put(r.key(), r);
        return new RegistryAccess() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
                Registry<?> r = byKey.get(key);
                if (r == null) throw new IllegalStateException("Missing registry: " + key);
                return (HolderLookup.RegistryLookup<T>) r;
            }
        };
    }
}
