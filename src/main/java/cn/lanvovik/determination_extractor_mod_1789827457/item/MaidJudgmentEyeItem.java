/*
 * Runs an auto-attack mode that is stored as a boolean flag in the player's persistent data. Using
 * the item while it is worn flips that flag. Outside code must call tick on every server tick; it
 * acts only while the flag is set and the eye is still worn. Each time, it picks the nearest
 * living monster and, on fixed tick intervals, tries three attacks: a fan of bones, a Gaster
 * Blaster, and a close-range knockback. Each attack fires only if StaminaManager accepts its
 * stamina cost.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.BoneProjectile;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.ModEntities;
import cn.lanvovik.determination_extractor_mod_1789827457.util.CuriosCompat;
import cn.lanvovik.determination_extractor_mod_1789827457.util.GasterBlasterManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.StaminaManager;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 女仆审判之眼：模式开关。
 *  - 开启时：周期自动向最近怪物投掷骨矛、发射 Gaster Blaster，怪物贴近时将其击飞。
 *  - 攻击消耗体力，体力不足时不发动。
 *  - 需把眼睛戴在头盔/Curios 槽位，否则右键无效。
 */
public class MaidJudgmentEyeItem extends Item {

    /**
     * Persistent-data key for the mode flag. A player who has never toggled has no entry, and that
     * reads as off.
     */
    public static final String MODE_KEY = "dex_maid_judgment_mode";

    public MaidJudgmentEyeItem(Properties props) { super(props); }

    /**
     * The head-slot check uses instanceof, so any MaidJudgmentEyeItem counts there. Otherwise
     * CuriosCompat is asked about the registered eye. Both the toggle and tick call this, so
     * taking the eye off stops attacks even while the flag stays on.
     */
    public static boolean isWorn(LivingEntity p) {
        if (p.m_6844_(EquipmentSlot.HEAD).m_41720_() instanceof MaidJudgmentEyeItem) return true;
        return CuriosCompat.isEquipped(p, ModItems.MAID_JUDGMENT_EYE.get());
    }
    public static boolean isMode(Player p) { return p.getPersistentData().m_128471_(MODE_KEY); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only the server branch reads or writes the flag. The client just returns the stack.
        if (!level.f_46443_) {
            if (!isWorn(player)) {
                player.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.maid_eye_needs_wear"), true);
                // Fails without touching the flag, so the mode can't be switched on unless the eye
                // is worn.
                return InteractionResultHolder.m_19100_(stack);
            }
            // Negates the stored value, so each use toggles the mode. The message key is picked
            // from the new value.
            boolean newMode = !isMode(player);
            player.getPersistentData().m_128379_(MODE_KEY, newMode);
            player.m_5661_(Component.m_237115_(
                "message.determination_extractor_mod_1789827457." + (newMode ? "maid_judgment_on" : "maid_judgment_off")), true);
        }
        // Succeeds on both sides. The boolean passed is the client-side flag, so it differs
        // between the two sides.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    /** 每 tick 调用：找目标、释放攻击。 */
    public static void tick(ServerPlayer player) {
        // Ends early unless the player is in a server level, which the entity search and spawning
        // below need.
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        if (!isMode(player) || !isWorn(player)) return;

        // 寻找最近怪物
        Monster target = level.m_6443_(Monster.class,
            player.m_20191_().m_82400_(16.0), LivingEntity::m_6084_)
            .stream().min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
        // The search box is the player's box grown by 16 in every direction and is filtered to
        // living monsters. The one with the smallest squared distance wins. If none is found, no
        // attack runs and no stamina is spent.
        if (target == null || !target.m_6084_()) return;

        // All three attacks key off this tick count. At t = 440, which divides by 20, 55 and 40,
        // every attack tries in the same tick, and each one pays its own cost of 1, 15 or 10
        // stamina.
        int t = player.f_19797_;
        // 骨矛：体力足才发
        if (t % 20 == 0 && StaminaManager.consumeAbility(player, 1f)) {
            // Because of the && order, stamina is only consumed on matching ticks. Bones fire only
            // when consumeAbility returns true.
            fireBones(level, player, target);
        }
        // Gaster Blaster：体力足才发射
        if (t % 55 == 0 && StaminaManager.consumeAbility(player, 15f)) {
            // The blaster is aimed from the player's position toward the target's eye point.
            Vec3 origin = new Vec3(player.m_20185_(), player.m_20188_(), player.m_20189_());
            Vec3 dir = target.m_146892_().m_82546_(origin);
            // If the squared length is 1e-4 or less there is no usable direction, so no blaster
            // spawns. The 15 stamina has already been taken by this point.
            if (dir.m_82556_() > 1e-4)
                GasterBlasterManager.spawn(level, origin, dir.m_82541_(), player.m_20148_(), false);
        }
        // 贴近怪物：击飞（消耗体力，没体力不发）
        if (player.m_20270_(target) < 4.5 && t % 40 == 0 && StaminaManager.consumeAbility(player, 10f)) {
            // The knockback runs only when the target is within 4.5 blocks, on every 40th tick,
            // and only if 10 stamina is paid.
            Vec3 away = target.m_20182_().m_82546_(player.m_20182_());
            // Dropping y makes the push purely horizontal. The vertical kick is set separately
            // below.
            away = new Vec3(away.f_82479_, 0, away.f_82481_);
            // If the target stands straight above or below the player, the horizontal offset is
            // near zero. The flattened look vector is used instead.
            if (away.m_82556_() < 1e-4) away = new Vec3(player.m_20154_().f_82479_, 0, player.m_20154_().f_82481_);
            // Sets the push length to 3. For example, an offset of (3, 0, 4) normalizes to (0.6,
            // 0, 0.8) and becomes (1.8, 0, 2.4).
            away = away.m_82541_().m_82490_(3.0);
            // Replaces the target's velocity outright, with a fixed upward component of 1.5.
            target.m_20334_(away.f_82479_, 1.5, away.f_82481_);
            // Marks the entity so its changed motion is sent to clients.
            target.f_19864_ = true;
        }
    }

    /**
     * Fires five bones for i from -2 to 2. Each direction is rotated by i × 0.12 about the
     * vertical axis, giving a spread of -0.24 to 0.24. Every bone has speed 2 and no inaccuracy.
     * One sound plays after all five spawn.
     */
    private static void fireBones(ServerLevel level, ServerPlayer player, LivingEntity target) {
        Vec3 origin = new Vec3(player.m_20185_(), player.m_20188_() - 0.2, player.m_20189_());
        Vec3 dir = target.m_146892_().m_82546_(origin);
        // A degenerate direction returns before any bone or sound. The 1 stamina was already spent
        // by the caller.
        if (dir.m_82556_() < 1e-4) return;
        dir = dir.m_82541_();
        for (int i = -2; i <= 2; i++) {
            BoneProjectile p = new BoneProjectile(ModEntities.BONE_PROJECTILE.get(), player, level);
            p.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
            Vec3 d = dir.m_82524_(i * 0.12f);
            p.m_6686_(d.f_82479_, d.f_82480_, d.f_82481_, 2.0f, 0f);
            level.m_7967_(p);
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_12382_, SoundSource.HOSTILE, 1.0f, 1.3f);
    }

    /**
     * Adds a single aqua translated line to the tooltip.
     */
    @Override public void m_7373_(ItemStack s, @Nullable Level l, List<Component> c, TooltipFlag f) {
        c.add(Component.m_237115_(
            "tooltip.determination_extractor_mod_1789827457.maid_judgment_eye").m_130940_(ChatFormatting.AQUA));
    }
}
