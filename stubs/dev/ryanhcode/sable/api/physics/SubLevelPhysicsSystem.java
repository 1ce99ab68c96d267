// Stand-in for Sable's physics system (not the real library): owns the level's physics pipeline.
package dev.ryanhcode.sable.api.physics;

public class SubLevelPhysicsSystem {
    private final PhysicsPipeline pipeline = new PhysicsPipeline();

    public PhysicsPipeline getPipeline() { return pipeline; }
}
