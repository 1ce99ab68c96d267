// Stand-in for Sable's PhysicsPipeline (not the real library): constraints and poses of a level's bodies; unpinned bodies drift by their velocity each tick.
package dev.ryanhcode.sable.api.physics;

import dev.ryanhcode.sable.api.physics.constraint.FixedConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.constraint.FixedConstraintHandle;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniondc;
import org.joml.Vector3dc;

public class PhysicsPipeline {
    private final List<FixedConstraintHandle> constraints = new ArrayList<>();

    /** A null side is the world. */
    public PhysicsConstraintHandle addConstraint(@Nullable ServerSubLevel a, @Nullable ServerSubLevel b, FixedConstraintConfiguration config) {
        FixedConstraintHandle handle = new FixedConstraintHandle(a, b);
        constraints.add(handle);
        return handle;
    }

    public void teleport(ServerSubLevel body, Vector3dc position, Quaterniondc orientation) {
        body.logicalPose().position().set(position);
        body.logicalPose().orientation().set(orientation);
    }

    public void resetVelocity(ServerSubLevel body) { body.getVelocity().zero(); }

    /** Whether a valid constraint holds the body. */
    public boolean isConstrained(ServerSubLevel body) {
        constraints.removeIf(c -> !c.isValid());
        return constraints.stream().anyMatch(c -> c.involves(body));
    }

    /** The body left the world: its constraints end. */
    public void removeBody(ServerSubLevel body) {
        constraints.stream().filter(c -> c.involves(body)).forEach(FixedConstraintHandle::remove);
    }

    public void tick(List<ServerSubLevel> bodies) {
        for (ServerSubLevel body : bodies) {
            if (!isConstrained(body)) body.logicalPose().position().fma(1 / 20.0, body.getVelocity());
        }
    }
}
