// Stand-in for Sable's ServerSubLevel (not the real library): a sub-level of a server level, with mass and velocity.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3d;

public class ServerSubLevel extends SubLevel {
    private final ServerLevel level;
    private final MassTracker massTracker = new MassTracker();
    /** Blocks per second; the physics tick moves unpinned bodies by it. */
    private final Vector3d velocity = new Vector3d();

    public ServerSubLevel(ServerLevel level, UUID id, String name, LevelPlot plot, Pose3d pose) {
        super(id, name, plot, pose);
        this.level = level;
    }

    @Override public ServerLevel getLevel() { return level; }
    public MassTracker getMassTracker() { return massTracker; }
    public Vector3d getVelocity() { return velocity; }

    public class MassTracker {
        /** Sum of the masses of the plot's blocks (air weighs nothing). */
        public double getMass() {
            BoundingBox3ic box = getPlot().getBoundingBox();
            double mass = 0;
            for (Map.Entry<BlockPos, BlockState> e : level.getBlocks().entrySet()) {
                BlockPos p = e.getKey();
                if (box.contains(p.getX(), p.getY(), p.getZ())) mass += e.getValue().getBlock().getMass();
            }
            return mass;
        }
    }
}
