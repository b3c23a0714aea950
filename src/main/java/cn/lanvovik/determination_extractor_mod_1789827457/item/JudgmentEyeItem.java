package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.AsgoreEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.CuriosCompat;
import cn.lanvovik.determination_extractor_mod_1789827457.util.LoveSystem;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;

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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * JUDGMENT EYE — a helmet. As long as it is worn, the wearer:
 *  - has max HP cut by 80%, and
 *  - has armor pinned at 1.
 *
 * Wearing it grants a kit (bone, gravity control, gaster blaster). The eye's percent damage
 * and KR duration scale with the victim's level.
 */
public class JudgmentEyeItem extends ArmorItem {

    /**
     * These UUIDs are fixed so the same modifiers can be found and removed on later ticks. The HP
     * modifier is permanent and saved with the player, so changing the UUID would leave saved
     * copies behind.
     */
    public static final UUID HP_LOCK_UUID = UUID.fromString("b2c3d4e5-0001-4000-8000-000000000001");
    public static final UUID ARMOR_LOCK_UUID = UUID.fromString("b2c3d4e5-0002-4000-8000-000000000002");

    /** Max HP is multiplied by (1 - 0.8): 20% of normal while worn. */
    public static final float HP_LOCK = -0.80f;
    /** Armor value the wearer is pinned to. */
    public static final float ARMOR_LOCK_VALUE = 1.0f;

    /** PersistentData flag: when true, the Judgment Eye skips emitting its eye particles.
     *  Right-clicking the eye toggles it. */
    public static final String PARTICLES_OFF_KEY = "dex_eye_particles_off";

    private static final String KIT_GRANTED_KEY = "dex_eye_kit_granted";

    public JudgmentEyeItem(Properties properties) {
        super(ModArmorMaterials.JUDGMENT_EYE, ArmorItem.Type.HELMET, properties);
    }

    /** Empty armor texture, so no armor model is drawn. */
    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // Points at an empty layer so the helmet draws no armor model.
        return "determination_extractor_mod_1789827457:textures/models/armor/empty_layer_1.png";
    }

    public static boolean isWorn(LivingEntity entity) {
        // Permanent gods always count as wearing the eye.
        if (entity instanceof ServerPlayer sp && PermanentGod.isPermanentGod(sp)) return true;
        if (entity.m_6844_(EquipmentSlot.HEAD).m_41720_() instanceof JudgmentEyeItem) {
            return true;
        }
        return CuriosCompat.isEquipped(entity, ModItems.JUDGMENT_EYE.get());
    }

    /**
     * Gate for using the eye at all: permanent god, STOMACH ACHE equipped, or LOVE level 1.
     * In creative, the eye may be used up to LOVE level 10.
     */
    public static boolean canWear(Player player) {
        // The gate applies only to server players. On the client the check always passes.
        if (player.m_9236_().f_46443_) return true;
        if (!(player instanceof ServerPlayer sp)) return true;
        if (PermanentGod.isPermanentGod(sp)) return true;
        if (StomachAcheItem.isEquipped(sp)) return true; // equipping STOMACH ACHE permits the eye
        int lv = LoveSystem.getLevel(sp);
        // In creative mode any LOVE level up to 10 passes. Otherwise the level must be exactly 1.
        return player.m_7500_() ? lv <= 10 : lv == 1;
    }

    /** Server tick — applies/releases the locks and maintains the gated gear. */
    public static void tickWearer(ServerPlayer player) {
        // Players who may not wear the eye lose it, its locks and its kit.
        if (!canWear(player)) {
            // Players who fail the gate lose every eye copy, the stat locks and the kit on every
            // tick they fail it.
            purgeEyes(player);
            releaseLocks(player);
            removeKit(player);
            return;
        }
        // Permanent gods get no locks but keep the eye particles and the kit.
        if (PermanentGod.isPermanentGod(player)) {
            // Permanent gods never carry the locks. This clears any left over from before the god
            // status.
            releaseLocks(player);
            emitEyeParticles(player);
            grantKit(player);
            return;
        }
        boolean worn = isWorn(player);
        if (!worn) {
            releaseLocks(player);
            removeKit(player);
            return;
        }
        applyLocks(player);
        emitEyeParticles(player);
        grantKit(player);
    }

    /** Grants the eye's kit (bone + gravity control + gaster blaster) once. */
    private static void grantKit(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        // The flag makes the kit a one-time grant per wearing. removeKit clears it, so wearing the
        // eye again grants a fresh kit.
        if (tag.m_128471_(KIT_GRANTED_KEY)) return;
        tag.m_128379_(KIT_GRANTED_KEY, true);
        giveOrDrop(player, new ItemStack(ModItems.BONE.get()));
        giveOrDrop(player, new ItemStack(ModItems.GRAVITY_CONTROL.get()));
        giveOrDrop(player, new ItemStack(ModItems.GASTER_BLASTER.get()));
        player.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.eye_kit_granted"), true);
    }

    /** Removes the granted items again if the wearer gave up the eye. */
    private static void removeKit(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.m_128471_(KIT_GRANTED_KEY)) return;
        tag.m_128473_(KIT_GRANTED_KEY);
        Item[] kit = {ModItems.BONE.get(), ModItems.GRAVITY_CONTROL.get(), ModItems.GASTER_BLASTER.get()};
        boolean changed = false;
        for (Item item : kit) {
            // This removes every matching stack, including copies obtained some other way than the
            // grant.
            changed |= removeItem(player, item);
            // Curios slots are emptied as well as the vanilla inventory.
            CuriosCompat.clearItem(player, item);
        }
        if (changed) {
            // Pushes the changed slots to the client, and to any other open container menu too.
            player.f_36095_.m_38946_();
            if (player.f_36096_ != player.f_36095_) player.f_36096_.m_38946_();
        }
    }

    /** Empties matching stacks from the main inventory, armor and offhand slots. Returns whether anything was removed. */
    private static boolean removeItem(ServerPlayer player, Item item) {
        boolean changed = false;
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.f_35974_.size(); i++) {
            if (inv.f_35974_.get(i).m_41720_() == item) {
                inv.f_35974_.set(i, ItemStack.f_41583_);
                changed = true;
            }
        }
        for (int i = 0; i < inv.f_35975_.size(); i++) {
            if (inv.f_35975_.get(i).m_41720_() == item) {
                inv.f_35975_.set(i, ItemStack.f_41583_);
                changed = true;
            }
        }
        for (int i = 0; i < inv.f_35976_.size(); i++) {
            if (inv.f_35976_.get(i).m_41720_() == item) {
                inv.f_35976_.set(i, ItemStack.f_41583_);
                changed = true;
            }
        }
        return changed;
    }

    private static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        // Whatever the inventory cannot take is dropped at the player.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    /** Destroys every copy of the Judgment Eye in the player's inventory / Curios. */
    private static void purgeEyes(ServerPlayer player) {
        Item eye = ModItems.JUDGMENT_EYE.get();
        boolean changed = false;
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.f_35974_.size(); i++) {
            if (inv.f_35974_.get(i).m_41720_() == eye) { inv.f_35974_.set(i, ItemStack.f_41583_); changed = true; }
        }
        for (int i = 0; i < inv.f_35975_.size(); i++) {
            if (inv.f_35975_.get(i).m_41720_() == eye) { inv.f_35975_.set(i, ItemStack.f_41583_); changed = true; }
        }
        for (int i = 0; i < inv.f_35976_.size(); i++) {
            if (inv.f_35976_.get(i).m_41720_() == eye) { inv.f_35976_.set(i, ItemStack.f_41583_); changed = true; }
        }
        CuriosCompat.clearItem(player, eye);
        if (changed) {
            player.f_36095_.m_38946_();
            if (player.f_36096_ != player.f_36095_) player.f_36096_.m_38946_();
        }
    }

    /**
     * Right-clicking toggles the wearer's eye particles (see {@link #PARTICLES_OFF_KEY}).
     * Sneak+right-click plays the ARROGANT sound instead.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        // Sneaking plays the sound only and leaves the particle setting unchanged.
        if (player.m_6047_() && player instanceof ServerPlayer sp) {
            SoundLoopManager.playOnce(sp, ModSounds.ARROGANT);
            return InteractionResultHolder.m_19096_(stack);
        }
        CompoundTag tag = player.getPersistentData();
        // A missing key reads as false, so the first click turns the particles off.
        boolean nowOff = !tag.m_128471_(PARTICLES_OFF_KEY);
        tag.m_128379_(PARTICLES_OFF_KEY, nowOff);
        player.m_5661_(Component.m_237115_(
                "message.determination_extractor_mod_1789827457" + (nowOff ? ".eye_particles_off" : ".eye_particles_on")), true);
        return InteractionResultHolder.m_19096_(stack);
    }

    /** Sets max HP to base * (1 + HP_LOCK) and armor points to ARMOR_LOCK_VALUE. */
    private static void applyLocks(ServerPlayer player) {
        AttributeInstance hp = player.m_21051_(Attributes.f_22276_);
        // Added only once and saved permanently. MULTIPLY_TOTAL scales the final value: base 20
        // becomes 20 × (1 - 0.8) = 4 max HP.
        if (hp != null && hp.m_22111_(HP_LOCK_UUID) == null) {
            // MULTIPLY_TOTAL: new = value * (1 + HP_LOCK)
            hp.m_22125_(new AttributeModifier(HP_LOCK_UUID, "judgment_eye_hp",
                    HP_LOCK, AttributeModifier.Operation.MULTIPLY_TOTAL));
            if (player.m_21223_() > player.m_21233_()) player.m_21153_(player.m_21233_());
        }
        AttributeInstance armor = player.m_21051_(Attributes.f_22284_);
        if (armor != null) {
            // Compensate so the total value lands on ARMOR_LOCK_VALUE.
            armor.m_22120_(ARMOR_LOCK_UUID);
            double compensate = ARMOR_LOCK_VALUE - armor.m_22135_();
            armor.m_22118_(new AttributeModifier(ARMOR_LOCK_UUID, "judgment_eye_armor",
                    compensate, AttributeModifier.Operation.ADDITION));
        }
    }

    private static void releaseLocks(ServerPlayer player) {
        AttributeInstance hp = player.m_21051_(Attributes.f_22276_);
        if (hp != null) hp.m_22120_(HP_LOCK_UUID);
        AttributeInstance armor = player.m_21051_(Attributes.f_22284_);
        if (armor != null) armor.m_22120_(ARMOR_LOCK_UUID);
    }

    /** Emits alternating yellow/blue dust in front of the wearer's eyes.
     *  Suppressed while the wearer has particles off. */
    private static void emitEyeParticles(ServerPlayer player) {
        if (player.getPersistentData().m_128471_(PARTICLES_OFF_KEY)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        // Particles are emitted every 4 ticks, and the colour alternates with each emission,
        // giving an 8-tick cycle.
        if ((player.f_19797_ % 4) != 0) return; // every 4 ticks
        long beat = player.f_19797_ / 4;
        boolean yellowSide = (beat % 2) == 0;
        DustParticleOptions dust = yellowSide
                ? new DustParticleOptions(new Vector3f(1.0f, 0.85f, 0.1f), 1.0f)
                : new DustParticleOptions(new Vector3f(0.2f, 0.6f, 1.0f), 1.0f);
        Vec3 look = player.m_20154_();
        // Placed 0.35 blocks along the look direction, in front of the face. The vertical look
        // component does not move the point.
        double eyeX = player.m_20185_() + look.f_82479_ * 0.35;
        double eyeY = player.m_20188_() - 0.05;
        double eyeZ = player.m_20189_() + look.f_82481_ * 0.35;
        level.m_8767_(dust, eyeX, eyeY, eyeZ, 4, 0.08, 0.08, 0.08, 0.0);
        level.m_8767_(ParticleTypes.f_123744_, eyeX, eyeY, eyeZ, 2, 0.05, 0.05, 0.05, 0.01);
    }

    /** Percent damage dealt by Judgment's scaled hits — by mob level. */
    public static float percentDamage(LivingEntity victim) {
        int lv = LoveSystem.mobLevel(victim);
        // Example: at level 3 with a multiplier of 1, pct is 2, i.e. 2% of max health. At level 0
        // it is 0.5%.
        double pct = ((lv + 1) / 2.0) * ModConfig.judgementEyePercentMultiplier();
        // The result is never below 1 damage, before the Asgore halving.
        float dmg = Math.max(1.0F, (float) (victim.m_21233_() * (pct / 100.0)));
        // Asgore at SIX SOUL takes 50% damage
        if (victim instanceof AsgoreEntity a && a.isSixSoul()) dmg *= 0.5F;
        return dmg;
    }

    /** KR duration in ticks — configured seconds per mob level, at least one second. */
    public static int krDurationTicks(LivingEntity victim) {
        double secs = ModConfig.judgementEyeKrSecondsPerLevel();
        // Example: level 5 at 2 seconds per level gives 200 ticks. Level 0 still gets 20 ticks
        // (one second).
        return Math.max(20, (int) (LoveSystem.mobLevel(victim) * 20.0 * secs));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.judgment_eye")
                .m_130940_(ChatFormatting.AQUA));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
