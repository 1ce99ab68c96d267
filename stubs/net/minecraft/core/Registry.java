// Stand-in for Minecraft's Registry (not the real library): id <-> value map of one registry.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public interface Registry<T> extends HolderLookup.RegistryLookup<T>, Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** The value, or the registry's default value (null when it has none) for an unknown id. */
    @Nullable
    T get(@Nullable ResourceLocation id);

    @Nullable
    ResourceLocation getKey(T value);

    boolean containsKey(ResourceLocation id);

    @Override
    default Optional<T> get(ResourceKey<T> key) {
        return containsKey(key.location()) ? Optional.ofNullable(get(key.location())) : Optional.empty();
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(id, value);
        return value;
    }
}
