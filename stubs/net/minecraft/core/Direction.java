// Stand-in for Minecraft's Direction (not the real library): the six block faces.
package net.minecraft.core;

public enum Direction {
    DOWN(0, 0), UP(0, 0), NORTH(0, -1), SOUTH(0, 1), WEST(-1, 0), EAST(1, 0);

    private final int stepX, stepZ;

    Direction(int stepX, int stepZ) {
        this.stepX = stepX;
        this.stepZ = stepZ;
    }

    public int getStepX() { return stepX; }
    public int getStepZ() { return stepZ; }
}
