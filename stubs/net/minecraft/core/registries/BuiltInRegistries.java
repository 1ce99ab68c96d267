// Stand-in for Minecraft's BuiltInRegistries (not the real library): the block, entity type and block entity type registries, filled on first use.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK, ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>(Registries.ENTITY_TYPE);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE);
    /** What a level's registryAccess() answers. */
    public static final RegistryAccess ACCESS = RegistryAccess.of(BLOCK, ENTITY_TYPE, BLOCK_ENTITY_TYPE);

    static {
        // The holders of the vanilla and mod entries register them in their static initialisers.
        for (String holder : new String[]{"net.minecraft.world.level.block.Blocks", "net.minecraft.world.entity.EntityType",
                "com.simibubi.create.AllBlocks", "com.simibubi.create.AllEntityTypes"}) {
            try {
                Class.forName(holder, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private BuiltInRegistries() {}
}
