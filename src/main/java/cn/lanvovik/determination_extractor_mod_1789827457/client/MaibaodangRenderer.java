/*
 * Draws the entity as an item rather than with an entity model: a new MAIDANGDANG stack in the
 * GROUND display context, raised a quarter block and turned to the entity's yaw within its own
 * pose scope. The base renderer runs afterwards. TEXTURE is only what m_5478_ returns; the item's
 * own model supplies what is seen.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.MaibaodangEntity;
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

@OnlyIn(Dist.CLIENT)
public class MaibaodangRenderer extends EntityRenderer<MaibaodangEntity> {

    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "determination_extractor_mod_1789827457", "textures/item/maidangdang.png");

    private final ItemRenderer itemRenderer;

    public MaibaodangRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    @Override
    public void m_7392_(MaibaodangEntity entity, float yaw, float partialTick,
                          PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();

        poseStack.m_85837_(0.0, 0.25, 0.0); // Lift off the ground

        poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw)); // Face entity direction

        // Render maidangdang item
        itemRenderer.m_269128_(
                new ItemStack(ModItems.MAIDANGDANG.get()),
                ItemDisplayContext.GROUND,
                packedLight,
                OverlayTexture.f_118083_,
                poseStack,
                buffer,
                entity.m_9236_(),
                entity.m_19879_()
        );

        poseStack.m_85849_();
        // Runs after the pose scope ends, so the base renderer works from the entity's
        // untransformed pose rather than the lifted and rotated one.
        super.m_7392_(entity, yaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(MaibaodangEntity entity) {
        return TEXTURE;
    }
}
