// Stand-in for Minecraft's net.minecraft.commands.arguments.EntityArgument.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** One entity: a player name, a UUID, {@code @s} (the source) or {@code @p} (the nearest player). */
public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    public record Selector(String text, boolean playersOnly) {}

    private final boolean playersOnly;

    private EntityArgument(boolean playersOnly) { this.playersOnly = playersOnly; }

    public static EntityArgument m_91449_() { return new EntityArgument(false); }
    public static EntityArgument m_91466_() { return new EntityArgument(true); }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readUnquotedString();
        // Only @s and @p are accepted as selectors here, with no bracketed options. Minecraft's
        // entity argument also parses @a, @e and @r, and options such as [type=...] or
        // [distance=...].
        if (text.isEmpty() || (text.startsWith("@") && !text.equals("@s") && !text.equals("@p"))) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Invalid entity selector '" + text + "'");
        }
        return new Selector(text, playersOnly);
    }

    public static Entity m_91452_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Selector sel = context.getArgument(name, Selector.class);
        CommandSourceStack source = context.getSource();
        Entity found = resolve(sel.text(), source);
        if (found == null || (sel.playersOnly() && !(found instanceof ServerPlayer))) {
            throw new CommandSyntaxException(sel.playersOnly() ? "No player was found" : "No entity was found");
        }
        return found;
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Entity e = m_91452_(context, name);
        if (e instanceof ServerPlayer sp) return sp;
        throw new CommandSyntaxException("No player was found");
    }

    private static Entity resolve(String text, CommandSourceStack source) {
        if (text.equals("@s")) return source.m_81373_();
        if (source.m_81377_() == null) return null;
        if (text.equals("@p")) {
            Vec3 at = source.m_81371_();
            ServerPlayer nearest = null;
            double best = Double.MAX_VALUE;
            for (ServerPlayer p : source.m_81377_().m_6846_().m_11314_()) {
                double d = at == null ? 0 : p.m_20182_().m_82557_(at);
                if (d < best) { best = d; nearest = p; }
            }
            return nearest;
        }
        ServerPlayer byName = source.m_81377_().m_6846_().m_11255_(text);
        if (byName != null) return byName;
        UUID id;
        try { id = UUID.fromString(text); } catch (IllegalArgumentException e) { return null; }
        for (ServerLevel level : source.m_81377_().m_129785_()) {
            Entity e = level.m_8791_(id);
            if (e != null) return e;
        }
        return null;
    }
}
