// Stand-in for Minecraft's Position (not the real library): a double 3D point (Vec3 implements it).
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
