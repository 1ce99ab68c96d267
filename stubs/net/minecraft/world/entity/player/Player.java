// Stand-in for Minecraft's Player (not the real library): a named entity with an inventory.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends Entity {
    private final String name;
    private final Inventory inventory = new Inventory();

    public Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    public Component getName() { return Component.literal(name); }
    public Inventory getInventory() { return inventory; }

    /** Throws the stack into the level at the player's feet. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        ItemEntity entity = new ItemEntity(level(), getX(), getY(), getZ());
        level().addFreshEntity(entity);
        return entity;
    }
}
