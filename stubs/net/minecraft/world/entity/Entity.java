// Stand-in for Minecraft's Entity (not the real library): a typed thing with a position and rotation in a level.
package net.minecraft.world.entity;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final EntityType<?> type;
    private Level level;
    private double x, y, z;
    private float yRot, xRot;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public AABB getBoundingBox() {
        double w = type.getWidth() / 2;
        return new AABB(x - w, y, z - w, x + w, y + type.getHeight(), z + w);
    }

    /** Moves the entity, to another level too. */
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        // Crossing levels moves this same object; in the game a non-player entity is re-created in
        // the target level and the old one removed.
        if (target != level) {
            level.removeEntity(this);
            level = target;
            target.addFreshEntity(this);
        }
        setPos(relative.contains(RelativeMovement.X) ? this.x + x : x,
                relative.contains(RelativeMovement.Y) ? this.y + y : y,
                relative.contains(RelativeMovement.Z) ? this.z + z : z);
        setYRot(relative.contains(RelativeMovement.Y_ROT) ? this.yRot + yRot : yRot);
        setXRot(relative.contains(RelativeMovement.X_ROT) ? this.xRot + xRot : xRot);
        return true;
    }
}
