// Stand-in for Minecraft's net.minecraft.client.model.ShulkerModel.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

/** Drawn from its root part; the mod asks only for its head. */
public class ShulkerModel<T extends Entity> extends EntityModel<T> {
    private final ModelPart root;
    private final ModelPart head;

    public ShulkerModel(ModelPart root) {
        this.root = root;
        this.head = root.m_171324_("head");
    }

    /** getHead */
    public ModelPart m_103743_() { return head; }

    /**
     * Empty here; Minecraft's shulker model opens its lid and turns its head.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                        float headPitch) {}

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer consumer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        root.m_104301_(pose, consumer, packedLight, packedOverlay);
    }
}
