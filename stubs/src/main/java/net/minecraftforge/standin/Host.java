// The stand-in host's driver: loads the mod as Forge does and runs the game's part (server, players, commands).
package net.minecraftforge.standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

public final class Host {
    private static final List<Object> MODS = new ArrayList<>();
    private static MinecraftServer server;

    private Host() {}

    /** Loads every mod on the classpath (the folders and jars holding a META-INF/mods.toml) for the given side. */
    public static void load(Dist dist, Path configDir) {
        if (!MODS.isEmpty()) return;
        List<Class<?>> classes = new ArrayList<>();
        try {
            Enumeration<URL> tomls = Host.class.getClassLoader().getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) classes.addAll(scan(tomls.nextElement()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod == null) continue;
            ModList.get().addLoaded(mod.value());
            ModLoadingContext.get().setActive(mod.value(), configDir);
            try {
                MODS.add(c.getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot construct " + c, e);
            }
        }
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub != null && List.of(sub.value()).contains(dist)) sub.bus().bus().get().register(c);
        }
        RegisterEvent.fireAll(modBus);
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new SpawnPlacementRegisterEvent(new HashMap<>()));
        modBus.post(new FMLCommonSetupEvent());
    }

    /** The classes below the root that holds the given mods.toml. */
    private static List<Class<?>> scan(URL toml) throws IOException {
        List<String> names = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).forEach(names::add);
            }
        } else {
            Path root;
            try {
                root = Path.of(toml.toURI()).getParent().getParent();
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class"))
                        .forEach(p -> names.add(root.relativize(p).toString().replace(File.separatorChar, '/')));
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String n : names) {
            if (n.contains("-")) continue; // module-info, package-info
            try {
                classes.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, Host.class.getClassLoader()));
            } catch (ClassNotFoundException | LinkageError e) {
                // a class of a side or library that is not here: Forge skips it too
            }
        }
        return classes;
    }

    /** Starts the server with the overworld, the nether and the end, and lets the mods register their commands. */
    public static MinecraftServer startServer(Path dataDir) {
        server = new MinecraftServer();
        for (ResourceKey<Level> key : List.of(Level.f_46428_, Level.f_46429_, Level.f_46430_)) {
            File folder = dataDir == null ? null : dataDir.resolve(key.m_135782_().m_135815_()).toFile();
            server.addLevel(key, new ServerLevel(server, key, folder));
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        return server;
    }

    public static MinecraftServer server() { return server; }

    /** A player joins with an offline-mode profile, at the overworld's spawn. */
    public static ServerPlayer login(String name) {
        GameProfile profile = new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, profile);
        player.m_6034_(0.5, 64, 0.5);
        server.m_129927_().m_10991_(profile);
        server.m_6846_().add(player);
        level.m_143334_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** The server console: permission level 4, no entity. */
    public static CommandSourceStack console() {
        return new CommandSourceStack(server, server.m_129783_(), Vec3.f_82478_, null, 4);
    }

    /** A player's own command source, at the player's permission level. */
    public static CommandSourceStack source(ServerPlayer player) {
        int level = 0;
        while (level < 4 && player.m_20310_(level + 1)) level++;
        return new CommandSourceStack(server, (ServerLevel) player.m_9236_(), player.m_20182_(), player, level);
    }

    /** Runs a command line as the game does: CommandEvent first (cancelled = 0), then the dispatcher. */
    public static int command(CommandSourceStack source, String line) {
        CommandDispatcher<CommandSourceStack> dispatcher = server.m_129892_().m_82094_();
        ParseResults<CommandSourceStack> parse = dispatcher.parse(line.startsWith("/") ? line.substring(1) : line, source);
        CommandEvent event = new CommandEvent(parse);
        if (MinecraftForge.EVENT_BUS.post(event)) return 0;
        try {
            return dispatcher.execute(event.getParseResults());
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
            return 0;
        }
    }
}
