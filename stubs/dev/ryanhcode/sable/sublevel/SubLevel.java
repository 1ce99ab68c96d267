// Stand-in for Sable's SubLevel (not the real library): a physics body whose blocks live in a plot of its level.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.UUID;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public abstract class SubLevel {
    private final UUID id;
    @Nullable private String name;
    private final LevelPlot plot;
    private final Pose3d pose;

    protected SubLevel(UUID id, @Nullable String name, LevelPlot plot, Pose3d pose) {
        this.id = id;
        this.name = name;
        this.plot = plot;
        this.pose = pose;
    }

    public abstract Level getLevel();

    public UUID getUniqueId() { return id; }
    @Nullable public String getName() { return name; }
    public void setName(@Nullable String name) { this.name = name; }
    public LevelPlot getPlot() { return plot; }
    /** The live pose (mutable). */
    public Pose3d logicalPose() { return pose; }

    @Override public String toString() { return getClass().getSimpleName() + "[" + id + ", " + name + "]"; }
}
