// Stand-in for Create's block registrations (not the real library): the Create blocks (and their block entity types) a test world uses.
package com.simibubi.create;

import com.simibubi.create.content.contraptions.bearing.MechanicalBearingBlockEntity;
import com.simibubi.create.content.decoration.copycat.CopycatBlockEntity;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class AllBlocks {
    /**
     * Create keeps its block entity types in AllBlockEntityTypes and exposes blocks as Registrate
     * entries; here both are plain registered objects in this one class.
     */
    public static final BlockEntityType<MechanicalBearingBlockEntity> MECHANICAL_BEARING_ENTITY =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id("mechanical_bearing"), new BlockEntityType<>(MechanicalBearingBlockEntity::new));
    public static final BlockEntityType<CopycatBlockEntity> COPYCAT =
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id("copycat"), new BlockEntityType<>(CopycatBlockEntity::new));
    public static final Block MECHANICAL_BEARING = block("mechanical_bearing", MECHANICAL_BEARING_ENTITY, Map.of("facing", "up"));
    public static final Block COPYCAT_PANEL = block("copycat_panel", COPYCAT, Map.of("facing", "north"));

    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath("create", path); }

    private static Block block(String path, BlockEntityType<?> type, Map<String, String> defaults) {
        return Registry.register(BuiltInRegistries.BLOCK, id(path), new Block(1, defaults) {
            @Override
            public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return type.create(pos, state); }
        });
    }
}
