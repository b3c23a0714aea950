package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.util.CombatHelper;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;
import cn.lanvovik.determination_extractor_mod_1789827457.util.TrialManager;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * "Over": strips every effect except God from the target and, if the target's health is below
 * the caster's max health, erases it instead: the target gets a persistent NBT mark, loses its
 * inventory and buffs, and is killed. Eye required.
 */
public class OverItem extends Item {

    public static final String ERASED_KEY = "dex_over_erased";

    public OverItem(Properties properties) {
        super(properties);
    }

    /** Strips every effect except God, then tries to erase; false only without the Eye. */
    public static boolean stripEffects(ServerPlayer player, LivingEntity target) {
        // Without the Eye nothing happens at all, not even particles; this is the only false
        // return.
        if (!DanmuJijiItem.requiresEye(player)) return false;
        // Copy the effects first, because removing them while iterating the live collection would
        // break the loop.
        java.util.List<MobEffectInstance> active = new ArrayList<>(target.m_21220_());
        int stripped = 0;
        for (MobEffectInstance effect : active) {
            // God is never stripped, so a target holding it keeps it.
            if (effect.m_19544_() == ModEffects.GOD.get()) continue;
            // Counts only effects that were actually removed; this count fills the chat message.
            if (target.m_21195_(effect.m_19544_())) stripped++;
        }
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123809_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                    30, 0.4, 0.6, 0.4, 0.2);
            level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    SoundEvents.f_12049_, SoundSource.PLAYERS, 1.0F, 1.4F);
        }

        // Erasing runs after stripping, so an erased target has already lost its effects before
        // its inventory is cleared.
        boolean erased = tryErase(player, target);
        player.m_5661_(Component.m_237110_(
                "message.determination_extractor_mod_1789827457" + (erased ? ".over_erased" : ".over_stripped"),
                stripped), true);
        return true;
    }

    /** Erases the target if its health is below the caster's max health. Never erases a player of the caster's trial group. */
    private static boolean tryErase(ServerPlayer player, LivingEntity target) {
        // players in the same trial group are protected
        if (target instanceof ServerPlayer other && TrialManager.isSameGroup(player, other)) {
            return false;
        }
        if (target instanceof ServerPlayer player2 && PermanentGod.isPermanentGod(player2)) return false;
        // Strict less-than: a target at exactly the caster's max health survives, e.g. 20 HP
        // against a max of 20.
        if (!(target.m_21223_() < player.m_21233_())) return false;
        // Only a creative or permanent-god caster may erase a creative player.
        boolean godCast = player.m_7500_() || PermanentGod.isPermanentGod(player);
        if (target instanceof ServerPlayer tp && tp.m_7500_() && !godCast) return false;
        // allow escape
        if (target instanceof ServerPlayer tp && CombatHelper.tryNegateExecution(tp)) return false;

        // The mark goes on persistent data before the kill, so the entity already carries it when
        // kill runs.
        target.getPersistentData().m_128379_(ERASED_KEY, true);
        CombatHelper.clearInventoryAndBuffs(target);
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123812_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                    1, 0.0, 0.0, 0.0, 0.0);
            level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0F, 0.7F);
        }
        CombatHelper.kill(target);
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.over")
                .m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
