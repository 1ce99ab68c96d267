// Stand-in for Mojang's brigadier CommandContext (not the real library): the source of one run.
package com.mojang.brigadier.context;

public class CommandContext<S> {
    private final S source;

    public CommandContext(S source) { this.source = source; }

    public S getSource() { return source; }
}
