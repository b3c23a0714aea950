/*
 * Shows a full-screen punishment image with flashing red text until the wall-clock deadline held
 * in ModNetwork.VhsBanScreenPacket.banScreenUntil.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.network.ModNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * VHS Ban 惩罚画面：在期限内全屏绘制 textures/gui/vhs_ban.png，
 * 并在屏幕中央显示红色闪烁文字。
 */
@OnlyIn(Dist.CLIENT)
public class VhsBanOverlay implements IGuiOverlay {
    private static final ResourceLocation IMAGE = new ResourceLocation("determination_extractor_mod_1789827457", "textures/gui/vhs_ban.png");

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int screenWidth, int screenHeight) {
        long now = System.currentTimeMillis();
        // The deadline is in milliseconds, like System.currentTimeMillis, so the overlay
        // disappears once that moment passes.
        if (now >= ModNetwork.VhsBanScreenPacket.banScreenUntil) return;
        // Texture size is given as the screen size, so the whole image is stretched exactly once
        // across the screen.
        g.m_280398_(IMAGE, 0, 0, 0, 0f, 0f, screenWidth, screenHeight, screenWidth, screenHeight);
        // Changes every 250 ms, so bright and dark red alternate in a 500 ms cycle; for example,
        // now = 1,000 gives 4, which is even, so bright.
        boolean flash = (now / 250) % 2 == 0;
        int color = flash ? 0xFFFF0000 : 0xFF880000;
        g.m_280653_(gui.m_93082_(), Component.m_237113_("这都是你的错！"), screenWidth / 2, screenHeight / 2, color);
    }
}
