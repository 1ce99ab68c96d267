// Stand-in for Minecraft's Commands (not the real library): the server's command dispatcher and runner.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import net.minecraft.network.chat.Component;

import org.slf4j.Logger;

public class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;
    private static final Logger LOGGER = LogUtils.getLogger();

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs a command line (leading '/' optional); failures go to the source as a failure message. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", line, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
        return 0;
    }
}
