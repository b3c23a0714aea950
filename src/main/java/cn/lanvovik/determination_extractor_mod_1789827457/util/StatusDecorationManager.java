/*
 * Keeps server-side decorations around a player each tick while the SUPER_VOID effect is on them.
 * tick finds that player's decorative Guardian Blasters within 32 blocks and spawns a missing dark
 * (variant 0) or white one, then emits dust particles. Without the effect, it passes every found
 * blaster to m_146870_ instead. The particle colour cycles through three shared constants by the
 * player's counter f_19797_, and emitBones and emitEyes act only on every third and every second
 * value of that counter.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.util;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.GuardianBlasterEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.ModEntities;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Server-side logic for status decorations:
 * <ul>
 *   <li>Super Void — two decorative Guardian Blasters plus bone and eye particles</li>
 * </ul>
 */
public final class StatusDecorationManager {

    /**
     * Dust colours as RGB components in the 0–1 range, picked by colorFor.
     */
    private static final Vector3f BLUE  = new Vector3f(0.25f, 0.45f, 1.0f);
    private static final Vector3f YELLOW = new Vector3f(1.0f, 0.85f, 0.15f);
    private static final Vector3f RED   = new Vector3f(1.0f, 0.25f, 0.25f);

    private StatusDecorationManager() {
    }


    public static void tick(ServerPlayer player) {
        // Only continues where the player's level is a ServerLevel, which the spawning and
        // particle sending below require.
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        boolean superVoid = player.m_21023_((MobEffect) ModEffects.SUPER_VOID.get());

        // The search box is the player's bounding box grown by 32 in each direction, and only
        // decorative blasters whose owner UUID equals this player's match, so other players'
        // decorations are left alone.
        List<GuardianBlasterEntity> nearby = level.m_6443_(
                GuardianBlasterEntity.class,
                player.m_20191_().m_82400_(32.0),
                b -> b.isDecorative() && player.m_20148_().equals(b.getOwnerUUID())
        );

        // Without the effect, no particles are sent and nothing is spawned.
        if (!superVoid) {
            for (GuardianBlasterEntity blaster : nearby) {
                blaster.m_146870_();
            }
            return;
        }

        boolean hasDark = false;
        boolean hasWhite = false;
        // Any variant other than 0 counts as white.
        for (GuardianBlasterEntity blaster : nearby) {
            if (blaster.getVariant() == 0) {
                hasDark = true;
            } else {
                hasWhite = true;
            }
        }

        // At most one of each variant is spawned per call, and existing duplicates are kept; an
        // owned blaster farther than 32 blocks is not seen, so a new one is spawned. The dark one
        // gets side 1.0 and the white one gets -1.0.
        if (!hasDark) {
            spawnDecoration(level, player, 0, 1.0);
        }
        if (!hasWhite) {
            spawnDecoration(level, player, 1, -1.0);
        }


        emitBones(player);
        emitEyes(player);
    }

    private static void spawnDecoration(ServerLevel level, ServerPlayer player, int variant, double side) {
        GuardianBlasterEntity blaster = (GuardianBlasterEntity) ((EntityType) ModEntities.GUARDIAN_BLASTER.get())
                .m_20615_(level);
        // With no entity, nothing is spawned, and the next tick retries because the variant is
        // still missing.
        if (blaster == null) {
            return;
        }
        // All fields are set before the entity is added to the level at the end, placed 1.6 above
        // the player's feet with the player's yaw and zero pitch.
        blaster.setDecorative(true);
        blaster.setVariant(variant);
        blaster.setOwnerUUID(player.m_20148_());
        blaster.setSide(side);
        blaster.m_7678_(player.m_20185_(), player.m_20186_() + 1.6, player.m_20189_(),
                player.m_146908_(), 0.0f);
        level.m_7967_(blaster);
    }

    private static void emitBones(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        // Runs only on counter values divisible by 3, e.g. 0, 3, 6.
        if (player.f_19797_ % 3 != 0) {
            return;
        }
        Vector3f color = colorFor(player.f_19797_);
        Vec3 look = player.m_20154_();
        // (-z, 0, x) is horizontal and perpendicular to the look vector; it is near zero when
        // looking straight up or down, so a fixed x axis is used then.
        Vec3 right = new Vec3(-look.f_82481_, 0.0, look.f_82479_);
        if (right.m_82556_() < 1.0e-4) {
            right = new Vec3(1.0, 0.0, 0.0);
        }
        right = right.m_82541_();
        DustParticleOptions dust = new DustParticleOptions(color, 1.0f);
        // The side values -1 and 1 mirror the points. i gives sideways offsets 1.1, 1.65 and 2.2
        // at heights 0.8, 1.4 and 2.0, six points in all.
        for (int side = -1; side <= 1; side += 2) {
            for (int i = 0; i < 3; i++) {
                Vec3 pos = player.m_20182_()
                        .m_82549_(right.m_82490_(side * (1.1 + i * 0.55)))
                        .m_82520_(0.0, 0.8 + i * 0.6, 0.0);
                level.m_8767_(dust, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                        2, 0.05, 0.05, 0.05, 0.0);
            }
        }
    }

    private static void emitEyes(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        // Runs on even counter values, placing particles 0.35 ahead along the look's x and z and
        // 0.05 below m_20188_.
        if (player.f_19797_ % 2 != 0) {
            return;
        }
        Vector3f color = colorFor(player.f_19797_);
        DustParticleOptions dust = new DustParticleOptions(color, 1.0f);
        Vec3 look = player.m_20154_();
        double x = player.m_20185_() + look.f_82479_ * 0.35;
        double y = player.m_20188_() - 0.05;
        double z = player.m_20189_() + look.f_82481_ * 0.35;
        level.m_8767_(dust, x, y, z, 3, 0.06, 0.06, 0.06, 0.0);
    }

    private static Vector3f colorFor(int tick) {
        // The colour changes every 4 ticks in a 12-tick loop: 0–3 blue, 4–7 yellow, 8–11 red. A
        // negative counter yields a remainder of 0, -1 or -2 and always falls to blue.
        return switch ((tick / 4) % 3) {
            case 1 -> YELLOW;
            case 2 -> RED;
            default -> BLUE;
        };
    }
}
