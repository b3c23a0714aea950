// Stand-in for Minecraft's net.minecraft.client.resources.DefaultPlayerSkin.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

/**
 * Lacks Minecraft's UUID-based skin choice.
 */
public class DefaultPlayerSkin {
    private static final ResourceLocation STEVE = new ResourceLocation("textures/entity/player/wide/steve.png");

    private DefaultPlayerSkin() {}

    /** getDefaultSkin */
    public static ResourceLocation m_118626_() { return STEVE; }
}
