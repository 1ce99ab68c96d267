// Stand-in for Minecraft's PoseStack (not the real library): a stack of JOML transforms.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public final class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        this.stack.push(new Pose(new Matrix4f()));
    }

    public void pushPose() {
        this.stack.push(new Pose(new Matrix4f(this.last().pose())));
    }

    public void popPose() {
        if (this.stack.size() == 1) {
            throw new IllegalStateException("PoseStack underflow");
        }
        this.stack.pop();
    }

    public Pose last() {
        return this.stack.peek();
    }

    public void translate(double x, double y, double z) {
        this.last().pose().translate((float) x, (float) y, (float) z);
    }

    /**
     * Holds only the position matrix; Minecraft's Pose also carries a normal matrix.
     */
    public record Pose(Matrix4f pose) {
    }
}
