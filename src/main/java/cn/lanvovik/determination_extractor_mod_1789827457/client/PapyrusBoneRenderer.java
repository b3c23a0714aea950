package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.PapyrusBoneEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client renderer for Papyrus's bones.
 *
 * <p>Renders a bone item via {@link ItemRenderer#m_269128_}, scaled 1.4x and stretched along Y
 * by the entity's bone length. Blue bones ({@link PapyrusBoneEntity#isBlue()}) show the mod's
 * blue bone item, the others the vanilla {@link Items#f_42500_}.
 */
@OnlyIn(Dist.CLIENT)
public class PapyrusBoneRenderer extends EntityRenderer<PapyrusBoneEntity> {

    private final ItemRenderer itemRenderer;

    public PapyrusBoneRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.itemRenderer = ctx.m_174025_();
    }

    @Override
    public void m_7392_(PapyrusBoneEntity entity, float yaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The push is matched by the pop below, so the translate and scale never reach super or
        // other entities.
        poseStack.m_85836_();
        // Scale to {1.4, length * 1.4, 1.4}; a length below 1 is treated as 1.
        float length = Math.max(1, entity.getBoneLength());
        // Raise the model by the extra half-length so the stretched bone keeps its base in place.
        poseStack.m_85837_(0, length * 0.5 - 0.5, 0);
        poseStack.m_85841_(1.4f, 1.4f * length, 1.4f);

        // Pick the bone item by isBlue.
        Item boneItem = entity.isBlue()
                ? ModItems.PAPYRUS_BLUE_BONE.get()
                : Items.f_42500_;
        // The entity id is passed as the seed, so each bone keeps the same seed from frame to
        // frame.
        itemRenderer.m_269128_(new ItemStack(boneItem), ItemDisplayContext.FIXED, packedLight,
                OverlayTexture.f_118083_, poseStack, buffer, entity.m_9236_(), entity.m_19879_());
        poseStack.m_85849_();
        // Called after the pop, so anything the base renderer draws uses the unscaled pose.
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(PapyrusBoneEntity entity) {
        return TextureAtlas.f_118259_;
    }
}
