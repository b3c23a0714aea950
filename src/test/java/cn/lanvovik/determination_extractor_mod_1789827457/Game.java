package cn.lanvovik.determination_extractor_mod_1789827457;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.standin.Host;

/** The one game the tests share: the mod loaded from its @Mod class on the stand-in host (the client side, which
 *  runs the server too, as single-player does), a server running. */
final class Game {
    static final Path DIR = Path.of("target", "test-run");
    private static int players;

    private Game() {}

    static synchronized void start() {
        if (Host.server() != null) return;
        Host.load(Dist.CLIENT, DIR.resolve("config"));
        Host.startServer(null);
    }

    /** A new server with fresh levels and no players, for a test that needs a clean world (e.g. no permanent god). */
    static synchronized void restart() {
        start();
        Host.startServer(null);
    }

    /** A fresh player for one test. */
    static synchronized ServerPlayer join() {
        start();
        return Host.login("Tester" + (++players));
    }
}
