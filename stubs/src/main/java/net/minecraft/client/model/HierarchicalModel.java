// Stand-in for Minecraft's net.minecraft.client.model.HierarchicalModel.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

/** A model drawn from one root part. */
public abstract class HierarchicalModel<E extends Entity> extends EntityModel<E> {
    /** root */
    public abstract ModelPart m_142109_();

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer consumer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        // Drops the colour arguments, which Minecraft passes on to the root's render.
        m_142109_().m_104301_(pose, consumer, packedLight, packedOverlay);
    }
}
