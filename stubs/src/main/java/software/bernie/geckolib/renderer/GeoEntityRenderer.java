// Stand-in for GeckoLib's software.bernie.geckolib.renderer.GeoEntityRenderer.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

/** Draws an entity with its GeckoLib model: each frame its animation controllers run, then the model is drawn with
 *  its texture (here: the buffer is taken, no geometry). */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> {
    protected final GeoModel<T> model;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    public GeoModel<T> getGeoModel() { return model; }

    @Override
    public ResourceLocation m_5478_(T animatable) { return model.getTextureResource(animatable); }

    /** render: the controllers decide this frame's animations (moving = any horizontal motion), then the model */
    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffer,
                        int packedLight) {
        AnimatableManager<T> manager = entity.getAnimatableInstanceCache().getManagerForId(entity.m_19879_());
        Vec3 motion = entity.m_20184_();
        boolean moving = Math.abs(motion.f_82479_) > 1.0E-4 || Math.abs(motion.f_82481_) > 1.0E-4;
        for (AnimationController<T> controller : manager.getAnimationControllers().values())
            controller.process(new AnimationState<>(entity, partialTick, moving));
        buffer.m_6299_(RenderType.m_110458_(m_5478_(entity)));
        super.m_7392_(entity, entityYaw, partialTick, pose, buffer, packedLight);
    }
}
