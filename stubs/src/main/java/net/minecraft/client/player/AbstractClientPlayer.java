// Stand-in for Minecraft's net.minecraft.client.player.AbstractClientPlayer.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/** A player as the client sees it: with a skin texture and a skin model ("default" or "slim"). */
public abstract class AbstractClientPlayer extends Player {
    /** Stand-in's own: the skin, set by whoever makes the player. */
    public ResourceLocation skin = DefaultPlayerSkin.m_118626_();
    /** Stand-in's own: "default" (wide arms) or "slim". */
    public String skinModel = "default";

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    /** getSkinTextureLocation */
    public ResourceLocation m_108560_() { return skin; }

    /** getModelName */
    public String m_108564_() { return skinModel; }
}
