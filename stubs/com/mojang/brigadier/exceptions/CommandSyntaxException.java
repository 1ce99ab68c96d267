// Stand-in for Mojang's brigadier CommandSyntaxException (not the real library): a command that can't run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message, null, false, false);
    }
}
