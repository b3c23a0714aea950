// Stand-in for Minecraft's net.minecraft.client.model.geom.EntityModelSet.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;

/** Bakes model layers. Here every layer bakes to the same part tree: the humanoid and player parts, plus a trident pole. */
public class EntityModelSet {
    private static final String[] PARTS = {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg",
            "jacket", "right_sleeve", "left_sleeve", "right_pants", "left_pants", "ear", "cloak", "pole"};

    /** bakeLayer */
    public ModelPart m_171103_(ModelLayerLocation layer) {
        Map<String, ModelPart> children = new LinkedHashMap<>();
        for (String name : PARTS) children.put(name, new ModelPart(new LinkedHashMap<>()));
        return new ModelPart(children);
    }
}
