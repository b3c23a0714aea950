/*
 * Spawns Gaster Blasters in front of a server player who uses the item. Sneaking fires a burst of
 * SNEAK_BURST blasters instead of one. The player must wear the judgment eye and pay stamina for
 * every blaster before any of them spawns. Each blaster starts at eye height, pushed
 * SPAWN_DISTANCE along the look vector and lowered by 0.5. Burst blasters are spread sideways
 * along a horizontal vector at right angles to the look. GasterBlasterManager does the spawning
 * and gets the owner UUID plus a creative flag, which is true for creative players and for
 * permanent gods.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.util.GasterBlasterManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;
import cn.lanvovik.determination_extractor_mod_1789827457.util.StaminaManager;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** 龙头炮 —— 持有：普通释放 1 发；蹲下(SHIFT)梭哈 {@value #SNEAK_BURST} 发。*/
public class GasterBlasterItem extends Item {

    /** 单发消耗体力 */
    public static final float STAMINA_COST = 15.0f;
    /** 龙头炮生成距离 (格) */
    public static final double SPAWN_DISTANCE = 1.5;
    /** 梭哈（蹲下右键）发射数量 */
    public static final int SNEAK_BURST = 5;
    /** 梭哈炮之间的横向间距 (格) */
    private static final double BURST_SPACING = 1.5;

    public GasterBlasterItem(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel sl)) return InteractionResultHolder.m_19100_(stack);

        // The eye check comes before the stamina check, so a player without the eye is refused
        // without being charged.
        if (!JudgmentEyeItem.isWorn(sp)) {
            msg(sp, ".gaster_needs_eye"); return InteractionResultHolder.m_19100_(stack);
        }
        boolean burst = sp.m_6144_();
        int count = burst ? SNEAK_BURST : 1;
        // The cost is the configured per-blaster cost times count, taken in one call. A 5-shot
        // burst costs five times a single shot. If it fails, nothing spawns and no combat mark is
        // set.
        if (!StaminaManager.consumeAbility(sp, ModConfig.gasterBlasterStaminaCost() * count)) {
            msg(sp, ".gaster_no_stamina"); return InteractionResultHolder.m_19100_(stack);
        }
        StaminaManager.markCombat(sp);

        Vec3 look = sp.m_20154_();
        // For example, looking straight ahead along +X from eye position (0, 65, 0) gives a base
        // of (1.5, 64.5, 0).
        Vec3 base = sp.m_146892_().m_82549_(look.m_82490_(SPAWN_DISTANCE)).m_82520_(0, -0.5, 0);
        boolean creative = sp.m_7500_() || PermanentGod.isPermanentGod(sp);
        // 梭哈时沿水平 right 向量均匀展开
        Vec3 right = new Vec3(-look.f_82481_, 0, look.f_82479_);
        // (-z, 0, x) is the look vector turned a quarter turn in the horizontal plane. Looking
        // almost straight up or down makes it nearly zero, so a fixed X axis is used to keep the
        // normalization defined.
        if (right.m_82556_() < 1e-4) right = new Vec3(1, 0, 0);
        right = right.m_82541_();
        for (int i = 0; i < count; i++) {
            // This centres the burst on base. With count 5, (count - 1) / 2.0 = 2, so i = 0..4
            // gives offsets -3, -1.5, 0, 1.5 and 3 blocks. A single shot always gets offset 0.
            double offset = burst ? (i - (count - 1) / 2.0) * BURST_SPACING : 0;
            Vec3 pos = base.m_82549_(right.m_82490_(offset));
            GasterBlasterManager.spawn(sl, pos, look, sp.m_20148_(), creative);
        }

        level.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), ModSounds.GASTER_BLASTER.get(),
                SoundSource.PLAYERS, 1.0f, 1.0f);
        sp.m_6674_(hand);
        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * The key must begin with a dot, because it is appended straight to the message prefix.
     */
    private static void msg(ServerPlayer sp, String key) {
        sp.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457" + key), true);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.gaster_blaster")
                .m_130940_(ChatFormatting.WHITE));
    }
}
