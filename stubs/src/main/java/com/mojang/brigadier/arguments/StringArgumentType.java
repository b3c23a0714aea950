// Stand-in for Brigadier's com.mojang.brigadier.arguments.StringArgumentType.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Only the single-word form is used. */
public class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {}

    public static StringArgumentType word() { return new StringArgumentType(); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String s = reader.readUnquotedString();
        // Brigadier's word type returns an empty string here instead of throwing.
        if (s.isEmpty()) throw new CommandSyntaxException("Expected a word");
        return s;
    }
}
