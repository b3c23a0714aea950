package cn.lanvovik.determination_extractor_mod_1789827457;

import java.nio.file.Path;

import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.standin.Host;

/** The one game the tests share: the mod loaded from its @Mod class on the stand-in host (the client side, which
 *  runs the server too, as single-player does), a server running. */
final class Game {
    static final Path DIR = Path.of("target", "test-run");
    static final String MSG = "message.determination_extractor_mod_1789827457.";
    private static int players;

    private Game() {}

    static synchronized void start() {
        if (Host.server() != null) return;
        Host.load(Dist.CLIENT, DIR.resolve("config"));
        Host.startServer(null);
    }

    /** The server closes, and a new one with fresh levels and no players starts, for a test that needs a clean world
     *  (e.g. no permanent god). */
    static synchronized void restart() {
        start();
        Host.stopServer();
        Host.startServer(null);
    }

    /** A fresh player for one test. */
    static synchronized ServerPlayer join() {
        start();
        return Host.login("Tester" + (++players));
    }

    /** A fresh player standing at (x, 64, z) of a test class's area. */
    static ServerPlayer joinAt(int x, int z) {
        ServerPlayer p = join();
        p.m_6034_(x + 0.5, 64, z + 0.5);
        return p;
    }

    /** The player, in creative, becomes the server's permanent god with the God Heart; undo with restart(). */
    static void becomeGod(ServerPlayer p) {
        p.m_143403_(GameType.CREATIVE);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GOD_HEART.get()));
        Host.use(p, InteractionHand.MAIN_HAND);
        if (!PermanentGod.isPermanentGod(p)) throw new AssertionError("not the permanent god");
    }

    /** Whether the player was sent the mod's message with this key. */
    static boolean got(ServerPlayer p, String key) {
        return p.messages.stream().anyMatch(m -> m.text().getString().equals(MSG + key));
    }

    /** An entity of the type, placed and added to the level as the game spawns it. */
    static <T extends Entity> T spawn(EntityType<T> type, ServerLevel level, double x, double y, double z) {
        T e = type.m_20615_(level);
        e.m_6034_(x, y, z);
        level.m_7967_(e);
        return e;
    }

    static String name(ServerPlayer p) { return p.m_36316_().getName(); }
}
