/*
 * Hides players who have the PERFECT_INVISIBLE effect on this client by cancelling Forge render
 * events. Two static handlers sit on the client event bus. One cancels the pre-render event for
 * whichever player is being drawn. The other cancels first-person hand rendering when the local
 * player has the effect.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * PERFECT_INVISIBLE 生效时，拦下玩家渲染和第一人称手的渲染，
 * 用 setCanceled 直接跳过。
 */
@Mod.EventBusSubscriber(modid = "determination_extractor_mod_1789827457", value = Dist.CLIENT)
public final class PerfectInvisHider {

    private PerfectInvisHider() {
    }

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        // This checks the player being rendered, not the local one, so other players who carry the
        // effect vanish as well.
        if (event.getEntity().m_21023_(ModEffects.PERFECT_INVISIBLE.get())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        Player self = Minecraft.m_91087_().f_91074_;
        // The local player is null before a world is joined, so the null check must come before
        // the effect lookup.
        if (self != null && self.m_21023_(ModEffects.PERFECT_INVISIBLE.get())) {
            event.setCanceled(true);
        }
    }
}
