// Stand-in for Sable's PhysicsConstraintHandle (not the real library): a live constraint of the physics pipeline.
package dev.ryanhcode.sable.api.physics.constraint;

public interface PhysicsConstraintHandle {
    /** False once removed, or once one of its sub-levels was removed or unloaded. */
    boolean isValid();

    void remove();
}
