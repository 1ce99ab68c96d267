// Stand-in for Minecraft's Connection (not the real library): links one player's server side and client side.
package net.minecraft.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class Connection {
    public final ServerPlayer serverPlayer;
    /** The client's player (LocalPlayer), or null while no client is attached. */
    public Player clientPlayer;

    public Connection(ServerPlayer serverPlayer) { this.serverPlayer = serverPlayer; }
}
