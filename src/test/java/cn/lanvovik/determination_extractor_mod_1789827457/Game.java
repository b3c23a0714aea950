package cn.lanvovik.determination_extractor_mod_1789827457;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.standin.Host;

/** The one game the tests share: the mod loaded from its @Mod class on the stand-in host, a server running. */
final class Game {
    static final Path DIR = Path.of("target", "test-run");
    private static int players;

    private Game() {}

    static synchronized void start() {
        if (Host.server() != null) return;
        Host.load(Dist.DEDICATED_SERVER, DIR.resolve("config"));
        Host.startServer(null);
    }

    /** A fresh player for one test. */
    static synchronized ServerPlayer join() {
        start();
        return Host.login("Tester" + (++players));
    }
}
