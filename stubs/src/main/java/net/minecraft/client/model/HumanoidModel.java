// Stand-in for Minecraft's net.minecraft.client.model.HumanoidModel.
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** A humanoid: head, hat, body, two arms and two legs; the head follows the look direction. */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> implements HeadedModel {
    /** head */
    public final ModelPart f_102808_;
    /** hat */
    public final ModelPart f_102809_;
    protected final ModelPart body;
    /** rightArm */
    public final ModelPart f_102811_;
    /** leftArm */
    public final ModelPart f_102812_;
    /** rightLeg */
    public final ModelPart f_102813_;
    /** leftLeg */
    public final ModelPart f_102814_;

    public HumanoidModel(ModelPart root) {
        this.f_102808_ = root.m_171324_("head");
        this.f_102809_ = root.m_171324_("hat");
        this.body = root.m_171324_("body");
        this.f_102811_ = root.m_171324_("right_arm");
        this.f_102812_ = root.m_171324_("left_arm");
        this.f_102813_ = root.m_171324_("right_leg");
        this.f_102814_ = root.m_171324_("left_leg");
    }

    /** Stand-in's own: the parts drawn, in order. */
    protected List<ModelPart> parts() {
        return new ArrayList<>(List.of(f_102808_, f_102809_, body, f_102811_, f_102812_, f_102813_, f_102814_));
    }

    @Override
    public ModelPart m_5585_() { return f_102808_; }

    /** setAllVisible */
    public void m_8009_(boolean visible) {
        for (ModelPart p : parts()) p.f_104207_ = visible;
    }

    /** copyPropertiesTo: gives another humanoid model this one's pose */
    public void m_102872_(HumanoidModel<T> other) {
        List<ModelPart> mine = parts(), theirs = other.parts();
        for (int i = 0; i < Math.min(mine.size(), theirs.size()); i++) theirs.get(i).copyFrom(mine.get(i));
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                        float headPitch) {
        // Only the head and hat follow the look; Minecraft's version also swings arms and legs
        // from limbSwing and poses crouching and riding.
        f_102808_.f_104204_ = (float) Math.toRadians(netHeadYaw);
        f_102808_.f_104203_ = (float) Math.toRadians(headPitch);
        f_102809_.copyFrom(f_102808_);
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer consumer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        // Ignores the colour arguments and baby scaling; each part is simply drawn in parts()
        // order.
        for (ModelPart p : parts()) p.m_104301_(pose, consumer, packedLight, packedOverlay);
    }
}
