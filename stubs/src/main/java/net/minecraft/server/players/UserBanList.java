// Stand-in for Minecraft's net.minecraft.server.players.UserBanList.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Bans stay in memory; the game's list also saves to disk.
 */
public class UserBanList {
    private final Map<UUID, UserBanListEntry> entries = new LinkedHashMap<>();

    public boolean m_11406_(GameProfile profile) { return entries.containsKey(profile.getId()); }
    public void m_11381_(UserBanListEntry entry) { entries.put(entry.getUser().getId(), entry); }
    public void m_11393_(GameProfile profile) { entries.remove(profile.getId()); }
    public Collection<UserBanListEntry> m_11395_() { return entries.values(); }
}
