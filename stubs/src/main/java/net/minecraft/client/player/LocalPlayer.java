// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;

/** The player this client controls. */
public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }
}
