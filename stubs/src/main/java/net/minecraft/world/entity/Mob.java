// Stand-in for Minecraft's net.minecraft.world.entity.Mob.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.GoalSelector;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector(); // goalSelector
    public final GoalSelector f_21346_ = new GoalSelector(); // targetSelector
    protected int f_21364_;                                  // xpReward
    protected final PathNavigation navigation;
    protected final LookControl lookControl;
    @Nullable private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private final Map<BlockPathTypes, Float> pathfindingMalus = new EnumMap<>(BlockPathTypes.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        // Always ground navigation here; the game builds it through an overridable factory method.
        this.navigation = new GroundPathNavigation(this, level);
        this.lookControl = new LookControl(this);
        if (level != null && !level.f_46443_) m_8099_();
    }

    protected void m_8099_() {} // registerGoals

    public static AttributeSupplier.Builder m_21552_() { // createMobAttributes
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0);
    }

    // checkMobSpawnRules: plain, any spot passes in the stand-in.
    public static boolean m_217057_(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType spawnType,
                                    BlockPos pos, RandomSource random) {
        // The game passes only spawner spawns or positions with a valid spawn block below.
        return true;
    }

    @Nullable public LivingEntity m_5448_() { return target; }                   // getTarget
    public void m_6710_(@Nullable LivingEntity target) { // setTarget: Forge's LivingChangeTargetEvent may cancel or change it
        if (m_9236_().f_46443_) { this.target = target; return; }
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target);
        if (!MinecraftForge.EVENT_BUS.post(event)) this.target = event.getNewTarget();
    }
    public void m_21557_(boolean noAi) { this.noAi = noAi; }                     // setNoAi
    public boolean m_21525_() { return noAi; }                                   // isNoAi
    public void m_21530_() { persistenceRequired = true; }                       // setPersistenceRequired
    public boolean m_21532_() { return persistenceRequired; }                    // isPersistenceRequired
    public boolean m_8023_() { return false; }                                   // requiresCustomPersistence
    public boolean m_6785_(double distanceToPlayerSqr) { return true; }          // removeWhenFarAway
    public PathNavigation m_21573_() { return navigation; }                      // getNavigation
    public LookControl m_21563_() { return lookControl; }                        // getLookControl
    public int m_8132_() { return 40; }                                          // getMaxHeadXRot
    public void m_21409_(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); } // setDropChance
    /**
     * Unset types give 0 here, unlike the game, which falls back to the type's default malus.
     */
    public float m_21439_(BlockPathTypes type) { return pathfindingMalus.getOrDefault(type, 0.0F); } // getPathfindingMalus
    public void m_21441_(BlockPathTypes type, float malus) { pathfindingMalus.put(type, malus); }    // setPathfindingMalus

    public boolean m_7327_(Entity target) { // doHurtTarget
        float damage = (float) m_21133_(Attributes.f_22281_);
        // The game also adds enchantment bonus, knockback and fire aspect.
        return target.m_6469_(m_269291_().m_269333_(this), damage);
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; } // mobInteract
    @Override public InteractionResult m_6096_(Player player, InteractionHand hand) { return m_6071_(player, hand); } // interact

    @Override
    public void m_8107_() { // aiStep: the goals run on the server side unless the AI is off or the mob is dying
        super.m_8107_();
        // The game runs these from its server AI step, also ticking sensing, move and jump
        // controls.
        if (!noAi && !m_21224_() && !m_9236_().f_46443_) {
            f_21346_.tick();
            f_21345_.tick();
            navigation.tick();
            lookControl.tick();
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The game also saves equipment, drop chances and leash data.
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        if (noAi) tag.m_128379_("NoAI", true);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        noAi = tag.m_128471_("NoAI");
    }
}
