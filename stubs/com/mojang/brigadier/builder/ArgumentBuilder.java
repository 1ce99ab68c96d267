// Stand-in for Mojang's brigadier ArgumentBuilder (not the real library): requirement and command of a node.
package com.mojang.brigadier.builder;

import java.util.function.Predicate;

import com.mojang.brigadier.Command;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    protected Predicate<S> requirement = s -> true;
    protected Command<S> command;

    protected abstract T getThis();

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }
}
