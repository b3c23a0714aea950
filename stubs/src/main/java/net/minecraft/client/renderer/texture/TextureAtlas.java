// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    /** LOCATION_BLOCKS: the block (and item) atlas */
    public static final ResourceLocation f_118259_ = new ResourceLocation("textures/atlas/blocks.png");

    private TextureAtlas() {}
}
