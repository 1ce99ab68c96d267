// Stand-in for Minecraft's BlockState (not the real library): a block with named property values.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;
    private final Map<String, String> properties;

    public BlockState(Block block, Map<String, String> properties) {
        this.block = block;
        this.properties = Map.copyOf(properties);
    }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean isAir() { return block == Blocks.AIR; }
    /**
     * This is always empty, while Minecraft gives water for waterlogged states.
     */
    public FluidState getFluidState() { return FluidState.EMPTY; }
    public Map<String, String> getValues() { return new TreeMap<>(properties); }

    /** A property the block doesn't have is ignored, as only the block's own properties exist. */
    public BlockState setValue(String property, String value) {
        // An unknown property returns this unchanged, while Minecraft throws
        // IllegalArgumentException.
        if (!properties.containsKey(property)) return this;
        Map<String, String> copy = new TreeMap<>(properties);
        copy.put(property, value);
        return new BlockState(block, copy);
    }

    /** Turns "facing" and swaps the x/z "axis" for quarter turns. */
    public BlockState rotate(Rotation rotation) {
        BlockState out = this;
        if (properties.containsKey("facing")) out = out.setValue("facing", rotation.rotate(properties.get("facing")));
        String axis = properties.get("axis");
        if (axis != null && !axis.equals("y") && rotation.ordinal() % 2 == 1) out = out.setValue("axis", axis.equals("x") ? "z" : "x");
        return out;
    }

    @Override public boolean equals(Object o) { return o instanceof BlockState s && s.block == block && s.properties.equals(properties); }
    @Override public int hashCode() { return block.hashCode() * 31 + properties.hashCode(); }
    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(block) + "}" + (properties.isEmpty() ? "" : getValues()); }
}
