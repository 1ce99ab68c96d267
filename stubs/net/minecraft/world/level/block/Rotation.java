// Stand-in for Minecraft's Rotation (not the real library): quarter turns about Y, clockwise seen from above.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    private static final String[] NAMES = {"north", "east", "south", "west"};

    public Direction rotate(Direction direction) {
        Direction[] order = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
        for (int i = 0; i < 4; i++) {
            if (order[i] == direction) return order[(i + ordinal()) % 4];
        }
        return direction;
    }

    /** Rotates a horizontal direction name ("north", ...); other names come back unchanged. */
    public String rotate(String directionName) {
        for (int i = 0; i < 4; i++) {
            if (NAMES[i].equals(directionName)) return NAMES[(i + ordinal()) % 4];
        }
        return directionName;
    }
}
