// Stand-in for Sable's FixedConstraintConfiguration (not the real library): pins two bodies (or a body and the world) together.
package dev.ryanhcode.sable.api.physics.constraint;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public record FixedConstraintConfiguration(Vector3dc pos1, Vector3dc pos2, Quaterniondc orientation) {
    public FixedConstraintConfiguration {
        pos1 = new Vector3d(pos1);
        pos2 = new Vector3d(pos2);
        orientation = new Quaterniond(orientation);
    }
}
