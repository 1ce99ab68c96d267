// Stand-in for Minecraft's LevelLightEngine (not the real library): everything is fully lit.
package net.minecraft.world.level.lighting;

public class LevelLightEngine {
}
