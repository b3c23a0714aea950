package cn.lanvovik.determination_extractor_mod_1789827457.entity;

import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.util.GasterBlasterManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.LoveSystem;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Sans boss.
 *
 * <p>Attack patterns:</p>
 * <ul>
 *   <li><b>Eye:</b> direct true damage plus KR every 12 ticks.</li>
 *   <li><b>Bones:</b> a spread of five Bone Projectiles every 24 ticks.</li>
 *   <li><b>Gaster Blasters:</b> a single blaster every 55 ticks, plus a periodic ring of
 *       blasters around the target. Blasters carry his UUID.</li>
 *   <li><b>Gravity Control:</b> a target that comes within 4.5 blocks is launched away,
 *       with a cooldown between throws.</li>
 *   <li><b>Teleport:</b> every 10 s he warps to a random nearby spot.</li>
 * </ul>
 *
 * <p>Damage drains stamina instead of health; stamina regenerates while he has not been hit
 * recently, and once it runs out he dissolves into a Monster Soul.</p>
 *
 * <p>Friend Form: his per-hit damage doubles with every hit, he attacks every player in range,
 * shrouds nearby creatures in infinite Darkness, plays the "Friend Inside" theme and also
 * drops the Friend Inside charm.</p>
 */
public class SansBossEntity extends Monster {

    public static final float STAMINA_MAX = 400.0F;
    public static final int DISSOLVE_TICKS = 120;

    public static final int THEME_LOOP_TICKS = 3172;

    /** 50% chance to dodge a hit. */
    public static final float DODGE_CHANCE = 0.5F;
    /** Brief post-dodge invulnerability so a single hit can't spam past dodge. */
    public static final int DODGE_INVULN_TICKS = 20;

    /** Distance Sans tries to keep from his target. */
    public static final double KEEP_DISTANCE = 11.0;
    /** Within this range Sans throws his opponent backward instead of closing in. */
    public static final double GRAVITY_DISTANCE = 4.5;

    public static final int TELEPORT_INTERVAL = 200;   // 10 s
    public static final double TELEPORT_RANGE = 5.0;

    public static final int GB_BURST_INTERVAL = 1000;  // 50 s
    public static final int GB_BURST_COUNT = 10;

    public static final int REGEN_INTERVAL = 200;      // 10 s
    public static final float REGEN_AMOUNT = 30.0F;

    /** Betrayal freeze: 4 s frozen + 10 Gaster Blasters. */
    public static final int BETRAY_FREEZE_TICKS = 80;
    public static final int BETRAY_GB_COUNT = 10;

    /** Intro cutscene: ~8 s of approach and lines. */
    public static final int INTRO_TICKS = 160;
    /** Side-step distance of a dodge. */
    public static final double DODGE_DISTANCE = 2.0;

    /** Minimum spacing between Gravity Control throws. */
    public static final int GRAVITY_COOLDOWN_TICKS = 60;

    private static final String BETRAY_FREEZE_KEY = "dex_sans_betray_freeze";

    /** 10% chance for a Sans to appear in the "Friend Form". */
    public static final float FRIEND_FORM_CHANCE = 0.10F;
    /** Darkness radius for Friend Form. */
    public static final double FRIEND_DARKNESS_RADIUS = 32.0;
    /** Aggro scan radius for attack-capable Friend Form targets. */
    public static final double FRIEND_AGGRO_RANGE = 32.0;
    /** Darkness is applied with infinite duration. */
    public static final int FRIEND_DARKNESS_DURATION = -1;
    /** Loop length of the Friend Inside track in ticks. */
    public static final int FRIEND_THEME_LOOP_TICKS = 2051;
    private static final EntityDataAccessor<Boolean> DATA_FRIEND_FORM =
        SynchedEntityData.m_135353_(SansBossEntity.class, EntityDataSerializers.f_135035_);
    private static final String FRIEND_FORM_KEY = "dex_sans_friend_form";
    private static final String FRIEND_DAMAGE_KEY = "dex_sans_friend_damage";

    private static final String[] INTRO_LINES = {
        "*It's a beautiful day outside.",
        "*Birds are singing flowers are blooming.",
        "*On days like these kids like you.",
        "*Should be burning in hell!"
    };
    /**
     * Elapsed intro ticks at which each line appears. They must ascend, match INTRO_LINES in
     * length, and stay below INTRO_TICKS (160), or the last line never plays.
     */
    private static final int[] INTRO_LINE_TICKS = {10, 45, 80, 120};
    private static final String[] FRIEND_INTRO_LINES = {
        "*\u66fe\u51e0\u4f55\u65f6\uff0c\u6211\u4e5f\u754f\u60e7\u8fc7\u90a3\u6761\u5c3e\u5df4\u2026\u2026",
        "*\u53ef\u5f53\u6211\u5faa\u7740\u4ed6\u4eec\u626d\u66f2\u660f\u6697\u7684\u8e2a\u8ff9\u4e00\u8def\u8ffd\u5bfb\u540e",
        "*\u6211\u5bfb\u5f97\u4e86\u3010\u771f\u6b63\u7684\u3011\u81ea\u7531\u4e0e\u89e3\u8131",
        "*\u4e00\u6b65\u4e4b\u9065\uff0c\u53ea\u5dee\u4f60\u7684\u7075\u9b42\u4e86",
        "*\u4ee5\u6b64\u593a\u53d6\u771f\u6b63\u7684\u81ea\u7531\uff01"
    };
    /**
     * The same rules apply to the Friend Form lines. The last one, at 130, fires 30 ticks before
     * the intro ends.
     */
    private static final int[] FRIEND_INTRO_LINE_TICKS = {10, 40, 70, 100, 130};

    private static final String STAMINA_KEY = "dex_sans_stamina";
    private static final String DISSOLVING_KEY = "dex_sans_dissolving";
    private static final String DISSOLVE_UNTIL_KEY = "dex_sans_dissolve_until";
    private static final String KILLER_KEY = "dex_sans_killer";

    private final ServerBossEvent bossEvent;

    private float stamina = STAMINA_MAX;
    private boolean dissolving;
    private long dissolveUntil;
    /** True once a player has hit or betrayed Sans. */
    private boolean provoked;
    @Nullable
    private UUID killerUUID;
    private long lastHurtTick;
    private long nextRegenTick;
    private long lastGravityTick;
    /** Brief window after a dodge during which he can't be hit. */
    private long dodgeInvulnUntil;
    private boolean spawnChara;

    /** Betrayal phase: the betraying player is held frozen until betrayUntil. */
    private boolean betraying;
    private long betrayUntil;
    @javax.annotation.Nullable
    private UUID betrayPlayer;

    /** Intro cutscene: walks toward the destination and delivers the lines. */
    private int introTicks = INTRO_TICKS;
    private double introDestX, introDestY, introDestZ;
    private boolean introDestSet;
    private int introLineIndex;
    /** Friend Form per-hit damage; doubles after every hit. */
    private float friendDamage = 1.0F;
    /**
     * UUIDs of creatures this Sans has shrouded. It is not saved, so after a reload earlier
     * Darkness is no longer tracked.
     */
    private final java.util.Set<UUID> darknessShrouded = new java.util.HashSet<>();

    public SansBossEntity(EntityType<? extends SansBossEntity> type, Level level) {
        super(type, level);
        this.m_21530_(); // never despawns
        this.f_21364_ = 0;
        // Stamina starts from the config value, which also sets the boss-bar scale and the regen
        // cap.
        this.stamina = cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig.sansStaminaMax();
        this.bossEvent = new ServerBossEvent(this.m_5446_(), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
        this.bossEvent.m_7003_(true);
        this.bossEvent.m_7006_(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
            .m_22268_(Attributes.f_22276_, 1.0)
            .m_22268_(Attributes.f_22281_, 1.0)
            .m_22268_(Attributes.f_22279_, 0.32)
            .m_22268_(Attributes.f_22277_, 48.0)
            .m_22268_(Attributes.f_22278_, 1.0);
    }

    // ---- Friend Form ----

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // The synced flag defaults to false; only setFriendForm turns Friend Form on.
        this.f_19804_.m_135372_(DATA_FRIEND_FORM, false);
    }

    public boolean isFriendForm() {
        return this.f_19804_.m_135370_(DATA_FRIEND_FORM);
    }

    /** Sets the friendly flag; turning it on resets the per-hit damage to 1. */
    public void setFriendForm(boolean friend) {
        this.f_19804_.m_135381_(DATA_FRIEND_FORM, friend);
        // Turning the flag off leaves friendDamage unchanged.
        if (friend) this.friendDamage = 1.0F;
    }

    /** Each Friend Form strike deals the current friendDamage, then doubles it. */
    private float consumeFriendHit() {
        float hit = this.friendDamage;
        // The sequence runs 1, 2, 4, 8…; the 11th strike deals 1024. After 128 doublings the float
        // exceeds its range and becomes infinity. Melee and eye attacks on every target share this
        // one counter.
        this.friendDamage *= 2.0F;
        return hit;
    }

    /** Starts the intro cutscene, walking Sans toward the given spot. */
    public void beginIntro(double x, double y, double z) {
        this.introDestX = x;
        this.introDestY = y;
        this.introDestZ = z;
        this.introDestSet = true;
        this.introTicks = INTRO_TICKS;
        this.introLineIndex = 0;
    }

    private boolean isIntro() {
        return this.introTicks > 0 && this.introDestSet;
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
    }

    // ---- Stamina & damage ----

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_9236_().f_46443_ || this.dissolving) return false;
        // Invulnerable during the intro
        if (isIntro()) return false;
        if (m_6673_(source)) return false;

        // Dodge roll, unless the source bypasses it (GOD, executions)
        if (amount <= 0.0F) return false;
        // Zero and negative amounts were rejected just above, so only real hits can roll a dodge.
        // A hit within 20 ticks of a dodge is dropped without a new roll or side-step.
        if (this.m_9236_().m_46467_() < this.dodgeInvulnUntil) return false;
        if (!bypassesDodge(source) && rollDodge()) {
            performDodge();
            return false;
        }

        // If the first source entity is null the second is used. Only a ServerPlayer becomes
        // killer and target.
        Entity attacker = source.m_7639_();
        if (attacker == null) attacker = source.m_7640_();
        if (attacker instanceof ServerPlayer player) {
            this.killerUUID = player.m_20148_();
            this.provoked = true;
            this.m_6710_(player);
        }
        this.lastHurtTick = this.m_9236_().m_46467_();

        if (this.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(new DustParticleOptions(new Vector3f(0.2F, 0.6F, 1.0F), 1.2F),
                this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 12, 0.3, 0.5, 0.3, 0.05);
            server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12323_, SoundSource.HOSTILE, 0.6F, 1.4F);
        }

        // Example: at 400 stamina, a 150 hit leaves 250. A hit that reaches 0 clamps it and starts
        // the dissolve. The dissolving check at the top then blocks every later hit, so it starts
        // only once.
        this.stamina -= amount;
        if (this.stamina <= 0.0F) {
            this.stamina = 0.0F;
            beginDissolve();
        }
        return true; // damage absorbed by stamina, never reduces his 1 HP
    }

    @Override
    public boolean m_7327_(Entity target) {
        if (target instanceof LivingEntity living) {
            // The target dodged with a blink
            if (tryBlinkDodge(living)) {
                // He still swings on a dodged hit, but the attack returns false.
                this.m_6674_(InteractionHand.MAIN_HAND);
                return false;
            }
            if (isFriendForm()) {
                // Friend Form: true damage that doubles with every hit
                cn.lanvovik.determination_extractor_mod_1789827457.util.CombatHelper.applyTrueDamage(
                    living, consumeFriendHit(), this);
                this.m_6674_(InteractionHand.MAIN_HAND);
                return true;
            }
            // True damage of 10% of the target's max health, at least 6
            cn.lanvovik.determination_extractor_mod_1789827457.util.CombatHelper.applyTrueDamage(
                living, Math.max(6.0F, living.m_21233_() * 0.10F), this);
            // Example: 20 max health gives 2, raised to 6; 200 gives 20. KR lasts 40 ticks at
            // level 1 and 100 ticks at level 5.
            if (living.m_6084_()) {
                // KR for 20 ticks per level of the target, at least 40.
                living.m_147215_(new MobEffectInstance(
                    ModEffects.KR.get(),
                    Math.max(40, LoveSystem.mobLevel(living) * 20),
                    0, false, true, true), null);
            }
            this.m_6674_(InteractionHand.MAIN_HAND);
            return true;
        }
        return super.m_7327_(target);
    }

    /** True when the target dodges with a stamina blink. */
    private boolean tryBlinkDodge(LivingEntity target) {
        if (cn.lanvovik.determination_extractor_mod_1789827457.util.StaminaManager.justDodged(target)) return true;
        if (target instanceof ServerPlayer player) {
            return cn.lanvovik.determination_extractor_mod_1789827457.util.StaminaManager.tryDodge(player);
        }
        return false;
    }

    /**
     * Unless the source bypasses dodge, Sans is held at 1 HP while stamina remains, inside the
     * dodge window, or after a successful dodge. Otherwise stamina is zeroed and he dissolves.
     * super is never called here.
     */
    @Override
    public void m_6667_(DamageSource source) {
        if (this.m_9236_().f_46443_ || this.dissolving) return;

        // Intro, or stamina left against a normal source: stay alive
        if (isIntro() || (this.stamina > 0.0F && !bypassesDodge(source))) {
            this.m_21153_(1.0F);
            this.f_20919_ = 0;
            return;
        }
        if (this.m_9236_().m_46467_() < this.dodgeInvulnUntil) {
            this.m_21153_(1.0F);
            this.f_20919_ = 0;
            return;
        }
        // Dodge roll on death as well
        if (!bypassesDodge(source) && rollDodge()) {
            this.m_21153_(1.0F);
            this.f_20919_ = 0;
            performDodge();
            return;
        }

        this.lastHurtTick = this.m_9236_().m_46467_();
        Entity attacker = source.m_7639_();
        if (attacker == null) attacker = source.m_7640_();
        if (attacker instanceof ServerPlayer player) this.killerUUID = player.m_20148_();
        this.stamina = 0.0F;
        beginDissolve();
    }

    /**
     * Attackers under GOD or permanent GOD skip the dodge roll, and so does a Sans carrying any of
     * these three flags in his own persistent data. The same check lets such a source finish him
     * in m_6667_ while stamina remains.
     */
    private boolean bypassesDodge(DamageSource source) {
        Entity attacker = source.m_7639_();
        if (attacker == null) attacker = source.m_7640_();
        if (attacker instanceof LivingEntity living
            && (living.m_21023_(ModEffects.GOD.get())
                || (living instanceof ServerPlayer gp && PermanentGod.isPermanentGod(gp)))) return true;
        CompoundTag data = this.getPersistentData();
        return data.m_128471_("hs_executed") || data.m_128471_("jd_executed") || data.m_128471_("dex_drained_by");
    }

    /** Rolls the configured dodge chance. */
    private boolean rollDodge() {
        // Compared against the config chance; at 0.5, half the eligible hits are dodged.
        return this.m_217043_().m_188501_() < cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig.sansDodgeChance();
    }

    /** Side-steps ~2 blocks to the right (or left), keeping facing. */
    private void performDodge() {
        ServerLevel level = this.m_9236_() instanceof ServerLevel sl ? sl : null;
        if (level == null) return;
        dodgeInvulnUntil = this.m_9236_().m_46467_() + DODGE_INVULN_TICKS;
        Vec3 look = this.m_20154_();
        // (-z, 0, x) is the look vector turned a quarter turn in the horizontal plane. Looking
        // straight up or down makes it almost zero, so +X is used instead.
        Vec3 right = new Vec3(-look.f_82481_, 0.0, look.f_82479_);
        if (right.m_82556_() < 1.0E-4) right = new Vec3(1.0, 0.0, 0.0);
        // It is normalized and then scaled, so the side-step is always DODGE_DISTANCE (2 blocks).
        // The coin flip below mirrors it to the other side.
        right = right.m_82541_().m_82490_(DODGE_DISTANCE);
        if (this.m_217043_().m_188499_()) right = right.m_82490_(-1.0);
        this.m_20984_(this.m_20185_() + right.f_82479_, this.m_20186_(),
            this.m_20189_() + right.f_82481_, true);
        level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
            8, 0.3, 0.3, 0.3, 0.02);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
            SoundEvents.f_11852_, SoundSource.HOSTILE, 0.5F, 1.6F);
        // Immediate counter-throw if the target is still close after the side-step
        LivingEntity dodgeTarget = this.m_5448_();
        // The counter-throw fires when the target is within 10.5 blocks (KEEP_DISTANCE - 0.5). It
        // also resets the gravity timer, so the tick loop cannot throw again for 60 ticks.
        if (dodgeTarget != null && dodgeTarget.m_6084_() && this.m_20270_(dodgeTarget) <= KEEP_DISTANCE - 0.5) {
            gravityControl(dodgeTarget);
            lastGravityTick = level.m_46467_();
        }
    }

    // ---- Intro ----

    private void tickIntro(ServerLevel level) {
        int elapsed = INTRO_TICKS - introTicks;
        if (introDestSet) {
            double dx = introDestX - this.m_20185_();
            double dz = introDestZ - this.m_20189_();
            double d2 = dx * dx + dz * dz;
            // 0.16 is 0.4 squared, so he stops walking within 0.4 blocks of the destination. Until
            // then he moves 0.08 blocks per tick, 1.6 blocks per second.
            if (d2 > 0.16) {
                double d = Math.sqrt(d2);
                this.m_6034_(this.m_20185_() + dx / d * 0.08, this.m_20186_(), this.m_20189_() + dz / d * 0.08);
                this.m_5616_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0F));
            }
        }
        // Summoning particles, intensifying as the intro goes on
        double progress = elapsed / (double) INTRO_TICKS;
        // The particle count grows from 4 on the first intro tick to 27 on the last (progress
        // 159/160).
        int vortex = 4 + (int) (progress * 24);
        level.m_8767_(ParticleTypes.f_123746_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
            vortex, 0.4, 0.9, 0.4, 0.02);
        level.m_8767_(new DustParticleOptions(new Vector3f(0.8F, 0.85F, 1.0F), 1.0F),
            this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 6, 0.4, 0.9, 0.4, 0.01);
        // Intro lines; the final one blinds listeners and starts the theme
        boolean friend = isFriendForm();
        String[] lines = friend ? FRIEND_INTRO_LINES : INTRO_LINES;
        int[] lineTicks = friend ? FRIEND_INTRO_LINE_TICKS : INTRO_LINE_TICKS;
        // Several lines can fire in the same tick if elapsed has already passed their ticks.
        // finalLine is tested against lines.length, so lines and lineTicks must be the same
        // length, or the blindness and theme never start.
        while (introLineIndex < lineTicks.length && elapsed >= lineTicks[introLineIndex]) {
            int idx = introLineIndex++;
            boolean finalLine = idx == lines.length - 1;
            for (ServerPlayer p : level.m_45976_(ServerPlayer.class, this.m_20191_().m_82400_(48.0))) {
                p.m_5661_(Component.m_237113_(lines[idx]), false);
                if (finalLine) p.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0, false, false));
            }
            if (finalLine) {
                // Start the battle theme for nearby players ("Friend Inside" in Friend Form)
                for (ServerPlayer p : level.m_45976_(ServerPlayer.class, this.m_20191_().m_82400_(48.0))) {
                    if (friend) {
                        if (!cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager.isActive(p, ModSounds.FRIEND_INSIDE.get())) {
                            cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager.start(p,
                                ModSounds.FRIEND_INSIDE,
                                cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig.sansFriendLoopTicks());
                        }
                    } else {
                        if (!cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager.isActive(p, ModSounds.ARROGANT.get())) {
                            cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager.start(p,
                                ModSounds.ARROGANT,
                                cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig.sansArrogantLoopTicks());
                        }
                    }
                }
                emitEyeParticles(level);
            }
        }
        // At zero isIntro() turns false and the normal tick path takes over from the next tick.
        if (--introTicks <= 0) {
            // Intro over: reset health and look at the first player in range
            this.m_21153_(1.0F);
            this.f_20919_ = 0;
            // This takes the first player the range query returns; no distances are compared.
            ServerPlayer nearest = level.m_45976_(ServerPlayer.class, this.m_20191_().m_82400_(48.0))
                .stream().findFirst().orElse(null);
            if (nearest != null) this.m_21563_().m_24960_(nearest, 30.0F, 30.0F);
        }
    }

    // ---- Dissolve ----

    private void beginDissolve() {
        this.dissolving = true;
        this.dissolveUntil = this.m_9236_().m_46467_() + DISSOLVE_TICKS;
        // The bar drops to zero at once; updateBossBar returns early while dissolving, so it stays
        // there.
        this.bossEvent.m_142711_(0.0F);
        clearBetrayFreeze(); // release a player still frozen mid-betrayal
        if (this.m_9236_() instanceof ServerLevel level) {
            clearFriendDarkness(level);
            cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager.stopTrackEverywhere(
                level.m_7654_(), ModSounds.ARROGANT);
            cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager.stopTrackEverywhere(
                level.m_7654_(), ModSounds.FRIEND_INSIDE);
        }

        if (this.killerUUID != null && this.m_9236_().m_7654_() != null) {
            ServerPlayer killer = this.m_9236_().m_7654_().m_6846_().m_11259_(this.killerUUID);
            if (killer != null) {
                // The level is read before the +20 below, so Chara spawns only if the killer was
                // already at level 20 or more. A level-5 killer gives false and becomes 25; a
                // level-20 killer gives true and becomes 40.
                this.spawnChara = LoveSystem.getLevel(killer) >= 20;
                LoveSystem.setLevel(killer, LoveSystem.getLevel(killer) + 20);
                killer.m_5661_(Component.m_237115_(
                    "message.determination_extractor_mod_1789827457.sans_leveled"), true);
            }
        }
    }

    private void tickDissolve(ServerLevel level) {
        double x = this.m_20185_();
        double y = this.m_20186_() + 1.0;
        double z = this.m_20189_();
        level.m_8767_(ParticleTypes.f_123746_, x, y, z, 8, 0.35, 0.6, 0.35, 0.02);
        level.m_8767_(new DustParticleOptions(new Vector3f(0.75F, 0.75F, 0.8F), 1.4F),
            x, y, z, 10, 0.4, 0.7, 0.4, 0.02);

        // dissolveUntil is saved, so a reload continues the 120-tick countdown.
        if (level.m_46467_() >= this.dissolveUntil) finishDissolve(level);
    }

    private void finishDissolve(ServerLevel level) {
        // Friend Form also drops the Friend Inside charm
        if (isFriendForm()) {
            net.minecraft.world.entity.item.ItemEntity charm = new net.minecraft.world.entity.item.ItemEntity(
                level, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                new ItemStack(ModItems.FRIEND_INSIDE.get()));
            charm.m_32010_(10);
            level.m_7967_(charm);
        }
        ItemStack soul = new ItemStack(ModItems.MONSTER_SOUL.get());
        CompoundTag tag = soul.m_41784_();
        tag.m_128359_("monster_type", EntityType.m_20613_(this.m_6095_()).toString());

        // If create returns null, no soul drops, but the entity is still removed below.
        MonsterSoulEntity drop = MonsterSoulEntity.create(level, this.m_20182_());
        if (drop != null) {
            drop.m_32045_(soul);
            level.m_7967_(drop);
        }
        this.bossEvent.m_7706_();
        this.m_146870_();
    }

    // ---- Tick: the attack patterns ----

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) return;
        ServerLevel level = (ServerLevel) this.m_9236_();

        // Intro ticks skip everything below, including the 1 HP top-up, regen and attacks.
        if (isIntro()) { tickIntro(level); return; }

        // While stamina remains, health is set back to 1 every tick, so damage that reaches health
        // never sticks.
        if (this.stamina > 0.0F && this.m_21223_() < 1.0F) {
            this.m_21153_(1.0F);
            this.f_20919_ = 0;
        }
        // A dissolving Sans only shows particles until dissolveUntil: no attacks, regen or
        // boss-bar updates.
        if (this.dissolving) { tickDissolve(level); return; }

        // The boss bar refreshes every 20 ticks and the eye particles every 4.
        if (this.f_19797_ % 20 == 0) updateBossBar(level);
        if (this.f_19797_ % 4 == 0) emitEyeParticles(level);
        if (isFriendForm()) tickFriendDarkness(level);

        // Stamina regen: a fixed amount per interval, only if he was not hit during the last interval
        long now = level.m_46467_();
        // nextRegenTick starts at 0, so the first check runs on the first tick. Regen needs a full
        // interval without a hit: with a 200-tick interval, a hit at tick 1000 means no stamina
        // returns before tick 1200.
        if (now >= this.nextRegenTick) {
            this.nextRegenTick = now + cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig.sansRegenInterval();
            if (now - this.lastHurtTick >= cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig.sansRegenInterval()
                && this.stamina < cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig.sansStaminaMax()) {
                this.stamina = Math.min(cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig.sansStaminaMax(),
                    this.stamina + cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig.sansRegenAmount());
            }
        }

        // Teleport every 10 s
        if (this.f_19797_ % TELEPORT_INTERVAL == 0) teleportRandomly();

        // Periodic Gaster Blaster burst
        if (this.f_19797_ % cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig.sansGbBurstInterval() == 0) {
            // Reached every sansGbBurstInterval ticks. That value is a modulo divisor, so it must
            // be positive.
            if (isFriendForm()) {
                // Friend Form: a burst around every player in range
                for (ServerPlayer target : friendAttackTargets()) gasterBlasterBurst(level, target);
            } else {
                LivingEntity anchor = this.m_5448_();
                if (anchor != null && anchor.m_6084_()) gasterBlasterBurst(level, anchor);
            }
        }

        // Betrayal freeze: keep holding the betraying player
        if (this.betraying) tickBetray(level, now);

        // Target selection
        if (this.f_19797_ % 20 == 0) selectTarget();
        LivingEntity target = this.m_5448_();
        // Without a living target he neither moves nor attacks this tick. The burst and betrayal
        // above have already run.
        if (target == null || !target.m_6084_()) return;

        this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        double dist = this.m_20270_(target);

        // There are three bands. Under 4.5 blocks he retreats and throws, beyond 14 blocks
        // (KEEP_DISTANCE + 3) he closes in, and in between he stops.
        if (dist < GRAVITY_DISTANCE) {
            // Too close: back away and throw the target back
            Vec3 away = this.m_20182_().m_82546_(target.m_20182_());
            Vec3 flat = new Vec3(away.f_82479_, 0.0, away.f_82481_);
            // A target straight above or below gives a zero horizontal offset, so his facing
            // direction is used instead.
            if (flat.m_82556_() < 1.0E-4) flat = new Vec3(this.m_20154_().f_82479_, 0.0, this.m_20154_().f_82481_);
            flat = flat.m_82541_();
            // He heads for a point 8 blocks farther from the target, at speed factor 1.3.
            this.m_21573_().m_26519_(this.m_20185_() + flat.f_82479_ * 8, this.m_20186_(),
                this.m_20189_() + flat.f_82481_ * 8, 1.3);
            // 60-tick cooldown so repeated throws in a short window don't pile up
            if (now - this.lastGravityTick >= GRAVITY_COOLDOWN_TICKS) {
                this.lastGravityTick = now;
                gravityControl(target);
            }
        } else if (dist > KEEP_DISTANCE + 3.0) {
            this.m_21573_().m_5624_(target, 1.0);
        } else {
            // In range: hold position
            this.m_21573_().m_26573_();
        }

        // Ranged patterns (Friend Form fires at every player in range)
        if (isFriendForm()) {
            // Each pattern runs once per player. With three players in range, the eye attack alone
            // doubles friendDamage three times every 12 ticks, unless a player blinks.
            for (ServerPlayer t : friendAttackTargets()) {
                if ((this.f_19797_ % 12) == 0) applyEyeEffect(t);   // Eye
                if ((this.f_19797_ % 24) == 0) fireBones(level, t); // Bones
                if ((this.f_19797_ % 55) == 0) fireGasterBlaster(level, t); // single Blaster
            }
        } else {
            if ((this.f_19797_ % 12) == 0) applyEyeEffect(target);        // Eye every 0.6 s
            if ((this.f_19797_ % 24) == 0) fireBones(level, target);      // Bones every 1.2 s
            if ((this.f_19797_ % 55) == 0) fireGasterBlaster(level, target); // single Blaster every ~2.75 s
        }

    }

    /** Friend Form Darkness: infinite Darkness on creatures near Sans, removed once they leave. */
    private void tickFriendDarkness(ServerLevel level) {
        // The set makes Darkness apply once, when a creature enters the radius, rather than every
        // tick. It is removed when the creature leaves or dies.
        java.util.List<LivingEntity> nearby = level.m_45976_(LivingEntity.class,
            this.m_20191_().m_82400_(cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig.sansDarknessRadius()));
        java.util.Set<UUID> present = new java.util.HashSet<>();
        for (LivingEntity e : nearby) {
            if (e == this || !e.m_6084_()) continue;
            present.add(e.m_20148_());
            if (darknessShrouded.add(e.m_20148_())) {
                e.m_147215_(new MobEffectInstance(MobEffects.f_216964_, FRIEND_DARKNESS_DURATION, 0, false, true, true), this);
            }
        }
        // IDs missing from this tick's scan, because they left, died or no longer resolve, are
        // cleared and forgotten.
        java.util.Iterator<UUID> it = darknessShrouded.iterator();
        while (it.hasNext()) {
            UUID id = it.next();
            if (!present.contains(id)) {
                clearDarkness(level, id);
                it.remove();
            }
        }
    }

    private static void clearDarkness(ServerLevel level, UUID id) {
        // If the ID no longer resolves to a living entity, nothing is removed.
        if (level.m_8791_(id) instanceof LivingEntity e) {
            net.minecraft.world.effect.MobEffectInstance inst = e.m_21124_(MobEffects.f_216964_);
            if (inst != null && inst.m_267577_()) e.m_21195_(MobEffects.f_216964_);
        }
    }

    /**
     * Runs on dissolve and on removal, so Darkness this Sans applied is lifted on every creature
     * still resolvable.
     */
    private void clearFriendDarkness(ServerLevel level) {
        for (UUID id : darknessShrouded) clearDarkness(level, id);
        darknessShrouded.clear();
    }

    /** Warps to a random spot within {@link #TELEPORT_RANGE} blocks on each axis. */
    private void teleportRandomly() {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // A random 0..1 value maps to an offset between -5 and 5 blocks on X and Z. Y is
        // unchanged.
        double dx = (this.m_217043_().m_188500_() - 0.5) * (TELEPORT_RANGE * 2.0);
        double dz = (this.m_217043_().m_188500_() - 0.5) * (TELEPORT_RANGE * 2.0);

        this.m_20984_(this.m_20185_() + dx, this.m_20186_(), this.m_20189_() + dz, true);
        level.m_8767_(ParticleTypes.f_123789_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
            10, 0.3, 0.5, 0.3, 0.05);
    }

    // ---- Attack patterns ----

    /** Ring of Gaster Blasters around the target, all aimed at its eyes and carrying Sans's UUID. */
    private void gasterBlasterBurst(ServerLevel level, LivingEntity target) {
        int burstCount = cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig.sansGbBurstCount();
        if (burstCount <= 0) return; // 0 disables the periodic omni barrage
        for (int i = 0; i < burstCount; i++) {
            // Blasters sit evenly on a 6-block circle, 2 blocks above the target's feet; with 10
            // blasters they are 36 degrees apart.
            double angle = (Math.PI * 2.0 / burstCount) * i;
            double x = target.m_20185_() + Math.cos(angle) * 6.0;
            double y = target.m_20186_() + 2.0;
            double z = target.m_20189_() + Math.sin(angle) * 6.0;
            Vec3 origin = new Vec3(x, y, z);
            Vec3 dir = target.m_146892_().m_82546_(origin);
            // A blaster whose origin coincides with the eye position is skipped, because a zero
            // direction cannot be normalized.
            if (dir.m_82556_() < 1.0E-4) continue;
            GasterBlasterManager.spawn(level, origin, dir.m_82541_(), this.m_20148_(), false);
        }
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
            ModSounds.GASTER_BLASTER.get(), SoundSource.HOSTILE, 1.0F, 0.8F);
    }

    // ---- Betrayal freeze ----

    /**
     * Freezes the betraying player in place for 4 s and surrounds them with 10 Gaster Blasters,
     * fired with his UUID.
     */
    public void betray(ServerPlayer player) {
        if (this.m_9236_().f_46443_ || this.dissolving) return;
        this.betraying = true;
        this.betrayUntil = this.m_9236_().m_46467_() + BETRAY_FREEZE_TICKS;
        this.betrayPlayer = player.m_20148_();
        this.provoked = true;
        this.m_6710_(player);

        // The flag sits on the player's persistent data. Every path that ends the betrayal removes
        // it: time-out, death, a player that cannot be found, dissolve and removal.
        player.getPersistentData().m_128379_(BETRAY_FREEZE_KEY, true);

        if (this.m_9236_() instanceof ServerLevel level) {
            // Instant barrage: blasters from all around the player, facing them
            for (int i = 0; i < BETRAY_GB_COUNT; i++) {
                // The same ring as the burst, but 5 blocks out.
                double angle = Math.PI * 2.0 / BETRAY_GB_COUNT * i;
                Vec3 origin = new Vec3(player.m_20185_() + Math.cos(angle) * 5.0,
                    player.m_20186_() + 2.0, player.m_20189_() + Math.sin(angle) * 5.0);
                Vec3 dir = player.m_146892_().m_82546_(origin);
                if (dir.m_82556_() > 1.0E-4) GasterBlasterManager.spawn(level, origin, dir.m_82541_(), this.m_20148_(), false);
            }
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModSounds.GASTER_BLASTER.get(), SoundSource.HOSTILE, 1.2F, 0.7F);
        }
    }

    /** While betraying, Sans holds his opponent frozen in place for the full window. */
    private void tickBetray(ServerLevel level, long now) {
        if (this.betrayPlayer == null) { this.betraying = false; return; }
        ServerPlayer target = level.m_7654_() == null ? null
            : level.m_7654_().m_6846_().m_11259_(this.betrayPlayer);
        // The freeze ends after 80 ticks (4 s), on the target's death, or when the UUID no longer
        // resolves to a player. The flag is removed only from a player that can be found.
        if (target == null || now >= this.betrayUntil || !target.m_6084_()) {
            // Freeze served its purpose — release the player
            if (target != null) target.getPersistentData().m_128473_(BETRAY_FREEZE_KEY);
            this.betraying = false;
            this.betrayPlayer = null;
            return;
        }
        // Pin the player in place
        target.m_20334_(0.0, 0.0, 0.0);
        target.f_19864_ = true;
    }

    /** Ensures the flag never outlives Sans. */
    private void clearBetrayFreeze() {
        if (this.betrayPlayer != null && this.m_9236_().m_7654_() != null) {
            ServerPlayer target = this.m_9236_().m_7654_().m_6846_().m_11259_(this.betrayPlayer);
            if (target != null) target.getPersistentData().m_128473_(BETRAY_FREEZE_KEY);
        }
        this.betraying = false;
        this.betrayPlayer = null;
    }

    /**
     * Once provoked, he keeps a living target. Otherwise he prefers the entity from m_21188_, then
     * the nearest creature above level 19 within 32 blocks. Other Sans and spectators are
     * excluded.
     */
    private void selectTarget() {
        // Friend Form: pure radius scan — nearest legit target gets attacked, no aggro state
        if (isFriendForm()) {
            ServerPlayer best = null;
            double bestDist = Double.MAX_VALUE;
            for (ServerPlayer p : friendAttackTargets()) {
                double d = this.m_20280_(p);
                if (d < bestDist) { bestDist = d; best = p; }
            }
            // With no eligible player best stays null, and the target is cleared.
            this.m_6710_(best);
            return;
        }

        // Normal form: once provoked, stick with the current target while it lives
        if (this.provoked && this.m_5448_() != null && this.m_5448_().m_6084_()) return;
        LivingEntity lastHurt = this.m_21188_();
        if (lastHurt != null && lastHurt != this && lastHurt.m_6084_()) {
            this.m_6710_(lastHurt);
            return;
        }
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(32.0))) {
            if (e == this || e instanceof SansBossEntity || e.m_5833_() || !e.m_6084_()) continue;
            // Only targets above level 19
            if (levelOf(e) <= 19) continue;
            double d = this.m_20280_(e);
            if (d < bestDist) { bestDist = d; best = e; }
        }
        // A dead target is cleared only when no candidate is found. If nothing qualifies, a living
        // target is kept.
        if (best != null) this.m_6710_(best);
        else if (this.m_5448_() != null && !this.m_5448_().m_6084_()) this.m_6710_(null);
    }

    /** Comparable "level" — players use their LOVE level, mobs their mob level. */
    private static int levelOf(LivingEntity e) {
        return (e instanceof ServerPlayer sp) ? LoveSystem.getLevel(sp) : LoveSystem.mobLevel(e);
    }

    /** Living, non-spectator players without permanent GOD inside Friend-form aggro range. */
    private java.util.List<ServerPlayer> friendAttackTargets() {
        java.util.List<ServerPlayer> out = new java.util.ArrayList<>();
        for (ServerPlayer p : this.m_9236_().m_45976_(ServerPlayer.class,
            this.m_20191_().m_82400_(cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig.sansAggroRange()))) {
            if (p.m_5833_() || !p.m_6084_() || PermanentGod.isPermanentGod(p)) continue;
            out.add(p);
        }
        return out;
    }

    /** Eye attack: direct true damage, plus KR outside Friend Form. */
    private void applyEyeEffect(LivingEntity target) {
        if (tryBlinkDodge(target)) return; // a blink dodges the eye attack
        if (isFriendForm()) {
            cn.lanvovik.determination_extractor_mod_1789827457.util.CombatHelper.applyTrueDamage(
                target, consumeFriendHit(), this); // doubling damage
            return;
        }
        // True damage of 6% of the target's max health, at least 2
        cn.lanvovik.determination_extractor_mod_1789827457.util.CombatHelper.applyTrueDamage(
            target, Math.max(2.0F, target.m_21233_() * 0.06F), this);
        // Example: 100 max health gives a hit of 6; 20 gives 1.2, raised to 2. KR lasts 60 ticks
        // at level 3.
        if (target.m_6084_()) {
            // KR for 20 ticks per level of the target, at least 20.
            target.m_147215_(new MobEffectInstance(
                ModEffects.KR.get(),
                Math.max(20, LoveSystem.mobLevel(target) * 20), 0, false, true, true), null);
        }
    }

    private void fireBones(ServerLevel level, LivingEntity target) {
        // Firing point just below his eyes
        Vec3 from = new Vec3(this.m_20185_(), this.m_20188_() - 0.2, this.m_20189_());
        Vec3 to = target.m_146892_();
        Vec3 dir = to.m_82546_(from);
        // A target at the firing point gives a zero direction that cannot be normalized, so
        // nothing is fired.
        if (dir.m_82556_() < 1.0E-4) return;
        dir = dir.m_82541_();

        // Bones aimed at the target — a small spread of 5
        for (int i = -2; i <= 2; i++) {
            BoneProjectile bone = new BoneProjectile(ModEntities.BONE_PROJECTILE.get(), this, level);
            bone.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
            // Offsets of -0.24, -0.12, 0, 0.12 and 0.24 turn each bone slightly; i = 0 flies
            // straight at the target's eyes.
            Vec3 spread = dir.m_82524_(i * 0.12F);
            bone.m_6686_(spread.f_82479_, spread.f_82480_, spread.f_82481_, 2.0F, 0.0F);
            level.m_7967_(bone);
        }
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
            SoundEvents.f_12382_, SoundSource.HOSTILE, 1.0F, 1.3F);
    }

    private void fireGasterBlaster(ServerLevel level, LivingEntity target) {
        // Fires from his head toward the target's eyes, tagged with his UUID
        Vec3 origin = new Vec3(this.m_20185_(), this.m_20188_(), this.m_20189_());
        Vec3 dir = target.m_146892_().m_82546_(origin);
        if (dir.m_82556_() < 1.0E-4) return;
        GasterBlasterManager.spawn(level, origin, dir.m_82541_(), this.m_20148_(), false);
    }

    /** Launches the target away from Sans and upward. */
    private void gravityControl(LivingEntity target) {
        Vec3 away = target.m_20182_().m_82546_(this.m_20182_());
        Vec3 flat = new Vec3(away.f_82479_, 0.0, away.f_82481_);
        if (flat.m_82556_() < 1.0E-4) flat = new Vec3(this.m_20154_().f_82479_, 0.0, this.m_20154_().f_82481_);
        // The horizontal push is scaled to length 3, with 1.5 upward.
        flat = flat.m_82541_().m_82490_(3.0);
        target.m_20334_(flat.f_82479_, 1.5, flat.f_82481_);
        target.f_19864_ = true;
    }

    private void emitEyeParticles(ServerLevel level) {
        Vec3 look = this.m_20154_();
        double x = this.m_20185_() + look.f_82479_ * 0.35;
        double y = this.m_20188_() - 0.05;
        double z = this.m_20189_() + look.f_82481_ * 0.35;
        // This runs every 4 ticks in the main loop, so f_19797_ / 4 changes parity on each call
        // and the colour alternates yellow and blue.
        boolean yellow = (this.f_19797_ / 4) % 2 == 0;
        DustParticleOptions dust = yellow
            ? new DustParticleOptions(new Vector3f(1.0F, 0.85F, 0.1F), 1.0F)
            : new DustParticleOptions(new Vector3f(0.2F, 0.6F, 1.0F), 1.0F);
        level.m_8767_(dust, x, y, z, 4, 0.08, 0.08, 0.08, 0.0);
        level.m_8767_(ParticleTypes.f_123744_, x, y, z, 2, 0.05, 0.05, 0.05, 0.01);
    }

    private void updateBossBar(ServerLevel level) {
        if (this.dissolving) return;
        // Clamped to 0..1; for example, 100 of 400 stamina shows a quarter-full bar.
        float ratio = Mth.m_14036_(this.stamina / cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig.sansStaminaMax(), 0.0F, 1.0F);
        this.bossEvent.m_142711_(ratio);
        if (level.m_7654_() == null) return;
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            // The distance is squared, so this means 64 blocks. Players in another level always
            // count as far.
            boolean near = player.m_9236_() == level && this.m_20280_(player) < 64.0 * 64.0;
            if (near) {
                this.bossEvent.m_6543_(player);
                // The theme plays for players with GG_FELL or level 19+, or for everyone once Sans is provoked
                if (player.m_21023_(ModEffects.GG_FELL.get())
                    || LoveSystem.getLevel(player) >= 19
                    || provoked) {
                    // GG_FELL and level-19+ players hear the theme even before he is provoked. The
                    // isActive checks stop a playing loop from restarting every 20 ticks.
                    if (isFriendForm()) {
                        if (!cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager.isActive(
                            player, ModSounds.FRIEND_INSIDE.get())) {
                            cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager.start(player,
                                ModSounds.FRIEND_INSIDE,
                                cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig.sansFriendLoopTicks());
                        }
                    } else {
                        if (!cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager.isActive(
                            player, ModSounds.ARROGANT.get())) {
                            cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager.start(player,
                                ModSounds.ARROGANT, cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig.sansArrogantLoopTicks());
                        }
                    }
                }
            } else {
                this.bossEvent.m_6539_(player);
                // stop is called only when one of Sans's two tracks is the active one.
                if (cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager.isActive(player, ModSounds.ARROGANT.get())) {
                    cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager.stop(player);
                } else if (cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager.isActive(player, ModSounds.FRIEND_INSIDE.get())) {
                    cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager.stop(player);
                }
            }
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // The same cleanup as beginDissolve, run again so removal without a dissolve still clears
        // the bar, the freeze flag, the Darkness and both themes.
        if (!this.m_9236_().f_46443_ && this.bossEvent != null) this.bossEvent.m_7706_();
        if (!this.m_9236_().f_46443_) {
            clearBetrayFreeze();
            if (this.m_9236_() instanceof ServerLevel level) {
                clearFriendDarkness(level);
                cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager.stopTrackEverywhere(
                    level.m_7654_(), ModSounds.ARROGANT);
                cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager.stopTrackEverywhere(
                    level.m_7654_(), ModSounds.FRIEND_INSIDE);
            }
        }
        super.m_142687_(reason);
    }

    @Override public boolean m_6785_(double distance) { return false; }
    @Override public boolean m_8023_() { return true; }

    // ---- Persistence ----

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_(STAMINA_KEY, this.stamina);
        tag.m_128379_(DISSOLVING_KEY, this.dissolving);
        tag.m_128356_(DISSOLVE_UNTIL_KEY, this.dissolveUntil);
        tag.m_128379_(FRIEND_FORM_KEY, isFriendForm());
        tag.m_128350_(FRIEND_DAMAGE_KEY, this.friendDamage);
        if (this.killerUUID != null) tag.m_128362_(KILLER_KEY, this.killerUUID);
    }

    /**
     * Restores only what m_7380_ writes. The intro, betrayal, provocation, last-hit and regen
     * ticks are not stored, so after a reload introDestSet is false, no intro runs, and those
     * timers start from 0.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Stamina is read only when the key is present, so an older tag keeps the config maximum
        // set in the constructor.
        if (tag.m_128441_(STAMINA_KEY)) this.stamina = tag.m_128457_(STAMINA_KEY);
        this.dissolving = tag.m_128471_(DISSOLVING_KEY);
        this.dissolveUntil = tag.m_128454_(DISSOLVE_UNTIL_KEY);
        // setFriendForm(true) resets friendDamage to 1, so the saved damage has to be read after
        // this call; swapping the two lines would drop the doubled value on every reload.
        setFriendForm(tag.m_128471_(FRIEND_FORM_KEY));
        if (tag.m_128441_(FRIEND_DAMAGE_KEY)) this.friendDamage = tag.m_128457_(FRIEND_DAMAGE_KEY);
        if (tag.m_128403_(KILLER_KEY)) this.killerUUID = tag.m_128342_(KILLER_KEY);
    }
}
