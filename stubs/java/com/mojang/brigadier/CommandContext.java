// Stand-in for Brigadier's CommandContext: the source that runs the command.
package com.mojang.brigadier;

public final class CommandContext<S> {
    private final S source;

    CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }
}
