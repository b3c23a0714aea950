// Stand-in for Minecraft's net.minecraft.client.renderer.entity.player.PlayerRenderer.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;

/** Draws a player with the wide or slim model and the player's skin; Forge's RenderPlayerEvent around it. */
public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        // Adds no layers; Minecraft's adds armour, held items, cape, elytra and more.
        super(context, new PlayerModel<>(context.m_174023_(slim ? ModelLayers.f_171166_ : ModelLayers.f_171162_), slim),
                0.5f);
    }

    @Override
    public ResourceLocation m_5478_(AbstractClientPlayer player) { return player.m_108560_(); }

    @Override
    public void m_7392_(AbstractClientPlayer player, float entityYaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffer, int packedLight) {
        // Minecraft's sets part visibility and arm poses before this; the stub skips it.
        if (MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, this, partialTick, pose, buffer, packedLight)))
            return;
        super.m_7392_(player, entityYaw, partialTick, pose, buffer, packedLight);
        MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, this, partialTick, pose, buffer, packedLight));
    }
}
