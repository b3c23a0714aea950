/*
 * Blocks client input while either network-driven lock flag is set. It does this by releasing key
 * mappings each tick and cancelling interaction, mouse-button and scroll events. When no lock is
 * active, the scroll handler instead lets a sneaking player holding a BranchItem send a scroll
 * direction to the server rather than moving the hotbar.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.item.BranchItem;
import cn.lanvovik.determination_extractor_mod_1789827457.network.ModNetwork;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 客户端输入锁定：锁定期间屏蔽玩家的按键、鼠标点击与滚轮输入。
 *
 * <p>触发源:
 * <ul>
 *   <li>{@link ModNetwork.GodAwePacket}</li>
 *   <li>{@link ModNetwork.VhsLockPacket}</li>
 * </ul>
 * 任一为 true 即封印。</p>
 *
 * <p>封印手段:
 * <ul>
 *   <li>每 client tick 强制释放所有 {@link KeyMapping} —— 停住持续按住的输入</li>
 *   <li>{@link InputEvent.InteractionKeyMappingTriggered} —— 拦攻击/使用, 且不挥手</li>
 *   <li>{@link InputEvent.MouseButton.Pre} —— 拦鼠标点击</li>
 *   <li>{@link InputEvent.MouseScrollingEvent} —— 拦滚轮</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "determination_extractor_mod_1789827457", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GodAweLock {

    private GodAweLock() {}

    /** 任一次演出锁定中 = 客户端封印. */
    private static boolean inputLocked() {
        // The flags are static fields on the packet classes; each handler reads them fresh on
        // every call, so a lock takes effect on the next event.
        return ModNetwork.GodAwePacket.clientLocked || ModNetwork.VhsLockPacket.clientLocked;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // Client tick events fire in two phases; filtering to START releases the keys once per
        // tick.
        if (e.phase != TickEvent.Phase.START) return;
        // The release repeats on every tick while locked, so a key held across the lock never
        // stays pressed.
        if (inputLocked()) KeyMapping.m_90847_();
    }

    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered e) {
        if (inputLocked()) {
            // Cancelling stops the attack or use, and clearing swing stops the arm animation that
            // would otherwise play.
            e.setCanceled(true);
            e.setSwingHand(false);
        }
    }

    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre e) {
        if (inputLocked()) e.setCanceled(true);
    }

    /**
     * 锁定时取消滚轮；未锁定时，若潜行并手持 {@link BranchItem}，则取消滚轮，
     * 改为通过 {@link ModNetwork#sendScrollSelect} 发送滚动方向。
     */
    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent e) {
        // A lock takes priority: scrolling is swallowed before the BranchItem path is considered.
        if (inputLocked()) { e.setCanceled(true); return; }
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        // Without a local player, or when m_6144_() is false, the scroll passes through unchanged.
        if (p == null || !p.m_6144_()) return;
        // 仅在手持分支时接管, 不影响玩家的常规切热键栏
        boolean holdingBranch = p.m_21205_().m_41720_() instanceof BranchItem
                || p.m_21206_().m_41720_() instanceof BranchItem;
        if (!holdingBranch) return;
        e.setCanceled(true);
        // The sign picks the direction: a delta of 1.0 sends true, −1.0 sends false, and exactly 0
        // sends false.
        ModNetwork.sendScrollSelect(e.getScrollDelta() > 0);
    }
}
