// Stand-in for NeoForge's PlayerInteractEvent (not the real library): a player using something in the world.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends Event {
    private final Player player;

    protected PlayerInteractEvent(Player player) {
        this.player = player;
    }

    public Player getEntity() { return player; }

    /** Posted when a player right-clicks a block. */
    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        public RightClickBlock(Player player) { super(player); }
    }
}
