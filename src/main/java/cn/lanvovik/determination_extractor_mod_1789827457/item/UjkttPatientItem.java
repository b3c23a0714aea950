/*
 * Runs a two-phase ability kept in the player's persistent data. On the server, a use stores a
 * deadline PARRY_TICKS past the current m_46467_ value, and isParrying reports true until that
 * clock reaches it. handleParry, given a hurt event, clamps the damage and calls enterStation.
 * enterStation clears the deadline, sets STATION_KEY, and for a living attacker stores its name
 * and shifts five player attributes with fixed-UUID modifiers. While STATION_KEY is set, each tick
 * call heals and draws particles; once m_21223_ reaches m_21233_, exitStation removes the
 * modifiers and starts COOLDOWN_TICKS, while reset clears the same state with no cooldown.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

import org.joml.Vector3f;

/** Parry stance that converts incoming hits into a controlled healing/copy-stats loop. */
public class UjkttPatientItem extends Item {
    public static final int PARRY_TICKS = 200;               // 10.0s parry window
    public static final float DAMAGE_CAP_FRACTION = 0.50F;   // 最多承受 50% 最大生命值
    public static final int COOLDOWN_TICKS = 1_200;          // 60.0s cooldown after each station
    public static final float REGEN_PER_SECOND = 0.01F;      // 1.0% 最大生命值/秒
    /**
     * 52 * 20 + 8 = 1048 ticks, passed to SoundLoopManager.start as the loop length; at the 20
     * ticks per second used by the other constants that is 52.4 seconds.
     */
    public static final int UJULB_LOOP_TICKS = 52 * 20 + 8;
    /**
     * These keys are read and written by use, isParrying, handleParry, tick, exitStation and
     * reset, so renaming one orphans state already stored on players.
     */
    public static final String PARRY_UNTIL_KEY = "dex_patient_parry_until";
    public static final String STATION_KEY = "dex_patient_station";
    public static final String STATION_ATTACKER_KEY = "dex_patient_attacker";

    // 固定 UUID：第二次过站时先移除旧 modifier，避免属性叠加。
    private static final UUID ATTACK_UUID = UUID.fromString("e4f5a6b7-0001-4000-8000-000000000001");
    private static final UUID HP_UUID = UUID.fromString("e4f5a6b7-0002-4000-8000-000000000002");
    private static final UUID ARMOR_UUID = UUID.fromString("e4f5a6b7-0003-4000-8000-000000000003");
    private static final UUID TOUGHNESS_UUID = UUID.fromString("e4f5a6b7-0004-4000-8000-000000000004");
    private static final UUID SPEED_UUID = UUID.fromString("e4f5a6b7-0005-4000-8000-000000000005");

    public UjkttPatientItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Returns early off the server, so the parry deadline and cooldown are only written
        // server-side.
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (player instanceof ServerPlayer serverPlayer) {
            // A running station refuses a new parry before the cooldown is checked, because the
            // PARRY_TICKS cooldown set below can expire while the station is still running.
            if (isInStation(serverPlayer)) {
                message(serverPlayer, "ujktt_station_active");
                return InteractionResultHolder.m_19100_(stack);
            }
            if (player.m_36335_().m_41519_(this)) {
                message(serverPlayer, "ujktt_cooldown");
                return InteractionResultHolder.m_19100_(stack);
            }
            // Stores an absolute deadline: a use at time 5000 writes 5200, and isParrying compares
            // the same clock against it.
            serverPlayer.getPersistentData().m_128356_(PARRY_UNTIL_KEY, level.m_46467_() + PARRY_TICKS);
            message(serverPlayer, "ujktt_parry_start");
            // The item cooldown equals the parry window, so the item can't be reused while this
            // parry is open; exitStation later overwrites it with COOLDOWN_TICKS.
            player.m_36335_().m_41524_(this, PARRY_TICKS);
            player.m_6674_(hand);
            return InteractionResultHolder.m_19090_(stack);
        }
        return InteractionResultHolder.m_19100_(stack);
    }

    public static boolean isParrying(ServerPlayer player) {
        long until = player.getPersistentData().m_128454_(PARRY_UNTIL_KEY);
        // The until > 0 guard makes a zero value count as not parrying.
        return until > 0L && player.m_9236_().m_46467_() < until;
    }

    public static boolean isInStation(ServerPlayer player) {
        return player.getPersistentData().m_128471_(STATION_KEY);
    }

    /** Writes the capped damage, then starts the station even if that damage amount was zero. */
    public static void handleParry(ServerPlayer player, LivingHurtEvent event) {
        // The cap is the smaller of half of m_21233_ and m_21223_ minus one, floored at zero: with
        // 20 and 12 it is min(10, 11) = 10; with 20 and 1 it is 0, so the hit is reduced to
        // nothing.
        float cap = Math.min(player.m_21233_() * DAMAGE_CAP_FRACTION, Math.max(0.0F, player.m_21223_() - 1.0F));
        event.setAmount(Math.max(0.0F, Math.min(event.getAmount(), cap)));
        // Only a living source other than the player counts; otherwise attacker is null and the
        // station starts without copying stats.
        LivingEntity attacker = event.getSource().m_7639_() instanceof LivingEntity living && living != player ? living : null;
        enterStation(player, attacker);
    }

    private static void enterStation(ServerPlayer player, @Nullable LivingEntity attacker) {
        CompoundTag data = player.getPersistentData();
        // Removing the deadline stops isParrying from finding it, so later hits in the same window
        // don't start the station again.
        data.m_128473_(PARRY_UNTIL_KEY);
        data.m_128379_(STATION_KEY, true);
        if (attacker != null) {
            data.m_128359_(STATION_ATTACKER_KEY, attacker.m_7755_().getString());
            copyStats(player, attacker);
        }
        // Keeps m_21223_ at 1 or more after entering.
        player.m_21153_(Math.max(1.0F, player.m_21223_())); // 过站从不直接致死
        message(player, "ujktt_station_start");
        SoundLoopManager.start(player, ModSounds.UJULB, UJULB_LOOP_TICKS);
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12563_, SoundSource.PLAYERS, 1.0F, 0.6F);
            serverLevel.m_8767_(ParticleTypes.f_123747_, player.m_20185_(), player.m_20188_(), player.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    public static void tick(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128471_(STATION_KEY)) return;
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) return;
        // One heal every 20 ticks of REGEN_PER_SECOND times m_21233_, e.g. 0.2 for a value of 20;
        // the aura call every third tick is thinned further inside emitStationAura.
        if (player.f_19797_ % 20 == 0) {
            player.m_5634_(player.m_21233_() * REGEN_PER_SECOND);
        }
        if (player.f_19797_ % 3 == 0) {
            emitStationAura(player, serverLevel);
        }
        // The exit test runs after the heal on the same tick, so the heal that reaches m_21233_
        // ends the station at once.
        if (player.m_21223_() >= player.m_21233_()) {
            exitStation(player);
        }
    }

    private static void exitStation(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.m_128473_(STATION_KEY);
        data.m_128473_(STATION_ATTACKER_KEY);
        data.m_128473_(PARRY_UNTIL_KEY);
        removeStats(player);
        // Applied after removeStats so m_21223_ is not left above m_21233_ once the modifiers are
        // gone.
        player.m_21153_(Math.min(player.m_21223_(), player.m_21233_()));
        message(player, "ujktt_station_end");
        // The static method names the registered item instead of this; the 1200-tick cooldown
        // replaces the shorter one set by use.
        player.m_36335_().m_41524_(ModItems.UJKTT_MOST_PATIENT.get(), COOLDOWN_TICKS);
        SoundLoopManager.stop(player);
    }

    /** Clears all parry and station state without applying the exit cooldown. */
    public static void reset(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.m_128473_(PARRY_UNTIL_KEY);
        data.m_128473_(STATION_KEY);
        data.m_128473_(STATION_ATTACKER_KEY);
        // Unlike exitStation, m_21223_ is left untouched and no cooldown or message is given.
        removeStats(player);
        SoundLoopManager.stop(player);
    }

    public static void grant(ServerPlayer player) {
        ItemStack stack = new ItemStack(ModItems.UJKTT_MOST_PATIENT.get());
        // Falls back to m_36176_ when m_36054_ returns false.
        if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        message(player, "ujktt_granted");
    }

    private static void copyStats(ServerPlayer player, LivingEntity attacker) {
        // Attack is copied only when the attacker has that attribute instance.
        if (attacker.m_21051_(Attributes.f_22281_) != null) {
            copy(player, Attributes.f_22281_, ATTACK_UUID, "ujktt_attack", attacker.m_21133_(Attributes.f_22281_));
        }
        copy(player, Attributes.f_22276_, HP_UUID, "ujktt_hp", attacker.m_21133_(Attributes.f_22276_));
        copy(player, Attributes.f_22284_, ARMOR_UUID, "ujktt_armor", attacker.m_21133_(Attributes.f_22284_));
        copy(player, Attributes.f_22285_, TOUGHNESS_UUID, "ujktt_toughness", attacker.m_21133_(Attributes.f_22285_));
        copy(player, Attributes.f_22279_, SPEED_UUID, "ujktt_speed", attacker.m_21133_(Attributes.f_22279_));
    }

    private static void copy(ServerPlayer player, Attribute attribute, UUID uuid, String name, double value) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) return;
        // The old modifier goes first so delta is measured from the value without it: attacker 30
        // and player 20 give +10, and a later station against a 15 attacker gives -5 instead of
        // stacking.
        instance.m_22120_(uuid);
        double delta = value - instance.m_22135_();
        instance.m_22125_(new AttributeModifier(uuid, name, delta, AttributeModifier.Operation.ADDITION));
    }

    private static void removeStats(ServerPlayer player) {
        remove(player, Attributes.f_22281_, ATTACK_UUID);
        remove(player, Attributes.f_22276_, HP_UUID);
        remove(player, Attributes.f_22284_, ARMOR_UUID);
        remove(player, Attributes.f_22285_, TOUGHNESS_UUID);
        remove(player, Attributes.f_22279_, SPEED_UUID);
    }

    private static void remove(ServerPlayer player, Attribute attribute, UUID uuid) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance != null) instance.m_22120_(uuid);
    }

    private static void emitStationAura(ServerPlayer player, ServerLevel level) {
        // Lets through only the first 15 of every 30 ticks; with the caller's every-third-tick
        // filter that is ticks 0, 3, 6, 9 and 12 of each 30, i.e. five bursts and then a pause.
        if ((player.f_19797_ / 15) % 2 != 0) return;

        DustParticleOptions crimson = new DustParticleOptions(new Vector3f(0.75F, 0.0F, 0.0F), 1.4F);
        DustParticleOptions white = new DustParticleOptions(new Vector3f(1.0F, 1.0F, 1.0F), 1.2F);

        double cx = player.m_20185_();
        double cz = player.m_20189_();
        double baseY = player.m_20186_();
        double height = player.m_20206_();
        // Six crimson points with t stepping 0.2 from 0 to 1 form a diagonal: the x offset runs
        // from +0.25 to -0.25 while the height rises from 25% to 75% of m_20206_.
        for (int i = 0; i < 6; i++) {
            double t = i / 5.0D;
            level.m_8767_(crimson, cx + (0.25D - 0.5D * t), baseY + height * (0.25D + 0.5D * t), cz,
                    1, 0.02D, 0.02D, 0.02D, 0.0D);
        }

        double eyeY = player.m_20188_();
        // (gx, gz) is the unit vector for the angle f_20883_ in degrees and (gz, -gx) is
        // perpendicular to it, so the last two puffs sit 0.45 to either side while the first two
        // sit 0.45 above and below eyeY.
        double gx = Math.cos(player.f_20883_ * Math.PI / 180.0D);
        double gz = Math.sin(player.f_20883_ * Math.PI / 180.0D);
        level.m_8767_(white, cx, eyeY + 0.45D, cz, 2, 0.02D, 0.02D, 0.02D, 0.0D);
        level.m_8767_(white, cx, eyeY - 0.45D, cz, 2, 0.02D, 0.02D, 0.02D, 0.0D);
        level.m_8767_(white, cx + gz * 0.45D, eyeY, cz - gx * 0.45D, 2, 0.02D, 0.02D, 0.02D, 0.0D);
        level.m_8767_(white, cx - gz * 0.45D, eyeY, cz + gx * 0.45D, 2, 0.02D, 0.02D, 0.02D, 0.0D);
    }

    private static void message(ServerPlayer player, String key) {
        // Every key is prefixed with the mod's message namespace and sent with the flag set to
        // true.
        player.m_5661_(Component.m_237115_(
                "message.determination_extractor_mod_1789827457." + key), true);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // One fixed translated line, coloured light purple, whatever the stack or flag.
        tooltip.add(Component.m_237115_(
                "tooltip.determination_extractor_mod_1789827457.ujktt_most_patient"
        ).m_130940_(ChatFormatting.LIGHT_PURPLE));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Returns true for every stack.
        return true;
    }
}
