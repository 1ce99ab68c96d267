// Stand-in for NeoForge's PacketDistributor (not the real library): sends payloads between the linked client and server.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    /** From the client's player to its server player. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.player == null) throw new IllegalStateException("Not connected to a server");
        Connection connection = minecraft.player.connection;
        NetworkRegistry.send(true, payload, connection.serverPlayer);
        for (CustomPacketPayload p : payloads) NetworkRegistry.send(true, p, connection.serverPlayer);
    }

    /** To the player's client; encoded even when no client is attached, then dropped. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Connection connection = player.connection;
        NetworkRegistry.send(false, payload, connection == null ? null : connection.clientPlayer);
        for (CustomPacketPayload p : payloads) NetworkRegistry.send(false, p, connection == null ? null : connection.clientPlayer);
    }
}
