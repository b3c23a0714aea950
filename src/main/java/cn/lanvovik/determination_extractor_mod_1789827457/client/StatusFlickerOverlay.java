/*
 * Tints the whole screen with a flickering translucent layer while the local player has the
 * OXY_LAST_STAND effect, drawing nothing when there is no player or the f_92062_ options flag is
 * set.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

@OnlyIn(Dist.CLIENT)
public class StatusFlickerOverlay implements IGuiOverlay {
    @Override
    public void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        if (mc.f_91074_.m_21124_(ModEffects.OXY_LAST_STAND.get()) == null) return;
        
        // 每 4 tick 在半透明白/黑之间切换
        boolean bright = (mc.f_91074_.f_19797_ / 4) % 2 == 0;
        // Alpha 0x55 is 85 of 255, roughly one-third opacity, so the world stays visible under
        // either tint.
        int overlay = bright ? 0x55FFFFFF : 0x55000000;

        graphics.m_280509_(0, 0, width, height, overlay);
    }
}
