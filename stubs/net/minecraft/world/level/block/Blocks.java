// Stand-in for Minecraft's Blocks (not the real library): a few vanilla blocks, registered under their ids.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Blocks {
    public static final Block AIR = register("air", new Block(0, Map.of()));
    public static final Block STONE = register("stone", new Block());
    public static final Block COBBLESTONE = register("cobblestone", new Block());
    public static final Block OAK_PLANKS = register("oak_planks", new Block(0.5, Map.of()));
    public static final Block OAK_LOG = register("oak_log", new Block(0.5, Map.of("axis", "y")));
    public static final Block GLASS = register("glass", new Block(0.5, Map.of()));
    public static final Block IRON_BLOCK = register("iron_block", new Block(8, Map.of()));
    /**
     * It has only the facing property, while Minecraft's furnace also has lit.
     */
    public static final Block FURNACE = register("furnace", new Block(2, Map.of("facing", "north")));

    public static Block register(String path, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(path), block);
    }
}
