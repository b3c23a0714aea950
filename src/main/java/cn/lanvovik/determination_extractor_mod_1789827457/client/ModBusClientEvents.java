/*
 * Registers the mod's client rendering hooks on the mod event bus: entity renderers, extra player
 * layers, item tints, a particle provider, a reload listener and HUD overlays. Forge calls each
 * handler with its own registration event during client setup. Only the colour lambdas and the
 * registered objects run later, during rendering. Entity types and items are resolved with get()
 * inside the handlers, not when the class loads.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.ModEntities;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.particle.ModParticles;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQuality;

import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determination_extractor_mod_1789827457",
        bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ModBusClientEvents {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The soul entities are drawn by the vanilla ItemEntityRenderer.
        event.registerEntityRenderer(ModEntities.HUMAN_SOUL.get(), ItemEntityRenderer::new);
        event.registerEntityRenderer(ModEntities.MONSTER_SOUL.get(), ItemEntityRenderer::new);
        // Bone projectiles and pies use ThrownItemRenderer, which draws the entity as a
        // camera-facing item sprite instead of a dedicated model.
        event.registerEntityRenderer(ModEntities.BONE_PROJECTILE.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.PIE.get(), ThrownItemRenderer::new);
        // Sans: the Gaster Blaster, the time-paradox clone and the boss itself.
        event.registerEntityRenderer(ModEntities.GUARDIAN_BLASTER.get(), GuardianBlasterRenderer::new);
        event.registerEntityRenderer(ModEntities.TIME_PARADOX_CLONE.get(), TimeParadoxCloneRenderer::new);
        event.registerEntityRenderer(ModEntities.SANS.get(), SansBossRenderer::new);
        // Frisk + Chara bosses and the Maibaodang pet.
        event.registerEntityRenderer(ModEntities.FRISK.get(), FriskRenderer::new);
        event.registerEntityRenderer(ModEntities.CHARA.get(), CharaRenderer::new);
        event.registerEntityRenderer(ModEntities.MAIBAODANG.get(), MaibaodangRenderer::new);
        // Pink + its soul projectile.
        event.registerEntityRenderer(ModEntities.PINK.get(), PinkRenderer::new);
        event.registerEntityRenderer(ModEntities.PINK_SOUL.get(), PinkSoulRenderer::new);
        // Pink thrown items.
        event.registerEntityRenderer(ModEntities.PINK_BOMB.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.PINK_BIG_BOMB.get(), PinkBigBombRenderer::new);
        event.registerEntityRenderer(ModEntities.PINK_NOTE.get(), ThrownItemRenderer::new);
        // Blue Soul pick-up, the Toriel boss + its fireball, and Asgore.
        event.registerEntityRenderer(ModEntities.BLUE_PICKUP.get(), BluePickupRenderer::new);
        event.registerEntityRenderer(ModEntities.TORIEL.get(), TorielRenderer::new);
        event.registerEntityRenderer(ModEntities.TORIEL_FIREBALL.get(), TorielFireballRenderer::new);
        event.registerEntityRenderer(ModEntities.ASGORE.get(), AsgoreRenderer::new);
        // Sp ulb decoy clone.
        event.registerEntityRenderer(ModEntities.SP_ULB_DECOY.get(), SpUlbDecoyRenderer::new);
        // Papyrus boss + its bone projectiles.
        event.registerEntityRenderer(ModEntities.PAPYRUS.get(), PapyrusRenderer::new);
        event.registerEntityRenderer(ModEntities.PAPYRUS_BONE.get(), PapyrusBoneRenderer::new);
    }

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        // Attach the three custom player layers to both the default and the slim skin renderer.
        PlayerRenderer defaultSkin = (PlayerRenderer) event.getSkin("default");
        // getSkin may return null, so each skin renderer is patched only if present. Both get the
        // same three layers in the same order, so default and slim skins show the same extras.
        if (defaultSkin != null) {
            defaultSkin.m_115326_(new HellCrushHelmetLayer(defaultSkin, event.getEntityModels()));
            defaultSkin.m_115326_(new GGFellRedLayer(defaultSkin));
            defaultSkin.m_115326_(new FengyunEyeLayer(defaultSkin));
        }
        PlayerRenderer slimSkin = (PlayerRenderer) event.getSkin("slim");
        if (slimSkin != null) {
            slimSkin.m_115326_(new HellCrushHelmetLayer(slimSkin, event.getEntityModels()));
            slimSkin.m_115326_(new GGFellRedLayer(slimSkin));
            slimSkin.m_115326_(new FengyunEyeLayer(slimSkin));
        }
    }

    /**
     * God Heart and SAVE item tint cycles through the SoulQuality colours by wall-clock time,
     * one step every 180 ms.
     */
    @SubscribeEvent
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        // The lambda is evaluated each time a matching item is drawn, so the tint animates without
        // any tick handler or stored state.
        net.minecraft.client.color.item.ItemColor godShader = (stack, tintIndex) -> {
            // Negative tint indices get opaque white, which leaves the texture colour unchanged.
            if (tintIndex < 0) return 0xFFFFFFFF;
            SoulQuality[] tiers = SoulQuality.values();
            // Example: at 1000 ms the step is 1000/180 = 5, and the index is 5 modulo the tier
            // count. It wraps back to the first tier after the last one.
            int idx = (int) ((System.currentTimeMillis() / 180L) % tiers.length);
            int rgb = tiers[idx].color();
            // ORing in 0xFF000000 makes the returned ARGB fully opaque, whatever the top byte of
            // color() holds.
            return 0xFF000000 | rgb;
        };

        // Both items share one lambda, so they always show the same tier at the same moment.
        event.register(godShader,
                ModItems.GOD_HEART.get(),
                ModItems.SAVE.get());

        // Tint layer 0 of the Papyrus blue bone blue; other layers stay untinted.
        event.register((stack, tintIndex) -> tintIndex == 0 ? 0xFF3F7BFF : 0xFFFFFFFF,
                ModItems.PAPYRUS_BLUE_BONE.get());
    }

    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // Forge hands the loaded sprite set to the Provider constructor, so particles can pick
        // their textures from it.
        event.registerSpriteSet(ModParticles.GASTER_BLASTER.get(), GasterBlasterParticle.Provider::new);
    }

    @SubscribeEvent
    public static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
        // Registering the shared instance returned by get() lets it be notified when client
        // resources reload.
        event.registerReloadListener(ImperialTridentRenderer.get());
    }

    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        // The judgment eye HUD is drawn directly above the vanilla health bar. The following
        // overlays go above everything, stacked in the order they are registered.
        event.registerAbove(VanillaGuiOverlay.PLAYER_HEALTH.id(), "judgment_eye_hud", new JudgmentEyeHud());
        // status_flicker is registered before rage_edge, so rage_edge draws over it.
        event.registerAboveAll("status_flicker", new StatusFlickerOverlay());
        event.registerAboveAll("rage_edge", new RageEdgeOverlay());
        // VHS-style ban screen — registered last so it draws on top of the other overlays.
        event.registerAboveAll("vhs_ban", new VhsBanOverlay());
    }
}
