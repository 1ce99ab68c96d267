// Stand-in for Minecraft's Block (not the real library): a block type with a mass, default properties and maybe a block entity.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final double mass;
    private final BlockState defaultState;

    public Block() { this(1.0, Map.of()); }

    /** mass: what the block adds to a sub-level's mass; defaults: its property names and default values. */
    public Block(double mass, Map<String, String> defaults) {
        this.mass = mass;
        this.defaultState = new BlockState(this, defaults);
    }

    public BlockState defaultBlockState() { return defaultState; }
    public double getMass() { return mass; }

    /** Blocks that carry a block entity return a fresh one here. */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
