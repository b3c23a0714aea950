/*
 * Adds a red stamina gauge to player name tags on the client. onNameTag decides, for each rendered
 * player, whether a bar is shown and which numbers feed it, then staminaBar turns stamina and
 * maximum into text. The local player's numbers come from static fields on
 * ModNetwork.LoveSyncPacket, so the bar shows whatever was last synced; other players always show
 * 100/100.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.item.MaidJudgmentEyeItem;
import cn.lanvovik.determination_extractor_mod_1789827457.network.ModNetwork;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Appends a red stamina bar to player name tags. Other players get a full bar while wearing the
 * Judgment Eye; the local player gets the synced stamina while in maid mode.
 */
@Mod.EventBusSubscriber(modid = "determination_extractor_mod_1789827457", value = Dist.CLIENT)
public final class MaidStaminaOverlay {

    private MaidStaminaOverlay() {}

    @SubscribeEvent
    public static void onNameTag(RenderNameTagEvent event) {
        Entity entity = event.getEntity();
        if (!(entity instanceof Player player)) return;
        boolean self = player == Minecraft.m_91087_().f_91074_;
        boolean wearingEye = player.m_6844_(EquipmentSlot.HEAD).m_41720_() instanceof MaidJudgmentEyeItem;
        // The local player gets a bar only in maid mode, whatever is on their head; any other
        // player gets one only when their head slot holds a MaidJudgmentEyeItem.
        if (self) {
            if (!ModNetwork.LoveSyncPacket.clientMaidMode) return;
        } else if (!wearingEye) {
            return;
        }

        float stamina = self ? ModNetwork.LoveSyncPacket.clientStamina : 100f;
        float max = self ? ModNetwork.LoveSyncPacket.clientStaminaMax : 100f;
        // A zero or negative maximum is replaced by 100, which keeps the stamina/max division in
        // staminaBar finite and positive.
        if (max <= 0) max = 100f;
        event.setContent(event.getContent().m_6881_().m_7220_(Component.m_237113_(" "))
                .m_7220_(staminaBar(stamina, max)));
    }

    /** A 10-segment red `[|||.......]` gauge plus a numeric readout. */
    private static Component staminaBar(float stamina, float max) {
        int segments = 10;
        // Example: 37/100 gives 3.7, truncated to 3 filled segments; 150/100 gives 15, clamped to
        // 10; negative stamina clamps to 0.
        int filled = Math.max(0, Math.min(segments, (int) (segments * (stamina / max))));
        StringBuilder bar = new StringBuilder("[");
        for (int i = 0; i < segments; i++) bar.append(i < filled ? '|' : '.');
        bar.append("] ").append((int) stamina).append('/').append((int) max);
        return Component.m_237113_(bar.toString()).m_130940_(ChatFormatting.RED);
    }
}
