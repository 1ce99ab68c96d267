// Stand-in for Minecraft's MappedRegistry/DefaultedMappedRegistry (not the real library): a registry kept in maps.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    @Nullable private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this(key, null); }

    /** With a default id, {@link #get(ResourceLocation)} answers the default value for unknown ids. */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, @Nullable ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /**
     * Unlike Minecraft's MappedRegistry, this stub never freezes and checks only for duplicate
     * ids; registering one value under a second id replaces its entry in byValue, so getKey then
     * answers the newer id.
     */
    public T register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key);
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public T get(@Nullable ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultId;
    }

    @Override public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    @Override public Iterator<T> iterator() { return byId.values().iterator(); }
    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
