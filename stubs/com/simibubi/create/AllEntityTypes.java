// Stand-in for Create's entity types (not the real library): the contraption entity, which Sable tags sable:create_contraption.
package com.simibubi.create;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class AllEntityTypes {
    public static final TagKey<EntityType<?>> SABLE_CREATE_CONTRAPTION =
            TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("sable", "create_contraption"));
    /**
     * The tag is fixed in code here, whereas Minecraft loads entity tags from data packs.
     */
    public static final EntityType<Entity> CONTROLLED_CONTRAPTION = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("create", "contraption"), new EntityType<>(1, 1, Set.of(SABLE_CREATE_CONTRAPTION)));
}
