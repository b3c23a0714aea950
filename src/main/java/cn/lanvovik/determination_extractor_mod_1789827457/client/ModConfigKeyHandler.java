package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Drains clicks of the config keybind once per client tick.
 *
 * <p>The config screen only opens when the player exists (in-world) and no other screen is
 * active, and only for gods; others get an action-bar message instead.
 */
@Mod.EventBusSubscriber(modid = "determination_extractor_mod_1789827457", value = Dist.CLIENT)
public final class ModConfigKeyHandler {

    private ModConfigKeyHandler() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs only in the END phase, so the keybind is drained once per tick and not twice.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Every queued press is consumed, even when it is ignored. Otherwise presses made outside
        // the world or over another screen would stay queued and fire later.
        while (ModConfigKeybinds.OPEN_CONFIG.m_90859_()) {
            if (mc.f_91074_ == null) continue;
            if (mc.f_91080_ != null) continue;
            if (!ModNetwork.GodStatePacket.clientIsGod) {
                mc.f_91074_.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.config_god_only"), true);
            } else {
                // f_91080_ is always null here because of the check above, so the config screen's
                // parent is null.
                mc.m_91152_(new ModConfigScreen(mc.f_91080_));
            }
        }
    }
}
