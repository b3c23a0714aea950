// Stand-in for Brigadier's com.mojang.brigadier.ParseResults.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

public class ParseResults<S> {
    private final CommandContext<S> context;
    private final StringReader reader;
    private final String error;

    public ParseResults(CommandContext<S> context, StringReader reader, String error) {
        this.context = context;
        this.reader = reader;
        this.error = error;
    }

    public CommandContext<S> getContext() { return context; }
    /** The whole input, its cursor where parsing stopped. */
    public StringReader getReader() { return reader; }
    /** Why parsing stopped early, or null. */
    public String getError() { return error; }
}
