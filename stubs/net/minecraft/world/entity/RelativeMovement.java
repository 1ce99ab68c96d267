// Stand-in for Minecraft's RelativeMovement (not the real library): which teleport coordinates are relative.
package net.minecraft.world.entity;

public enum RelativeMovement { X, Y, Z, Y_ROT, X_ROT }
