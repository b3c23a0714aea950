package cn.lanvovik.determination_extractor_mod_1789827457;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.standin.Host;

import org.junit.jupiter.api.AfterEach;

/** For test classes whose players are fresh for each test: those joined by playerAt log out after it. */
abstract class LoggedOutAfterEach {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** A fresh player standing at (x, 64, z) of the test's own area; logged out after the test. */
    ServerPlayer playerAt(int x, int z) {
        ServerPlayer p = Game.joinAt(x, z);
        players.add(p);
        return p;
    }

    @AfterEach
    void logOut() {
        for (ServerPlayer p : players) if (Host.server().m_6846_().m_11259_(p.m_20148_()) == p) Host.logout(p);
    }
}
