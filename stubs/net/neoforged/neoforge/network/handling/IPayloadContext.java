// Stand-in for NeoForge's IPayloadContext (not the real library): the receiving side of one payload.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The server player who sent it (server side) or the local player (client side). */
    Player player();

    /** Runs the work on the game thread; the stand-in is single-threaded, so it runs at once. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
