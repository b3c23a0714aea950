// Stand-in for Minecraft's net.minecraft.server.players.GameProfileCache.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class GameProfileCache {
    private final Map<String, GameProfile> byName = new HashMap<>();
    private final Map<UUID, GameProfile> byId = new HashMap<>();

    public void m_10991_(GameProfile profile) {
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
        byId.put(profile.getId(), profile);
    }

    /**
     * Only the cache is searched; Minecraft may look an unknown name up online.
     */
    public Optional<GameProfile> m_10996_(String name) {
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }

    public Optional<GameProfile> m_11002_(UUID id) { return Optional.ofNullable(byId.get(id)); }
}
