// Stand-in for Minecraft's ColorResolver (not the real library): gives a tint colour at a column.
package net.minecraft.world.level;

@FunctionalInterface
public interface ColorResolver {
    int getColor(double x, double z);
}
