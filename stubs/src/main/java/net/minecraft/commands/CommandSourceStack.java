// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Who runs a command; feedback sent to it is recorded (and also shown to a player source). */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final Entity entity;
    private final int permissionLevel;
    public final List<Component> successes = new ArrayList<>();
    public final List<Component> failures = new ArrayList<>();

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity, int permissionLevel) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer m_81377_() { return server; }
    public ServerLevel m_81372_() { return level; }
    public Vec3 m_81371_() { return position; }
    public Entity m_81373_() { return entity; }
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    public ServerPlayer m_230896_() { return entity instanceof ServerPlayer sp ? sp : null; }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer sp) return sp;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /**
     * broadcastToAdmins is ignored; Minecraft's also tells online operators when it is true.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        Component c = message.get();
        successes.add(c);
        if (entity instanceof ServerPlayer sp) sp.m_213846_(c);
    }

    /**
     * Sends the message unstyled; Minecraft's colours failures red and honours silent sources.
     */
    public void m_81352_(Component message) {
        failures.add(message);
        if (entity instanceof ServerPlayer sp) sp.m_213846_(message);
    }
}
