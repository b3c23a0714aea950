// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private float health;
    private float absorption;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;
    private float yHeadRot;
    private float lastHurt;
    protected boolean dead;
    @Nullable private LivingEntity lastHurtByMob;
    @Nullable private Player lastHurtByPlayer;
    private int lastHurtByPlayerTime;

    public float f_20883_, f_20884_; // yBodyRot, yBodyRotO
    public float f_20900_, f_20902_; // xxa (strafe), zza (forward)
    public int f_20919_;             // deathTime
    public final WalkAnimationState f_267362_ = new WalkAnimationState(); // walkAnimation
    protected boolean jumping;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.supplierFor(type));
        this.health = m_21233_();
    }

    @Override protected void m_8097_() {} // defineSynchedData (health and effects are plain fields here)

    public static AttributeSupplier.Builder m_21183_() { // createLivingAttributes
        return new AttributeSupplier.Builder().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    // health
    public float m_21223_() { return health; }
    public void m_21153_(float value) { health = Math.max(0.0F, Math.min(m_21233_(), value)); } // setHealth
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }                  // getMaxHealth
    /**
     * No Forge heal event is posted, so listeners cannot change or cancel healing as they can in
     * Minecraft with Forge.
     */
    public void m_5634_(float amount) { if (health > 0.0F) m_21153_(health + amount); }        // heal
    public boolean m_21224_() { return health <= 0.0F; }                                       // isDeadOrDying
    @Override public boolean m_6084_() { return !m_213877_() && health > 0.0F; }               // isAlive
    public float m_6103_() { return absorption; }                                              // getAbsorptionAmount
    public void m_7911_(float amount) { absorption = Math.max(0.0F, amount); }                 // setAbsorptionAmount
    @Override public boolean m_6087_() { return !m_213877_(); }                                // isPickable
    public MobType m_6336_() { return MobType.f_21640_; }                                      // getMobType

    // attributes
    @Nullable public AttributeInstance m_21051_(Attribute attribute) { return attributes.instance(attribute); } // getAttribute
    public double m_21133_(Attribute attribute) { // getAttributeValue
        AttributeInstance inst = m_21051_(attribute);
        if (inst == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return inst.m_22135_();
    }
    public double m_21172_(Attribute attribute) { // getAttributeBaseValue
        AttributeInstance inst = m_21051_(attribute);
        if (inst == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return inst.m_22115_();
    }

    // effects
    public boolean m_7292_(MobEffectInstance effect) { // addEffect
        // No MobEffectEvent.Added is posted here, unlike Forge's version.
        if (!m_7301_(effect)) return false;
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        if (old == null) {
            activeEffects.put(effect.m_19544_(), effect);
            effect.m_19544_().applyModifiers(this, effect.m_19564_());
            return true;
        }
        if (!old.mergeFrom(effect)) return false;
        old.m_19544_().applyModifiers(this, old.m_19564_());
        return true;
    }
    public void m_147215_(MobEffectInstance effect, @Nullable Entity source) { // forceAddEffect: replaces any instance
        if (!m_7301_(effect)) return;
        MobEffectInstance old = activeEffects.put(effect.m_19544_(), effect);
        if (old != null) old.m_19544_().dropModifiers(this);
        effect.m_19544_().applyModifiers(this, effect.m_19564_());
    }
    /**
     * Only the Forge event decides; Minecraft's also refuses regeneration and poison to undead
     * mobs.
     */
    public boolean m_7301_(MobEffectInstance effect) { // canBeAffected: Forge asks MobEffectEvent.Applicable, DENY refuses
        MobEffectEvent.Applicable event = new MobEffectEvent.Applicable(this, effect);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getResult() != Event.Result.DENY;
    }
    /**
     * No cancellable MobEffectEvent.Remove is posted here, unlike Forge's.
     */
    public boolean m_21195_(MobEffect effect) { // removeEffect
        MobEffectInstance old = activeEffects.remove(effect);
        if (old == null) return false;
        dropEffect(effect);
        return true;
    }
    private void dropEffect(MobEffect effect) { // its modifiers go; health no longer above a lowered max (health boost)
        effect.dropModifiers(this);
        if (health > m_21233_()) health = m_21233_();
    }
    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); } // hasEffect
    @Nullable public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); } // getEffect
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }     // getActiveEffects
    protected void tickEffects() {
        for (MobEffectInstance inst : new ArrayList<>(activeEffects.values())) {
            if (activeEffects.get(inst.m_19544_()) != inst) continue;
            if (!inst.runTick(this)) {
                activeEffects.remove(inst.m_19544_());
                dropEffect(inst.m_19544_());
            }
        }
    }

    // equipment and hands
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); } // getItemBySlot
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }                  // setItemSlot
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(slotOf(hand)); }                        // getItemInHand
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(slotOf(hand), stack); }           // setItemInHand
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }                                 // getMainHandItem
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }                                  // getOffhandItem
    private static EquipmentSlot slotOf(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND; }
    public void m_21190_(InteractionHand hand) {}                   // broadcastBreakEvent (client effect)
    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); } // swing
    public void m_21011_(InteractionHand hand, boolean sendToSelf) {}    // swing (animation only)
    public void m_6672_(InteractionHand hand) { // startUsingItem
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        useItem = stack;
        useItemRemaining = stack.m_41779_();
    }
    public boolean m_6117_() { return !useItem.m_41619_(); } // isUsingItem
    public ItemStack m_21211_() { return useItem; }         // getUseItem
    public void m_6862_(boolean jumping) { this.jumping = jumping; } // setJumping
    /**
     * Always false here, as is the next method, so elytra flight and climbing never apply.
     */
    public boolean m_21255_() { return false; }             // isFallFlying
    public boolean m_6147_() { return false; }              // onClimbable

    // combat
    @Nullable public LivingEntity m_21188_() { return lastHurtByMob; }                 // getLastHurtByMob
    public void m_6703_(@Nullable LivingEntity attacker) { lastHurtByMob = attacker; } // setLastHurtByMob
    public void m_6598_(@Nullable Player player) { lastHurtByPlayer = player; lastHurtByPlayerTime = 100; } // setLastHurtByPlayer

    /**
     * No shield blocking, knockback or sound is handled here, unlike Minecraft's.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) { // hurt: Forge's LivingAttackEvent comes first
        if (m_9236_().f_46443_) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_6673_(source) || m_21224_()) return false;
        if (source.m_269533_(DamageTypeTags.f_268745_) && m_21023_(MobEffects.f_19607_)) return false; // fire resistance
        boolean fullHit = true;
        if (f_19802_ > 10 && !source.m_269533_(DamageTypeTags.f_273918_)) {
            if (amount <= lastHurt) return false;
            m_6475_(source, amount - lastHurt);
            lastHurt = amount;
            fullHit = false;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) m_6703_(living);
        if (attacker instanceof Player player) m_6598_(player);
        if (fullHit) f_19864_ = true;
        if (m_21224_()) m_6667_(source);
        return true;
    }

    /**
     * One tag check skips both armour and Resistance, and armour never wears and protection
     * enchantments never apply, whereas Minecraft's checks separate tags and does both.
     */
    protected void m_6475_(DamageSource source, float amount) { // actuallyHurt: LivingHurtEvent, armour, absorption, LivingDamageEvent
        if (m_6673_(source)) return;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0.0F) return;
        if (!source.m_269533_(DamageTypeTags.f_268738_)) amount = afterResistance(afterArmor(amount));
        float absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        amount -= absorbed;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) return;
        amount = damage.getAmount();
        if (amount != 0.0F) m_21153_(health - amount);
    }

    private float afterArmor(float amount) {
        AttributeInstance armorInst = m_21051_(Attributes.f_22284_);
        AttributeInstance toughInst = m_21051_(Attributes.f_22285_);
        float armor = armorInst == null ? 0.0F : (float) armorInst.m_22135_();
        float toughness = toughInst == null ? 0.0F : (float) toughInst.m_22135_();
        float effective = Math.max(armor / 5.0F, armor - amount / (2.0F + toughness / 4.0F));
        return amount * (1.0F - Math.min(20.0F, effective) / 25.0F);
    }

    private float afterResistance(float amount) { // the Resistance effect takes 20% per level
        MobEffectInstance resistance = activeEffects.get(MobEffects.f_19606_);
        return resistance == null ? amount : Math.max(0.0F, amount * (25 - (resistance.m_19564_() + 1) * 5) / 25.0F);
    }

    public void m_6667_(DamageSource source) { // die: LivingDeathEvent (cancelled -> lives on), then drops
        boolean server = !m_9236_().f_46443_;
        if (server && MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (m_213877_() || dead) return;
        dead = true;
        if (server) m_6668_(source);
    }

    /**
     * No loot table, experience or Forge LivingDropsEvent is involved, and looting is always 0, so
     * only the overrides below add drops.
     */
    protected void m_6668_(DamageSource source) { // dropAllDeathLoot, with the worn curios as Curios adds them
        m_7472_(source, 0, lastHurtByPlayerTime > 0);
        m_5907_();
        ((top.theillusivec4.curios.common.inventory.CurioInventory) top.theillusivec4.curios.api.CuriosApi
                .getCuriosInventory(this).resolve().orElseThrow()).dropOnDeath();
    }

    protected void m_5907_() {} // dropEquipment: mobs drop nothing of their own here; players drop their inventory

    @Override
    public void m_6074_() { m_6469_(m_269291_().m_287172_(), Float.MAX_VALUE); } // kill: a generic-kill hurt

    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {} // dropCustomDeathLoot

    protected void m_6153_() { // tickDeath
        f_20919_++;
        if (f_20919_ >= 20 && !m_9236_().f_46443_ && !m_213877_()) m_142687_(RemovalReason.KILLED);
    }

    /**
     * Always moves and returns true; Minecraft's looks for solid footing and an empty box and may
     * fail, leaving the entity in place.
     */
    public boolean m_20984_(double x, double y, double z, boolean particles) { // randomTeleport
        m_6021_(x, y, z);
        return true;
    }

    // rotation
    @Override public float m_6080_() { return yHeadRot; }
    @Override public void m_5616_(float rot) { yHeadRot = rot; }
    @Override public void m_5618_(float rot) { f_20883_ = rot; }

    // ticking
    @Override
    public void m_8119_() { // Forge's LivingTickEvent first (cancelled -> no tick), then death, effects, AI
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        updateHeldWeapon();
        f_20884_ = f_20883_;
        if (m_21224_()) m_6153_();
        tickEffects();
        if (lastHurtByPlayerTime > 0 && --lastHurtByPlayerTime == 0) lastHurtByPlayer = null;
        // The use timer running out just clears the item, without the finishing step (eating,
        // drinking) Minecraft runs.
        if (useItemRemaining > 0 && --useItemRemaining == 0) useItem = ItemStack.f_41583_;
        m_8107_();
    }

    private static final java.util.UUID HELD_WEAPON_DAMAGE = java.util.UUID.fromString("5d1c7a52-3b0e-4f7e-9a61-0c2f7d8e4b11");
    private static final java.util.UUID HELD_WEAPON_SPEED = java.util.UUID.fromString("8e2b4c19-6a7d-4f30-b5e8-1d9c3a6f7e22");

    /** The main-hand sword's damage and speed as modifiers on attack damage and speed, refreshed each tick (equipment changes). */
    private void updateHeldWeapon() {
        // Only a sword in the main hand counts; Minecraft applies each main-hand item's own
        // attribute modifiers, such as an axe's.
        net.minecraft.world.item.SwordItem sword = m_21205_().m_41720_() instanceof net.minecraft.world.item.SwordItem s ? s : null;
        heldWeaponModifier(Attributes.f_22281_, HELD_WEAPON_DAMAGE, sword == null ? 0 : sword.m_43299_());
        heldWeaponModifier(Attributes.f_22283_, HELD_WEAPON_SPEED, sword == null ? 0 : sword.attackSpeedModifier());
    }

    private void heldWeaponModifier(Attribute attribute, java.util.UUID id, float amount) {
        AttributeInstance instance = m_21051_(attribute);
        if (instance == null) return;
        instance.m_22120_(id);
        if (amount != 0) instance.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(id,
                "held weapon", amount, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION));
    }

    public void m_8107_() { // aiStep
        m_7023_(new Vec3(f_20900_, 0.0, f_20902_));
    }

    /**
     * There is no gravity and the strafe and forward input is ignored, unlike Minecraft's travel.
     */
    public void m_7023_(Vec3 input) { // travel: plain drift along the motion, no block collision
        Vec3 motion = m_20184_();
        boolean moving = motion.m_82556_() > 1.0E-7;
        m_6478_(MoverType.SELF, moving ? motion : Vec3.f_82478_);  // standing still too: blocks it is inside react
        if (moving) m_20256_(m_20184_().m_82490_(0.91));
    }

    @Override
    protected void m_6088_() { m_6469_(m_269291_().m_269341_(), 4.0F); } // onBelowWorld: the void's damage

    // save and load
    @Override
    protected void m_7380_(CompoundTag tag) { // addAdditionalSaveData
        tag.m_128350_("Health", health);
        tag.m_128350_("AbsorptionAmount", absorption);
        tag.m_128405_("DeathTime", f_20919_);
        tag.m_128365_("Attributes", attributes.save());
        ListTag effects = new ListTag();
        for (MobEffectInstance inst : activeEffects.values()) effects.add(inst.save());
        if (!effects.isEmpty()) tag.m_128365_("ActiveEffects", effects);
        // Gear goes under slot names; Minecraft's mobs save ArmorItems and HandItems lists, so
        // gear from a vanilla save is not read back here.
        CompoundTag gear = new CompoundTag();
        for (Map.Entry<EquipmentSlot, ItemStack> e : equipment.entrySet())
            if (!e.getValue().m_41619_()) gear.m_128365_(e.getKey().name(), e.getValue().m_41739_(new CompoundTag()));
        tag.m_128365_("Equipment", gear);
    }

    @Override
    protected void m_7378_(CompoundTag tag) { // readAdditionalSaveData
        if (tag.m_128425_("Attributes", 9)) attributes.load(tag.m_128437_("Attributes", 10));
        absorption = tag.m_128457_("AbsorptionAmount");
        if (tag.m_128425_("ActiveEffects", 9)) {
            ListTag effects = tag.m_128437_("ActiveEffects", 10);
            for (int i = 0; i < effects.size(); i++) {
                MobEffectInstance inst = MobEffectInstance.load(effects.m_128728_(i));
                if (inst == null) continue;
                activeEffects.put(inst.m_19544_(), inst); // loading asks no Forge event
                inst.m_19544_().applyModifiers(this, inst.m_19564_());
            }
        }
        if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
        f_20919_ = tag.m_128451_("DeathTime");
        CompoundTag gear = tag.m_128469_("Equipment");
        for (EquipmentSlot slot : EquipmentSlot.values())
            if (gear.m_128441_(slot.name())) equipment.put(slot, ItemStack.m_41712_(gear.m_128469_(slot.name())));
    }
}
