// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

/** A small command tree: nodes the source may not use ({@code requires}) are invisible to parsing. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        Parsed<S> best = parseNodes(root, reader, source, new LinkedHashMap<>());
        reader.setCursor(best.cursor);
        Command<S> cmd = best.node == root ? null : best.node.getCommand();
        return new ParseResults<>(new CommandContext<>(source, command, best.args, cmd), reader, best.error);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /**
     * Brigadier's execute also follows redirects and forks and throws typed exceptions, while this
     * stub runs one command or throws a plain message.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getReader().canRead()) {
            String err = parse.getError();
            throw new CommandSyntaxException(err != null ? err
                    : "Unknown or incorrect command at position " + parse.getReader().getCursor());
        }
        CommandContext<S> context = parse.getContext();
        if (context.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return context.getCommand().run(context);
    }

    private record Parsed<S>(CommandNode<S> node, int cursor, Map<String, Object> args, String error) {}

    /** Depth-first; the parse that consumes the most input wins, and a matching literal hides argument siblings. */
    private Parsed<S> parseNodes(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args) {
        int start = reader.getCursor();
        Parsed<S> best = new Parsed<>(node, start, args, null);
        if (node != root) {
            if (!reader.canRead()) return best;
            if (reader.peek() != ' ') return new Parsed<>(node, start, args, "Expected whitespace");
            reader.skip();
        }
        int childStart = reader.getCursor();
        String error = null;
        boolean literalMatched = false;
        for (int pass = 0; pass < 2 && !literalMatched; pass++) {
            for (CommandNode<S> child : node.getChildren()) {
                if ((child instanceof LiteralCommandNode) != (pass == 0) || !child.canUse(source)) continue;
                reader.setCursor(childStart);
                Object value;
                try {
                    value = child.parse(reader);
                } catch (CommandSyntaxException e) {
                    if (pass == 1) error = e.getMessage();
                    continue;
                }
                if (pass == 0) literalMatched = true;
                Map<String, Object> childArgs = new LinkedHashMap<>(args);
                if (child instanceof ArgumentCommandNode) childArgs.put(child.getName(), value);
                Parsed<S> sub = parseNodes(child, reader, source, childArgs);
                if (sub.cursor > best.cursor || (sub.cursor == best.cursor && best.node.getCommand() == null)) best = sub;
            }
        }
        reader.setCursor(start);
        if (error == null) error = node == root ? "Unknown command" : "Incorrect argument for command";
        return best.error == null && best.cursor == start ? new Parsed<>(best.node, best.cursor, best.args, error) : best;
    }
}
