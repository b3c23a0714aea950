/*
 * Draws a pulsing red frame around the screen edges as a Forge GUI overlay while the local player
 * has MCD_RAGE or GG_FELL. Each call checks both effects, works out an alpha from the player's
 * tick count, and fills four strips EDGE pixels thick. When both effects are active, MCD_RAGE's
 * stronger value wins.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * MCD_RAGE 或 GG_FELL 生效时，在屏幕四条边压一圈红色，
 * alpha 带一点呼吸感。
 */
@OnlyIn(Dist.CLIENT)
public class RageEdgeOverlay implements IGuiOverlay {

    /**
     * Thickness of each border strip in GUI pixels; the four corner squares fall inside two strips
     * and are painted twice.
     */
    private static final int EDGE = 24;

    @Override
    public void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        boolean mcd = mc.f_91074_.m_21124_(ModEffects.MCD_RAGE.get()) != null;
        boolean alpha = mc.f_91074_.m_21124_(ModEffects.GG_FELL.get()) != null;
        if (!mcd && !alpha) return;

        // The pulse swings between 0.30 and 0.80 with a period of 12π, about 37.7 ticks.
        float pulse = 0.55F + 0.25F * (float) Math.sin(mc.f_91074_.f_19797_ / 6.0);
        float strength = mcd ? 0.85f : 0.5f; // MCD_RAGE 压得更重
        // Example: MCD_RAGE at peak pulse gives 0.85*0.80*255 ≈ 173, and GG_FELL at the trough
        // gives 0.5*0.30*255 ≈ 38; the mask keeps the result within one byte.
        int a = (int) (strength * pulse * 255) & 0xFF;
        // Alpha goes in the top byte, above the fixed red 0xCC0000, in ARGB order.
        int color = (a << 24) | 0xCC0000;
        graphics.m_280509_(0, 0, screenWidth, EDGE, color);
        graphics.m_280509_(0, screenHeight - EDGE, screenWidth, screenHeight, color);
        graphics.m_280509_(0, 0, EDGE, screenHeight, color);
        graphics.m_280509_(screenWidth - EDGE, 0, screenWidth, screenHeight, color);
    }
}
