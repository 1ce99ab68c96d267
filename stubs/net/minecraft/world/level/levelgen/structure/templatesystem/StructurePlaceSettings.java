// Stand-in for Minecraft's StructurePlaceSettings (not the real library): default placement (no rotation, mirror or pivot).
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructurePlaceSettings {
}
