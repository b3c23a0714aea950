// Stand-in for Minecraft's net.minecraft.server.players.UserBanListEntry.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;

public class UserBanListEntry {
    private final GameProfile user;

    public UserBanListEntry(GameProfile user) { this.user = user; }

    public GameProfile getUser() { return user; }
    /**
     * Unlike the game, no null-user fallback here.
     */
    public Component m_8003_() { return Component.m_237113_(user.getName()); }
}
