// Stand-in for Minecraft's net.minecraft.client.model.TridentModel.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;

public class TridentModel extends Model {
    private final ModelPart root;

    public TridentModel(ModelPart root) {
        super(RenderType::m_110458_);
        this.root = root;
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer consumer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        // Drops the colour arguments that Minecraft passes to the root's render.
        root.m_104301_(pose, consumer, packedLight, packedOverlay);
    }
}
