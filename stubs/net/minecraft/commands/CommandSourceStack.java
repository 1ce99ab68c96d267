// Stand-in for Minecraft's CommandSourceStack (not the real library): who runs a command, where, with which permission.
package net.minecraft.commands;

import java.util.function.Consumer;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    @Nullable private final ServerPlayer player;
    private final int permission;
    private final Consumer<Component> output;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, @Nullable ServerPlayer player, int permission,
                              Consumer<Component> output) {
        this.server = server;
        this.level = level;
        this.player = player;
        this.permission = permission;
        this.output = output;
    }

    public boolean hasPermission(int level) { return permission >= level; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public ServerLevel getLevel() { return level; }

    public CommandSourceStack withLevel(ServerLevel level) {
        return new CommandSourceStack(server, level, player, permission, output);
    }

    /**
     * The message goes straight to the output, unlike the game, which colours it red and drops it
     * for a silent source.
     */
    public void sendFailure(Component message) { output.accept(message); }
}
