/*
 * Renders the imperial trident item by drawing a TridentModel with the mod's own texture, scaled
 * by SCALE with Y and Z negated. One instance is created lazily and shared through get(). bake()
 * builds the model when resources reload, and render bakes it first if no reload has run yet, so
 * drawing never starts with a null model.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.TridentModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 帝国三叉戟的自定义物品渲染器：使用原版三叉戟 3D 模型并放大 2×，
 * 贴图替换为本模组的三叉戟贴图。
 */
@OnlyIn(Dist.CLIENT)
public class ImperialTridentRenderer extends BlockEntityWithoutLevelRenderer {

    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "determination_extractor_mod_1789827457", "textures/entity/imperial_trident.png");

    /** 外观放大倍数。 */
    private static final float SCALE = 2.0F;

    /**
     * Created on the first get() call and returned unchanged by every later call.
     */
    private static ImperialTridentRenderer instance;

    /** 由 {@link ModelLayers#f_171255_} 烘焙的原版三叉戟模型。 */
    private TridentModel model;

    private ImperialTridentRenderer() {
        super(net.minecraft.client.Minecraft.m_91087_().m_167982_(),
                net.minecraft.client.Minecraft.m_91087_().m_167973_());
    }

    public static ImperialTridentRenderer get() {
        if (instance == null) {
            instance = new ImperialTridentRenderer();
        }
        return instance;
    }

    /**
     * Builds a fresh model from the ModelLayers.f_171255_ layer and replaces any earlier one, so a
     * reload picks up the new layer data.
     */
    private void bake() {
        this.model = new TridentModel(
                net.minecraft.client.Minecraft.m_91087_().m_167973_().m_171103_(ModelLayers.f_171255_));
    }

    @Override
    public void m_6213_(ResourceManager resourceManager) {
        bake();
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                           MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Covers a render request that arrives before any reload callback has baked the model.
        if (this.model == null) bake();

        poseStack.m_85836_();
        // 2× 放大，并翻转 Y/Z 轴。
        poseStack.m_85841_(SCALE, -SCALE, -SCALE);

        // The render type comes from the model for TEXTURE, so the custom texture replaces the
        // vanilla one while the geometry stays the vanilla trident's.
        VertexConsumer vertexConsumer = ItemRenderer.m_115222_(
                buffer, this.model.m_103119_(TEXTURE),
                /* noEntity */ false,
                stack.m_41790_());

        // The four trailing 1.0 factors leave the texture's colours as they are.
        this.model.m_7695_(poseStack, vertexConsumer, packedLight, packedOverlay,
                1.0F, 1.0F, 1.0F, 1.0F);

        poseStack.m_85849_();
    }
}
