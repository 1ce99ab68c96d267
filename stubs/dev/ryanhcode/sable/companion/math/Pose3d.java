// Stand-in for Sable's Pose3d (not the real library): a mutable rigid pose with scale.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class Pose3d implements Pose3dc {
    private final Vector3d position, rotationPoint, scale;
    private final Quaterniond orientation;

    public Pose3d(Vector3d position, Quaterniond orientation, Vector3d rotationPoint, Vector3d scale) {
        this.position = position;
        this.orientation = orientation;
        this.rotationPoint = rotationPoint;
        this.scale = scale;
    }

    public Pose3d(Pose3dc other) {
        this(new Vector3d(other.position()), new Quaterniond(other.orientation()), new Vector3d(other.rotationPoint()), new Vector3d(other.scale()));
    }

    public Pose3d set(Pose3dc other) {
        position.set(other.position());
        orientation.set(other.orientation());
        rotationPoint.set(other.rotationPoint());
        scale.set(other.scale());
        return this;
    }

    @Override public Vector3d position() { return position; }
    @Override public Quaterniond orientation() { return orientation; }
    @Override public Vector3d rotationPoint() { return rotationPoint; }
    @Override public Vector3d scale() { return scale; }

    @Override public String toString() { return "Pose3d[" + position + ", " + orientation + ", " + rotationPoint + "]"; }
}
