// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelLayers.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    /** PLAYER */
    public static final ModelLayerLocation f_171162_ = layer("player", "main");
    /** PLAYER_OUTER_ARMOR */
    public static final ModelLayerLocation f_171165_ = layer("player", "outer_armor");
    /** PLAYER_SLIM */
    public static final ModelLayerLocation f_171166_ = layer("player_slim", "main");
    /** TRIDENT */
    public static final ModelLayerLocation f_171255_ = layer("trident", "main");

    private ModelLayers() {}

    /**
     * Builds the location only; Minecraft's helper also records it and rejects duplicates.
     */
    private static ModelLayerLocation layer(String model, String layer) {
        return new ModelLayerLocation(new ResourceLocation("minecraft", model), layer);
    }
}
