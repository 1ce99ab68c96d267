// Stand-in for Minecraft's ServerPlayer (not the real library): a connected player with a permission level and a chat log.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final int permissionLevel;
    /** Null when no client is attached. */
    public Connection connection;
    /** The chat: every system message sent to this player. */
    public final List<Component> systemMessages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, int permissionLevel) {
        super(level, name);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public boolean hasPermissions(int level) { return permissionLevel >= level; }
    public void sendSystemMessage(Component message) { systemMessages.add(message); }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, serverLevel(), this, permissionLevel, this::sendSystemMessage);
    }

    /** Breaks a block as this player would: BlockEvent.BreakEvent first; false when it was cancelled. */
    public boolean destroyBlock(BlockPos pos) {
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level(), pos, this)).isCanceled()) return false;
        return level().removeBlock(pos, false);
    }

    /** Right-clicks a block: posts PlayerInteractEvent.RightClickBlock. */
    public void useItemOn(BlockPos pos) {
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(this));
    }
}
