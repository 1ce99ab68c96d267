// Stand-in for Minecraft's DataFixTypes (not the real library): data kinds; the stand-in applies no upgrades.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
