// Stand-in for Mojang's brigadier CommandDispatcher (not the real library): registers literal commands and runs them.
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;

public class CommandDispatcher<S> {
    private final Map<String, LiteralCommandNode<S>> commands = new LinkedHashMap<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        commands.put(node.getLiteral(), node);
        return node;
    }

    /**
     * Runs the command named by the input's first word for the source. Unknown words, words the
     * source may not use (the requirement fails), extra arguments and nodes without a command all
     * throw CommandSyntaxException, as with the real parser.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split("\\s+");
        LiteralCommandNode<S> node = commands.get(words[0]);
        if (node == null || !node.canUse(source)) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error");
        }
        if (words.length > 1) throw new CommandSyntaxException("Incorrect argument for command");
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command, see below for error");
        return node.getCommand().run(new CommandContext<>(source));
    }
}
