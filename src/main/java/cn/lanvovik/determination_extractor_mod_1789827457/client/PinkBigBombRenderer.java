/*
 * Draws the giant pink bomb entity by rendering the PINK_BOMB item model, enlarged, instead of an
 * entity model. The constructor keeps the item renderer from the provider context. Each frame, the
 * render method applies a lift, a yaw turn and a scale inside its own pose scope, then hands over
 * to the base renderer.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.PinkBigBombEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 粉色巨型炸弹：直接把 PINK_BOMB 的物品模型放大后渲染。
 */
@OnlyIn(Dist.CLIENT)
public class PinkBigBombRenderer extends EntityRenderer<PinkBigBombEntity> {

    /**
     * This is only reported through the texture getter; the visible image comes from the item
     * model, not from this resource.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("determination_extractor_mod_1789827457", "textures/item/pink_bomb.png");

    private final ItemRenderer itemRenderer;

    public PinkBigBombRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    @Override
    public void m_7392_(PinkBigBombEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Opens a pose scope that closes at m_85849_, so the lift, rotation and scale affect only
        // the item draw and not the base call after it.
        poseStack.m_85836_();
        // 往上抬 0.4 格，朝向跟随实体的 yaw
        poseStack.m_85837_(0.0D, 0.4D, 0.0D);
        // The translation comes before the rotation, so the model spins about the lifted point
        // instead of being moved by the turn.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-entityYaw));
        // 直接用物品模型渲染，放大 2.6 倍
        poseStack.m_85841_(2.6F, 2.6F, 2.6F);
        // A new one-item stack is built every frame and drawn in the GROUND display context with
        // no overlay tint; the entity's level and id are passed through to the item renderer.
        itemRenderer.m_269128_(new ItemStack(ModItems.PINK_BOMB.get()),
                ItemDisplayContext.GROUND, packedLight, OverlayTexture.f_118083_,
                poseStack, buffer, entity.m_9236_(), entity.m_19879_());
        poseStack.m_85849_();
        // The base call runs after the scope has closed, so it sees the original, untransformed
        // pose.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(PinkBigBombEntity entity) {
        return TEXTURE;
    }
}
