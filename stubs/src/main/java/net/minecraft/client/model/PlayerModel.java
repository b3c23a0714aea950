// Stand-in for Minecraft's net.minecraft.client.model.PlayerModel.
package net.minecraft.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** The player model: the humanoid parts plus the outer layer (sleeves, pants, jacket); slim or wide arms. */
public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    /** leftSleeve */
    public final ModelPart f_103374_;
    /** rightSleeve */
    public final ModelPart f_103375_;
    /** leftPants */
    public final ModelPart f_103376_;
    /** rightPants */
    public final ModelPart f_103377_;
    protected final ModelPart jacket;
    protected final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.slim = slim;
        this.f_103374_ = root.m_171324_("left_sleeve");
        this.f_103375_ = root.m_171324_("right_sleeve");
        this.f_103376_ = root.m_171324_("left_pants");
        this.f_103377_ = root.m_171324_("right_pants");
        this.jacket = root.m_171324_("jacket");
    }

    @Override
    protected List<ModelPart> parts() {
        List<ModelPart> parts = super.parts();
        parts.addAll(List.of(f_103374_, f_103375_, f_103376_, f_103377_, jacket));
        return parts;
    }
}
