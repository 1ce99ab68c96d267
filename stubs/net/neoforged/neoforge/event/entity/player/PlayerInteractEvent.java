// Stand-in for NeoForge's PlayerInteractEvent (not the real library): a player using something in the world.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends Event {
    private final Player player;
    private final BlockPos pos;

    protected PlayerInteractEvent(Player player, BlockPos pos) {
        this.player = player;
        this.pos = pos;
    }

    public Player getEntity() { return player; }

    /** Posted when a player right-clicks a block. */
    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        public RightClickBlock(Player player, BlockPos pos) { super(player, pos); }
    }
}
