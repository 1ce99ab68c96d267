// Stand-in for Minecraft's FluidState (not the real library): the stand-in world has no fluids.
package net.minecraft.world.level.material;

public class FluidState {
    public static final FluidState EMPTY = new FluidState();
}
