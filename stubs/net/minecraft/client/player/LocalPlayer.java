// Stand-in for Minecraft's LocalPlayer (not the real library): the client's player, linked to its server player by the connection.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final Connection connection;
    /** The client chat: messages shown to this player by client code. */
    public final List<Component> systemMessages = new ArrayList<>();

    public LocalPlayer(ClientLevel level, String name, Connection connection) {
        super(level, name);
        this.connection = connection;
        connection.clientPlayer = this;
    }

    public void sendSystemMessage(Component message) {
        this.systemMessages.add(message);
    }
}
