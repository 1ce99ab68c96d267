// Stand-in for Sable's Pose3dc (not the real library): read view of a rigid pose (plot point rotationPoint sits at position).
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public interface Pose3dc {
    Vector3dc position();
    Quaterniondc orientation();
    Vector3dc rotationPoint();
    Vector3dc scale();

    /** orientation * ((p - rotationPoint) * scale) + position: plot space to world space. */
    default Vec3 transformPosition(Vec3 p) {
        Vector3d v = new Vector3d(p.x, p.y, p.z).sub(rotationPoint()).mul(scale());
        orientation().transform(v).add(position());
        return new Vec3(v.x, v.y, v.z);
    }

    /** Positions and rotation points within `distance`, orientations within `angle` radians. */
    default boolean withinTolerance(Pose3dc other, double distance, double angle) {
        double dot = Math.min(1.0, Math.abs(orientation().dot(other.orientation())));
        return position().distance(other.position()) <= distance
                && rotationPoint().distance(other.rotationPoint()) <= distance
                && 2 * Math.acos(dot) <= angle;
    }
}
