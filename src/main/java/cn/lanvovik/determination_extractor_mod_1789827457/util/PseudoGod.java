package cn.lanvovik.determination_extractor_mod_1789827457.util;

import cn.lanvovik.determination_extractor_mod_1789827457.event.ModForgeEvents;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * 伪神：由「我tm可是混沌生草之神！」授予的永久身份。
 *
 * <p>The status is a flag in the player's persisted sub-tag, so it survives death. It doubles max
 * health (re-applied by tick after a respawn, whose new player has no modifiers), makes the
 * environmental damage sources below harmless and shuts the God Heart off.</p>
 */
public final class PseudoGod {

    public static final String PSEUDO_KEY = "dex_pseudo_god";
    /**
     * A fixed UUID lets tick see that the modifier is already present.
     */
    private static final UUID HP_UUID = UUID.fromString("f7a8b9c0-0001-4000-8000-000000000001");

    private PseudoGod() {}

    public static boolean isPseudoGod(ServerPlayer player) {
        return SoulQualityManager.persisted(player).m_128471_(PSEUDO_KEY);
    }

    /** Grants the status and its max-health bonus; the item heals afterwards. */
    public static void becomePseudoGod(ServerPlayer player) {
        SoulQualityManager.persisted(player).m_128379_(PSEUDO_KEY, true);
        applyHealth(player);
    }

    /**
     * Fire, falling, drowning, freezing, explosions and the like, the same environmental set that
     * Chara and Frisk ignore. Depends on the source only.
     */
    public static boolean isImmuneSource(DamageSource source) {
        return ModForgeEvents.isEnvironmentalImmuneSource(source);
    }

    /** A pseudo god cannot take the God Heart, creative or not. */
    public static boolean forbidsGodHeart(ServerPlayer player) {
        return isPseudoGod(player);
    }

    public static void tick(ServerPlayer player) {
        // Non-pseudo players return after one key read.
        if (!isPseudoGod(player)) return;
        applyHealth(player);
    }

    // doubles max health while the status is held
    private static void applyHealth(ServerPlayer player) {
        var hp = player.m_21051_(Attributes.f_22276_);
        if (hp != null && hp.m_22111_(HP_UUID) == null)
            hp.m_22118_(new AttributeModifier(HP_UUID, "pseudo_god_hp", 1.0, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }
}
