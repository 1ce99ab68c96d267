// Stand-in for Minecraft's HangingEntity (not the real library): an entity fixed to a block face, such as an item frame.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class HangingEntity extends Entity {
    public HangingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }
}
