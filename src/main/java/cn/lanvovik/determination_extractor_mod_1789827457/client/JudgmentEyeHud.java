/*
 * Draws the HUD overlay from values held in static fields of the ModNetwork packet classes, not
 * from the world state directly. Unless the opening guard returns, each frame draws the LV/EXP
 * line at the bottom left. It then draws optional commitment and friendship bars at the top left,
 * placed according to which other bars are visible. Only when the eye flag is set does it add a
 * stamina bar and the level of the entity under the crosshair. The y offsets of the three top-left
 * bars form one layout, so changing one bar's height or order means updating the other bars'
 * offsets.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.util.LoveSystem;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * Renders the "LV n" label, the commitment and friendship bars when their items
 * are worn, and, while wearing the Judgment Eye, a stamina bar plus the
 * crosshair-targeted entity's level.
 */
public class JudgmentEyeHud implements IGuiOverlay {

    @Override
    public void render(ForgeGui gui, GuiGraphics graphics, float partialTick,
                       int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        // Draws nothing when there is no local player or when the options flag f_92062_ is set.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;

        // Values synced from the server.
        int level = cn.lanvovik.determination_extractor_mod_1789827457.network
                .ModNetwork.LoveSyncPacket.clientLevel;
        int exp = cn.lanvovik.determination_extractor_mod_1789827457.network
                .ModNetwork.LoveSyncPacket.clientExp;
        int cap = cn.lanvovik.determination_extractor_mod_1789827457.network
                .ModNetwork.LoveSyncPacket.clientLevelCap;
        boolean eye = cn.lanvovik.determination_extractor_mod_1789827457.network
                .ModNetwork.LoveSyncPacket.clientEyeWorn;

        int into = LoveSystem.expIntoLevel(exp, cap);
        int toNext = LoveSystem.expForNextLevel(exp, cap);
        // EXP shows progress within the current level. When expForNextLevel gives 0 or less, the
        // target reads MAX; for example, into 30 with toNext 0 gives "EXP 30/MAX".
        String loveText = "LV " + level + "   EXP " + into + "/" + (toNext > 0 ? toNext : "MAX");
        graphics.m_280614_(mc.f_91062_, Component.m_237113_(loveText),
                4, screenHeight - 12, 0xFFFF55, true);

        // Commitment bar (0..200); turns gold while the hero state is active.
        if (cn.lanvovik.determination_extractor_mod_1789827457.network
                .ModNetwork.LoveSyncPacket.clientFishWorn) {
            // Clamping to 0..200 keeps the fill between the bar's left edge and its full 100-pixel
            // width.
            int commitment = Math.max(0, Math.min(200,
                    cn.lanvovik.determination_extractor_mod_1789827457.network
                            .ModNetwork.LoveSyncPacket.clientCommitment));
            // Commitment sits at y 4, or at y 16 when the 8-pixel stamina bar (y 4 to 12) takes
            // the top row.
            int cw = 100, ch = 4, cx = 4, cy = eye ? 16 : 4;
            graphics.m_280509_(cx - 1, cy - 1, cx + cw + 1, cy + ch + 1, 0xAA000000);
            // Fill scales to the 100-pixel width: commitment 150 gives (int)(100 * 0.75) = 75
            // pixels.
            int cfill = (int) (cw * (commitment / 200f));
            int cc = cn.lanvovik.determination_extractor_mod_1789827457.network
                    .ModNetwork.LoveSyncPacket.clientHeroActive ? 0xFFFFD700 : 0xFFFF2222;
            graphics.m_280509_(cx, cy, cx + cfill, cy + ch, cc);
            graphics.m_280614_(mc.f_91062_,
                    Component.m_237113_("COMMITMENT " + commitment + "/200"),
                    cx + cw + 4, cy, 0xFFFFFF, true);
        }

        // Friendship bar (0..100). Placed below the stamina and commitment bars when shown.
        if (cn.lanvovik.determination_extractor_mod_1789827457.network
                .ModNetwork.LoveSyncPacket.clientFriendWorn) {
            int fr = Math.max(0, Math.min(100,
                    cn.lanvovik.determination_extractor_mod_1789827457.network
                            .ModNetwork.LoveSyncPacket.clientFriendship));
            int fw = 100, fh = 4, fx = 4;
            // Stacks under whatever bars are shown. Eye and fish gives 24 (below commitment at
            // 16..20 plus a 4-pixel gap), eye only gives 16, fish only gives 12 (commitment at
            // 4..8 plus the gap), and neither gives 4.
            int fy = eye ? (cn.lanvovik.determination_extractor_mod_1789827457.network
                    .ModNetwork.LoveSyncPacket.clientFishWorn ? 24 : 16) :
                    (cn.lanvovik.determination_extractor_mod_1789827457.network
                            .ModNetwork.LoveSyncPacket.clientFishWorn ? 12 : 4);
            graphics.m_280509_(fx - 1, fy - 1, fx + fw + 1, fy + fh + 1, 0xAA000000);
            // Friendship 40 gives (int)(100 * 0.4) = 40 pixels.
            int ffill = (int) (fw * (fr / 100f));
            int fc = cn.lanvovik.determination_extractor_mod_1789827457.network
                    .ModNetwork.LoveSyncPacket.clientFriendBerserk ? 0xFFFF3333 : 0xFF888888;
            graphics.m_280509_(fx, fy, fx + ffill, fy + fh, fc);
            graphics.m_280614_(mc.f_91062_,
                    Component.m_237113_("FRIENDSHIP " + fr + "/100"),
                    fx + fw + 4, fy, 0xFFFFFF, true);
        }

        // Everything below depends on the eye; the commitment and friendship bars above are drawn
        // without it.
        if (!eye) return;

        // Stamina bar (top-left). Turns red while in combat.
        float stam = cn.lanvovik.determination_extractor_mod_1789827457.network
                .ModNetwork.LoveSyncPacket.clientStamina;
        float stamMax = cn.lanvovik.determination_extractor_mod_1789827457.network
                .ModNetwork.LoveSyncPacket.clientStaminaMax;
        // Falls back to 100 when the synced maximum is zero or negative, which keeps the division
        // below meaningful.
        if (stamMax <= 0) stamMax = 100;
        int w = 100, h = 8, x = 4, y = 4;
        graphics.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, 0xAA000000);
        // Stamina 40 of 80 gives (int)(100 * 0.5) = 50 pixels of fill.
        int fill = (int) (w * (stam / stamMax));
        int col = cn.lanvovik.determination_extractor_mod_1789827457.network
                .ModNetwork.LoveSyncPacket.clientInCombat ? 0xFFFF5555 : 0xFF55FF55;
        graphics.m_280509_(x, y, x + fill, y + h, col);
        graphics.m_280614_(mc.f_91062_,
                Component.m_237113_("STAMINA " + (int) stam + "/" + (int) stamMax),
                x + w + 4, y, 0xFFFFFF, true);

        // Crosshair target level (right of the crosshair).
        if (mc.f_91077_ instanceof EntityHitResult ehr
                && ehr.m_82443_() instanceof LivingEntity le) {
            int targetLevel;
            // Players are looked up by UUID in the PlayerLevelsPacket map. Any other living entity
            // gets a level computed locally by LoveSystem.mobLevel.
            if (le instanceof Player tp) {
                // Use the synced server level; fall back to the local player's
                // level if no sync has arrived for this player.
                targetLevel = cn.lanvovik.determination_extractor_mod_1789827457.network
                        .ModNetwork.PlayerLevelsPacket.clientLevels
                        .getOrDefault(tp.m_20148_(),
                                cn.lanvovik.determination_extractor_mod_1789827457.network
                                        .ModNetwork.LoveSyncPacket.clientLevel);
            } else {
                targetLevel = LoveSystem.mobLevel(le);
            }
            PoseStack pose = graphics.m_280168_();
            pose.m_85836_();
            // Moves the drawing origin 12 pixels right and 4 up from the screen centre, so the
            // label drawn at 0,0 lands beside the crosshair.
            pose.m_252880_(screenWidth / 2f + 12, screenHeight / 2f - 4, 0);
            graphics.m_280614_(mc.f_91062_, Component.m_237113_("LV " + targetLevel),
                    0, 0, 0xFFFF55, true);
            pose.m_85849_();
        }
    }
}
