// Stand-in for Sable's FixedConstraintHandle (not the real library): handle of a fixed constraint.
package dev.ryanhcode.sable.api.physics.constraint;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import org.jetbrains.annotations.Nullable;

public class FixedConstraintHandle implements PhysicsConstraintHandle {
    @Nullable private final ServerSubLevel bodyA, bodyB;
    private boolean valid = true;

    public FixedConstraintHandle(@Nullable ServerSubLevel bodyA, @Nullable ServerSubLevel bodyB) {
        this.bodyA = bodyA;
        this.bodyB = bodyB;
    }

    public boolean involves(ServerSubLevel body) { return body == bodyA || body == bodyB; }

    @Override public boolean isValid() { return valid; }
    @Override public void remove() { valid = false; }
}
