// Stand-in for Minecraft's EntityType (not the real library): an entity kind with a size and tags.
package net.minecraft.world.entity;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class EntityType<T extends Entity> {
    public static final EntityType<Entity> PLAYER = register("player", new EntityType<>(0.6F, 1.8F, Set.of()));
    public static final EntityType<Entity> ITEM = register("item", new EntityType<>(0.25F, 0.25F, Set.of()));

    private final float width, height;
    private final Set<TagKey<EntityType<?>>> tags;

    public EntityType(float width, float height, Set<TagKey<EntityType<?>>> tags) {
        this.width = width;
        this.height = height;
        this.tags = tags;
    }

    private static EntityType<Entity> register(String path, EntityType<Entity> type) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(path), type);
    }

    /**
     * Tags here are only the set given at construction, while Minecraft takes tag membership from
     * the registry's loaded tags.
     */
    public boolean is(TagKey<EntityType<?>> tag) { return tags.contains(tag); }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
}
