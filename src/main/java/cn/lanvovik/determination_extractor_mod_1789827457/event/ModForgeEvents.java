/*
 * Routes vanilla and Forge game events into the mod's item and manager classes, cancelling,
 * rescaling or replacing what the game would otherwise do. A melee swing passes through
 * AttackEntityEvent, then LivingAttackEvent (cancel or not), LivingHurtEvent (damage multipliers),
 * LivingDamageEvent (rescues from lethal hits) and finally LivingDeathEvent (revives, drops and
 * souls). Most handlers are chains in which the first matching rule returns, so the order of the
 * checks is part of the behaviour. Handlers share state through entity persistent-data flags such
 * as "dex_owner", "dex_derived" and the execution keys, which one stage writes and a later stage
 * reads. Login, respawn, tick, command and interaction handlers keep per-player states, summons
 * and client displays in step between those events.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.event;

import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.AsgoreEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.BluePickupEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.CharaBossEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.FriskEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.HumanSoulEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.ModEntities;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.MonsterSoulEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.PinkEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.SansBossEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.TimeParadoxCloneEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.TorielEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.ai.DefendReviverGoal;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.ai.FollowReviverGoal;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ArtifactItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.BranchItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.CommitmentFishItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.DanmuJijiItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.DeterminationExtractorItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.DontUnderestimateMeItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.EternalPreyItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.FinalMessageItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.GGFellItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.GenocideWillItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.GravityControlItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.HardstoneItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.HeadToHeadItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.HeartPendantItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.JaronaItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.JudgmentEyeItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.JudgmentHammerItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.KarmaReboundItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.KirisakiKnifeItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.MaidJudgmentEyeItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.McDOrderItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.item.MoreDeerMoreCrazyItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.MysteriousEnduringKingItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.NeedHelpItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.OverItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.OverlordClauseItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.OxygenCylinderItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.PortableSavepointItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.SpUlbItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.StomachAcheItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.StrongerThanYouItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.TakeHeartItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.TimeParadoxItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ToeItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.TragedyRepeatsItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.TripleTrialItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.TrueBladeItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.TvTimeItem;
import cn.lanvovik.determination_extractor_mod_1789827457.item.UjkttPatientItem;
import cn.lanvovik.determination_extractor_mod_1789827457.network.ModNetwork;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.SoundLoopManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.ArmSevering;
import cn.lanvovik.determination_extractor_mod_1789827457.util.BlackHoleManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.CombatHelper;
import cn.lanvovik.determination_extractor_mod_1789827457.util.DarkWorldManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.DespairSyndromeManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.DesperateRunManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.DeterminationHelper;
import cn.lanvovik.determination_extractor_mod_1789827457.util.DirtyBloodManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.FengyunManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.FriendManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.GasterBlasterManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.GuideBook;
import cn.lanvovik.determination_extractor_mod_1789827457.util.HalfCut;
import cn.lanvovik.determination_extractor_mod_1789827457.util.LendPowerManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.LovaniaManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.LoveSystem;
import cn.lanvovik.determination_extractor_mod_1789827457.util.MercyManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PerfectInvisManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGod;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PermanentGodData;
import cn.lanvovik.determination_extractor_mod_1789827457.util.PseudoGod;
import cn.lanvovik.determination_extractor_mod_1789827457.util.RainbowTrail;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SaveManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SlaughterWaveManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulMechanics;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQuality;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQualityManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.StaminaManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.StatusDecorationManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.TainManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.TrialManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.TvDomainManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.UndyingHeroManager;
import cn.lanvovik.determination_extractor_mod_1789827457.util.VhsAntiCheat;
import cn.lanvovik.determination_extractor_mod_1789827457.util.ZainVirusManager;

import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.advancements.Advancement;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.AnimalTameEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.AdvancementEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

import top.theillusivec4.curios.api.event.DropRulesEvent;
import top.theillusivec4.curios.api.type.capability.ICurio;

@Mod.EventBusSubscriber(modid = "determination_extractor_mod_1789827457")
public class ModForgeEvents {

    /**
     * Persistent-data flag that executeWithSlash sets on a victim before killing it.
     * onLivingDamage counts it as "already executed". onDeath reads it to hand the killer a random
     * soul instead of spawning a soul entity, and to skip the monster soul of a drained mob.
     */
    public static final String SLASH_EXECUTED_KEY = "dex_slash_executed";
    /**
     * Once-per-life guard for the McD order reward in onLivingDamage. onPlayerRespawn removes it,
     * so the reward can be earned again after each respawn.
     */
    public static final String MCD_EATEN_DEATH_KEY = "dex_mcd_eaten_death";
    /**
     * Once-per-life guard for the Eternal Prey grant in onLivingDamage, cleared again in
     * onPlayerRespawn.
     */
    public static final String ETERNAL_PREY_GIVEN_KEY = "dex_eternal_prey_given";

    /**
     * Set while tickGodFlight has taken over the player's flight permission. It marks that the
     * saved permission in GOD_FLY_PREV_KEY still has to be restored.
     */
    private static final String GOD_FLY_KEY = "dex_god_fly";
    /**
     * The player's own flight permission, captured on the first god tick and written back once the
     * god state ends.
     */
    private static final String GOD_FLY_PREV_KEY = "dex_god_fly_prev";
    // Game mode id for which the god flight state was last applied.
    private static final String GOD_FLY_MODE_KEY = "dex_god_fly_mode";

    /**
     * Handles the player's own melee swing before any damage is computed. A chain of lock states
     * cancels the swing outright. Special items replace the hit with another action (soul
     * creation, shattering, storing, striking, draining), and the melee branch decides between a
     * vanilla hit, an execution, extra true damage and the god instant kill. Each branch that
     * handles the swing returns, so later branches only see swings that the earlier ones let
     * through.
     */
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        Player player = event.getEntity();
        // Only the server side acts, and spectators are ignored. Every cancel below stops the
        // vanilla attack entirely, so the target takes no vanilla damage for that swing.
        if (player.m_9236_().f_46443_ || player.m_5833_()) {
            return;
        }
        // Awe lock is checked first, so a locked player can do nothing with a swing, not even the
        // god-only actions further down.
        if (player instanceof ServerPlayer sp && PermanentGod.isAweLocked(sp)) {
            event.setCanceled(true);
            return;
        }
        if (player instanceof ServerPlayer sp && DesperateRunManager.isWeak(sp)) {
            event.setCanceled(true);
            return;
        }
        if (player instanceof ServerPlayer sp && SlaughterWaveManager.isWeak(sp)) {
            event.setCanceled(true);
            return;
        }
        // Friendly fire inside a trial group is blocked here at the swing. onLivingAttack repeats
        // the same check for damage that arrives by other routes.
        if (player instanceof ServerPlayer sp && event.getTarget() instanceof ServerPlayer tp
                && TrialManager.isSameGroup(sp, tp)) {
            event.setCanceled(true);
            return;
        }
        if (JudgmentHammerItem.isPrisoner(player)) {
            event.setCanceled(true);
            return;
        }
        // The overlord mute blocks swings for everyone except the permanent god.
        if (OverlordClauseItem.isMuted(player)
                && !(player instanceof ServerPlayer sp && PermanentGod.isPermanentGod(sp))) {
            event.setCanceled(true);
            return;
        }
        // With an extractor in either hand, the permanent god's swing creates a soul instead of
        // hitting. The extractor is set to 100 determination, and a soul of random quality goes to
        // the inventory or drops at the player's feet.
        if (player instanceof ServerPlayer sp && PermanentGod.isPermanentGod(sp) && player.m_36341_()) {
            ItemStack ds = player.m_21205_();
            // The main hand is preferred. The off hand is looked at only when the main hand holds
            // no extractor.
            if (!(ds.m_41720_() instanceof DeterminationExtractorItem)) ds = player.m_21206_();
            if (ds.m_41720_() instanceof DeterminationExtractorItem) {
                event.setCanceled(true);
                DeterminationHelper.setDetermination(ds, 100);
                giveOrDrop(sp, SoulQuality.random(sp.m_217043_()).createStack());
                message(sp, "message.determination_extractor_mod_1789827457.god_soul_created");
                return;
            }
        }
        // Bare-fist hit on a soul entity shatters it.
        if (player.m_21205_().m_41619_()) {
            Entity directTarget = event.getTarget();
            if (directTarget instanceof HumanSoulEntity humanSoul) {
                event.setCanceled(true);
                humanSoul.shatterAndDiscard();
                message(player, "message.determination_extractor_mod_1789827457.soul_destroyed");
                return;
            }
            if (directTarget instanceof MonsterSoulEntity monsterSoul) {
                event.setCanceled(true);
                monsterSoul.shatterAndDiscard();
                message(player, "message.determination_extractor_mod_1789827457.soul_destroyed");
                return;
            }
        }
        // DANMU_JIJI no-attack: cancels all attacks unless the attacker is the permanent god.
        if (DanmuJijiItem.isNoAttack(player)
                && !(player instanceof ServerPlayer sp2 && PermanentGod.isPermanentGod(sp2))) {
            event.setCanceled(true);
            return;
        }

        // The extractor's hand is picked here for the drain branch below. If the main hand has no
        // extractor, the off hand is taken whatever it holds, and the instanceof check before the
        // drain filters out the case where neither hand has one.
        ItemStack stack = player.m_21205_();
        InteractionHand hand = InteractionHand.MAIN_HAND;
        if (!(stack.m_41720_() instanceof DeterminationExtractorItem)) {
            stack = player.m_21206_();
            hand = InteractionHand.OFF_HAND;
        }

        Entity target = event.getTarget();

        // Multipart entities: resolve the hit part back to its living parent.
        if (target instanceof PartEntity<?> part && part.getParent() instanceof LivingEntity dragonParent) {
            // All later branches see the living parent instead of the hit part. A branch strike,
            // drain or execution on a multipart creature therefore acts on the whole creature.
            target = dragonParent;
        }

        // Sneaking with a branch on one of your own minions stores it in the save.
        ItemStack trueBladeCheck = (player.m_21205_().m_41720_() instanceof BranchItem)
                ? player.m_21205_()
                : player.m_21206_();
        // Storing has to come before the strike branch below, because both match a held branch.
        // Without this order, sneaking onto your own minion with a save present would strike it
        // instead of storing it. The target must not be the player and must be owned by them
        // according to LendPowerManager.
        if (trueBladeCheck.m_41720_() instanceof BranchItem
                && player instanceof ServerPlayer bSp
                && player.m_6144_()
                && SaveManager.hasSave(bSp)
                && target instanceof LivingEntity saveTarget
                && saveTarget != player
                && LendPowerManager.isOwnedBy(bSp, saveTarget)) {
            event.setCanceled(true);
            SaveManager.contain(bSp, saveTarget);
            return;
        }

        // BRANCH OF LIFE strike
        if (trueBladeCheck.m_41720_() instanceof BranchItem
                && target instanceof LivingEntity tl
                && tl != player) {
            // The vanilla hit is cancelled for any player holding the branch. The strike itself is
            // only carried out for server players.
            event.setCanceled(true);
            if (player instanceof ServerPlayer bp) {
                BranchItem.strike(bp, tl);
            }
            return;
        }

        // Extractor held — drain the target instead of attacking
        if (stack.m_41720_() instanceof DeterminationExtractorItem extractor && target instanceof LivingEntity) {
            // The drain replaces the attack, so the target takes no vanilla melee damage from an
            // extractor swing.
            event.setCanceled(true);
            extractor.drain(player, target, stack, hand);
            return;
        }

        // Melee hit on another living entity.
        if (target instanceof LivingEntity liv && liv != player) {
            // The slaughter wave counts the attack before the god split below, so GOD and
            // permanent-god swings count as well.
            if (player instanceof ServerPlayer swp && SlaughterWaveManager.isActive(swp)) {
                SlaughterWaveManager.onAttack(swp);
            }

            // Lovania unarmed hit
            if (player instanceof ServerPlayer lvp && lvp.m_21205_().m_41619_()) {
                LovaniaManager.onUnarmedHit(lvp, liv);
            }

            // Attackers without GOD or permanent god go through the regular melee hooks.
            if (!player.m_21023_(ModEffects.GOD.get())
                    && !(player instanceof ServerPlayer gpp && PermanentGod.isPermanentGod(gpp))) {
                // While a time paradox clone is active, it copies the player's attack on the same
                // target, in addition to the player's own hit.
                if (player instanceof ServerPlayer paradoxSp) {
                    TimeParadoxCloneEntity activeClone = TimeParadoxItem.activeClone(paradoxSp);
                    if (activeClone != null) activeClone.mirrorAttack(liv);
                }
                if (player instanceof ServerPlayer memSp) ToeItem.onAttack(memSp, liv);
                if (player instanceof ServerPlayer truebladeSp
                        && truebladeSp.m_21205_().m_41720_() instanceof TrueBladeItem) {
                    // Straight-line slash wave alongside the melee hit
                    sendBladeWave(truebladeSp);
                    // Mark any player cut by the blade
                    if (liv instanceof ServerPlayer cutPlayer) {
                        // The mark stays in the victim's persistent data until onDeath clears it
                        // and drops an Overlord Clause.
                        cutPlayer.getPersistentData().m_128379_("dex_true_blade_mark", true);
                    }
                    // Track this hit for Toe attribution if the target dies
                    if (ToeItem.qualifies(truebladeSp, liv)) {
                        // The attacker's UUID string is stored on the target. onDeath consumes it
                        // to grant Toe to this player if the kill is proven. A later qualifying
                        // blade hit from another player overwrites it.
                        liv.getPersistentData().m_128359_("dex_toe_killer", truebladeSp.m_20149_());
                    }
                }

                // JUDGMENT EYE: percentage true damage + KR
                if (JudgmentEyeItem.isWorn(player)) {
                    // The eye's true damage and KR are added, and the event stays uncancelled. The
                    // vanilla melee hit therefore still lands as well.
                    strikeWithEye(player, liv);
                    return;
                }

                // GOD effect: 7.77x max HP true damage
                if (player.m_21023_(ModEffects.GOD.get())) {
                    event.setCanceled(true);
                    CombatHelper.applyTrueDamage(liv, liv.m_21233_() * 7.77f, player);
                    CombatHelper.clearInventoryAndBuffs(liv);
                    return;
                }

                // LV20: execute targets with less health than your attack damage
                int loveLevel = player instanceof ServerPlayer lp ? LoveSystem.getLevel(lp) : 0;
                // This is true only in creative mode with the True Blade in the main hand, and it
                // turns every hit into an execution.
                boolean trueBladeInHand = player.m_7500_()
                        && player.m_21205_().m_41720_() instanceof TrueBladeItem;
                // Eligibility for the stronger outcomes: LV20 or higher, permanent god (not
                // reachable inside this non-god branch), or the creative True Blade. Other players
                // fall through to the vanilla hit.
                if (loveLevel >= 20
                        || (player instanceof ServerPlayer gp && PermanentGod.isPermanentGod(gp))
                        || trueBladeInHand) {
                    float attackDmg = (float) player.m_21133_(Attributes.f_22281_);
                    // Case table with an attack damage of 8. A mob at 5 HP is executed. A player
                    // at 20 HP takes 10x true damage (80). A mob at 20 HP gets the ordinary
                    // vanilla hit. With the creative True Blade, every target is executed.
                    if (trueBladeInHand || liv instanceof Player || liv.m_21223_() < attackDmg) {
                        event.setCanceled(true);
                        if (trueBladeInHand || liv.m_21223_() < attackDmg) {
                            // executeWithSlash can still refuse (same trial group, already
                            // executed, negated by the victim). The event is already cancelled at
                            // that point, so a refused execution deals no damage at all.
                            executeWithSlash(player, liv);
                        } else {
                            // healthier players: 10x true damage
                            CombatHelper.applyTrueDamage(liv, attackDmg * 10.0f, player);
                            // The target's inventory and buffs are cleared only if the true damage
                            // actually left it dead or dying.
                            if (liv.m_21224_()) CombatHelper.clearInventoryAndBuffs(liv);
                        }
                        return;
                    }
                }

                // otherwise: regular PvP / PvM
                return;
            }

            // GOD / permanent god: instant kill
            event.setCanceled(true);
            // Reached only with the GOD effect or as permanent god. Mob AI is switched off, the
            // target's inventory and buffs are cleared, and it is killed, so no vanilla damage
            // roll happens.
            if (liv instanceof Mob mob) mob.m_21557_(true);
            CombatHelper.clearInventoryAndBuffs(liv);
            CombatHelper.kill(liv, player);
        }
    }

    // ─── trueblade slash wave ──────────────────────────────────────────────

    /**
     * Emits a 20-block straight-line slash wave in the horizontal direction the attacker faces.
     * The attacker's own summons and trial group members are spared. Executioners slash-execute
     * targets they may execute; everything else takes 99 true damage.
     */
    private static void sendBladeWave(ServerPlayer attacker) {
        // The wave needs a server level for the entity query and the particles. Anywhere else it
        // does nothing.
        if (!(attacker.m_9236_() instanceof ServerLevel level)) return;
        
        // Horizontal facing direction
        Vec3 look = attacker.m_20154_();
        // The vertical component is dropped so the wave runs level with the ground. Looking
        // straight up gives (0,0,0), whose squared length is under the threshold, so the wave
        // falls back to +Z instead of normalising a zero vector.
        Vec3 dir = new Vec3(look.f_82479_, 0, look.f_82481_);
        if (dir.m_82556_() < 0.0001) {
            dir = new Vec3(0, 0, 1);
        } else {
            dir = dir.m_82541_();
        }
        
        Vec3 origin = attacker.m_20182_();
        float atkDmg = (float) attacker.m_21133_(Attributes.f_22281_);
        boolean isCreative = attacker.m_7500_();
        // Uses the same three criteria that executeWithSlash checks itself. A target that passes
        // here can still be refused by the execution's own guards.
        boolean canExecute  = LoveSystem.getLevel(attacker) >= 20
                || PermanentGod.isPermanentGod(attacker)
                || isCreative;
        
        // Boxes 2.4 blocks wide are placed one block apart, so they overlap. This list keeps an
        // entity found in several boxes from being hit more than once.
        List<LivingEntity> hit = new ArrayList<>();
        
        // Twenty sample points at 1-block steps. For a player at (0,64,0) facing +X, the points
        // run from (1,64,0) to (20,64,0), each with a box reaching from 1 block below to 2 blocks
        // above the point.
        for (int d = 1; d <= 20; d++) {
            Vec3 point = origin.m_82549_(dir.m_82490_(d));
            
            // Red dust along the wave
            level.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.2f), 
                    point.f_82479_, point.f_82480_ + 1.0, point.f_82481_, 8, 0.2, 0.4, 0.2, 0.0);
                    
            // Bounding box around the current point
            AABB box = new AABB(
                    point.f_82479_ - 1.2, point.f_82480_ - 1.0, point.f_82481_ - 1.2,
                    point.f_82479_ + 1.2, point.f_82480_ + 2.0, point.f_82481_ + 1.2
            );
            
            // The query already leaves out the attacker. The checks below skip non-living entities
            // and anything already collected.
            for (Entity e : level.m_45933_(attacker, box)) {
                if (!(e instanceof LivingEntity liv)) continue;
                if (liv == attacker || hit.contains(liv)) continue;
                
                // Exclude attacker's own summons
                var pd = liv.getPersistentData();
                // Summons are recognised by the owner UUID stored under "dex_owner", so mobs
                // derived from the attacker's summons are spared as well.
                if (pd.m_128441_("dex_owner") && pd.m_128461_("dex_owner").equals(attacker.m_20149_())) continue;
                
                // Exclude players in the attacker's trial group
                if (liv instanceof ServerPlayer tp && TrialManager.isSameGroup(attacker, tp)) continue;
                
                hit.add(liv);
            }
        }
        
        // Damage is applied only after the full scan, so kills during the wave cannot change which
        // entities the boxes find.
        for (LivingEntity liv : hit) {
            if (liv instanceof ServerPlayer cutPlayer) {
                cutPlayer.getPersistentData().m_128379_("dex_true_blade_mark", true);
            }
            
            // Example with attack damage 10 at LV20, not in creative: a mob at 8 HP is executed, a
            // mob at 30 HP takes 99 true damage. In creative every target is executed. A target
            // the execution refuses takes nothing from the wave.
            if (canExecute && (isCreative || liv.m_21223_() < atkDmg)) {
                // Same execution as the melee path
                executeWithSlash(attacker, liv);
            } else {
                // Flat 99 true damage
                CombatHelper.applyTrueDamage(liv, 99.0f, attacker);
            }
        }
        
        // The slash sound plays at the attacker only when at least one entity was collected.
        if (!hit.isEmpty()) {
            level.m_6263_(null, attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_(),
                    SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0f, 0.8f);
        }
    }

    /**
     * Deals the Judgment Eye hit. The amount is percentage-based true damage from
     * JudgmentEyeItem.percentDamage, followed by KR with a duration from the eye, a main-hand
     * swing and red dust at the target's mid-height. A permanent-god target receives none of
     * these.
     */
    private static void strikeWithEye(Player player, LivingEntity target) {
        // Permanent gods are untouchable
        if (target instanceof ServerPlayer tsp && PermanentGod.isPermanentGod(tsp)) return;

        // Percentage true damage
        CombatHelper.applyTrueDamage(target, JudgmentEyeItem.percentDamage(target), player);
        // KR effect for the eye's duration
        target.m_147215_(new MobEffectInstance(ModEffects.KR.get(),
                JudgmentEyeItem.krDurationTicks(target), 0, false, true, true), player);
        // swing
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        if (player.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.0f),
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                    target.m_20189_(), 12, 0.3, 0.3, 0.3, 0.0);
        }
    }

    /**
     * Kills the target as an execution. Guards run first and any of them returns without effect:
     * same trial group, an executor below LV20 who is neither god nor in creative, a target
     * already flagged, or a player target that negates the execution. On success it marks the
     * target, clears it, rewards the executor for a player kill, plays effects and kills.
     */
    private static void executeWithSlash(Player player, LivingEntity target) {
        // Immunity cases
        if (player instanceof ServerPlayer sp && target instanceof ServerPlayer tsp
                && TrialManager.isSameGroup(sp, tsp)) return;
        // Only checked for ServerPlayer executors. A Player that is not a ServerPlayer passes this
        // guard.
        if (player instanceof ServerPlayer sp && !(LoveSystem.getLevel(sp) >= 20
                || PermanentGod.isPermanentGod(sp) || sp.m_7500_())) return;
        // The flag makes the execution idempotent: a second call on the same target, for example
        // from overlapping wave and melee paths, returns at once.
        if (target.getPersistentData().m_128471_(SLASH_EXECUTED_KEY)) return;

        // The target may negate the execution
        if (target instanceof ServerPlayer tsp && CombatHelper.tryNegateExecution(tsp)) return;

        // Mark and clear before damage so the LivingDeathEvent handler can see the flag
        target.getPersistentData().m_128379_(SLASH_EXECUTED_KEY, true);
        // The inventory is emptied before the kill, so the victim's death has nothing of it left
        // to drop.
        CombatHelper.clearInventoryAndBuffs(target);

        // Executing a player yields a random soul
        if (target instanceof Player && player instanceof ServerPlayer exe) {
            // Only player victims yield the soul, and it goes to the executor's inventory or drops
            // at their feet. onDeath gives the killer another random soul when it sees the flag.
            giveOrDrop(exe, SoulQuality.random(exe.m_217043_()).createStack());
        }

        // Slash particles + sound
        if (player.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.5f),
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                    target.m_20189_(), 40, 0.5, 0.5, 0.5, 0.05);
            sl.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0f, 0.7f);
        }
        CombatHelper.kill(target, player);
    }

    /**
     * Runs for every living entity about to be hit, before any damage is computed. The chain of
     * immunities is ordered and the first match cancels or returns. After the immunities come
     * parries and dodges, then the rule that makes same-owner summons gang up on whatever a summon
     * attacks. Reordering the checks changes which state wins when several are active at once.
     */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        LivingEntity living = event.getEntity();
        // Only the server side acts. The permanent god cancels every attack, including
        // environmental ones, before anything else runs.
        if (living.m_9236_().f_46443_) return;
        // PermanentGod: every attack is cancelled.
        if (living instanceof ServerPlayer godSelf && PermanentGod.isPermanentGod(godSelf)) {
            event.setCanceled(true);
            return;
        }
        // Dayun Asgore's blue pickup: damage is cancelled and redirected to Asgore
        if (living instanceof BluePickupEntity bp && bp.getPersistentData().m_128471_("dex_dayun_pickup")
                && bp.m_146895_() instanceof AsgoreEntity dayunAsgore && !dayunAsgore.isBroken()) {
            event.setCanceled(true);
            dayunAsgore.m_6469_(event.getSource(), event.getAmount());
            return;
        }
        // FRIEND: absorb & counter any incoming attack
        if (living instanceof ServerPlayer fp) {
            Entity fAtk = event.getSource().m_7639_();
            if (fAtk instanceof LivingEntity fAtkLiving && fAtkLiving != fp
                    && FriendManager.isWearing(fp) && !FriendManager.isBerserk(fp)
                    && FriendManager.getFriendship(fp) > 0) {
                event.setCanceled(true);
                FriendManager.absorbAndCounter(fp, fAtkLiving);
                return;
            }
        }
        // FENGYUN: instantly kill any non-immune attacker, then protect self
        if (living instanceof ServerPlayer fengyunPlayer && FengyunManager.isActive(fengyunPlayer)) {
            Entity atk = event.getSource().m_7639_();
            if (atk instanceof LivingEntity atkL && atkL != fengyunPlayer
                    && !FengyunManager.isImmune(atkL)) {
                CombatHelper.kill(atkL, fengyunPlayer);
            }
            event.setCanceled(true);
            return;
        }
        // AWE: locked players cannot attack
        if (event.getSource().m_7639_() instanceof ServerPlayer atk && PermanentGod.isAweLocked(atk)) {
            event.setCanceled(true);
            return;
        }
        // Chara and Frisk ignore environmental damage
        if ((living instanceof CharaBossEntity || living instanceof FriskEntity)
                && isEnvironmentalImmuneSource(event.getSource())) {
            event.setCanceled(true);
            return;
        }
        // MCD rage invulnerability
        if (living instanceof ServerPlayer rage && McDOrderItem.isAnimating(rage)) {
            event.setCanceled(true);
            return;
        }
        // Need_Help: clear the pending redirect flag and let the hit through
        if (living instanceof ServerPlayer np && NeedHelpItem.isRedirecting(np)) {
            np.getPersistentData().m_128473_("dex_guard_redirect");
            return;
        }
        // Stamina dodge i-frames cancel all incoming damage.
        if (living instanceof ServerPlayer dp && StaminaManager.isDodgeInvulnerable(dp)) {
            event.setCanceled(true);
            return;
        }
        // GOD effect
        if (living.m_21023_(ModEffects.GOD.get())) {
            event.setCanceled(true);
            return;
        }
        // The UNDYING_HERO effect and the melting window each block all incoming attacks, God
        // attackers included.
        if (living.m_21023_(ModEffects.UNDYING_HERO.get())) {
            event.setCanceled(true);
            return;
        }
        if (living instanceof ServerPlayer melting && UndyingHeroManager.isMelting(melting)) {
            event.setCanceled(true);
            return;
        }
        // TvDomain
        if (living instanceof ServerPlayer dp4 && TvDomainManager.isProtected(dp4)) {
            event.setCanceled(true);
            return;
        }
        // THICK_MEAT
        if (living instanceof ServerPlayer tm && tm.m_21023_(ModEffects.THICK_MEAT.get())) {
            event.setCanceled(true);
            return;
        }
        // SUPER_VOID
        if (living.m_21023_(ModEffects.SUPER_VOID.get())) {
            event.setCanceled(true);
            return;
        }
        // HELL_CRUSH
        if (living.m_21023_(ModEffects.HELL_CRUSH.get())) {
            event.setCanceled(true);
            return;
        }
        // ARTIFACT animation / dissolve
        if (living instanceof ServerPlayer art && (ArtifactItem.isAnimating(art)
                || ArtifactItem.isDissolving(art))) {
            event.setCanceled(true);
            return;
        }
        // ENDURING KING: blocks damage while both Judgment Eye + King's
        // Guard are equipped and any King's Guard is still alive
        if (living instanceof ServerPlayer endKing
                && MysteriousEnduringKingItem.isEquipped(endKing)
                && JudgmentEyeItem.isWorn(endKing)
                && MysteriousEnduringKingItem.hasLivingGuardians(endKing)) {
            event.setCanceled(true);
            return;
        }
        // UJKTT PATIENT station immunity
        if (living instanceof ServerPlayer ujkttTenant
                && UjkttPatientItem.isInStation(ujkttTenant)) {
            event.setCanceled(true);
            return;
        }
        // Trial group members + NEED HELP intercept
        if (living instanceof ServerPlayer invicTarget) {
            if (event.getSource().m_7639_() instanceof ServerPlayer attackerSp
                    && TrialManager.isSameGroup(attackerSp, invicTarget)) {
                event.setCanceled(true);
                return;
            }
            // NEED HELP: guard intercepts the hit and absorbs it
            LivingEntity attackerForHelp = event.getSource().m_7639_() instanceof LivingEntity le ? le : null;
            if (NeedHelpItem.intercept(invicTarget, attackerForHelp, event.getSource(), event.getAmount())) {
                event.setCanceled(true);
                return;
            }
        }
        // PseudoGod: immune damage sources
        if (living instanceof ServerPlayer pseudo && PseudoGod.isPseudoGod(pseudo)
                && PseudoGod.isImmuneSource(event.getSource())) {
            event.setCanceled(true);
            return;
        }
        // Tragedy Repeats cutscene immunity
        if (living instanceof ServerPlayer ttrtP && TragedyRepeatsItem.isInCutscene(ttrtP)) {
            event.setCanceled(true);
            return;
        }
        // Toe animation in progress
        if (living instanceof ServerPlayer toeAnimP && ToeItem.isInAnimation(toeAnimP)) {
            event.setCanceled(true);
            return;
        }
        // DANMU_JIJI counter invulnerability: blocks non-God damage
        if (living instanceof ServerPlayer cdP && DanmuJijiItem.isCounterInvulnerable(cdP)) {
            // Only GOD-effect holders and the permanent god get through counter invulnerability. A
            // null source counts as not God, so environmental damage is blocked too.
            Entity cdAtk = event.getSource().m_7639_();
            if (!isGodAttacker(cdAtk)) {
                event.setCanceled(true);
                return;
            }
        }
        // DESPERATE_RUN active
        if (living instanceof ServerPlayer desperateP && DesperateRunManager.isActive(desperateP)) {
            event.setCanceled(true);
            return;
        }
        // OXYGEN last stand
        if (living instanceof ServerPlayer oxyP && OxygenCylinderItem.isLastStand(oxyP)) {
            event.setCanceled(true);
            return;
        }
        // HEART PENDANT
        if (HeartPendantItem.negates(living, event.getAmount())) {
            event.setCanceled(true);
            return;
        }
        // Tragedy Repeats second-phase parry (50%, God source unparryable)
        if (living instanceof ServerPlayer parrier && !TragedyRepeatsItem.isInCutscene(parrier)
                && TragedyRepeatsItem.hasSecondPhase(parrier)) {
            Entity atk = event.getSource().m_7639_();
            if (atk instanceof LivingEntity atkLiv && atkLiv != parrier && !isGodAttacker(atkLiv)
                    && parrier.m_217043_().m_188501_() < 0.50f) {
                event.setCanceled(true);
                TragedyRepeatsItem.counterAttack(parrier, atkLiv);
                return;
            }
        }
        // Stamina dodge, unless parrying or the hit would be ignored anyway.
        if (living instanceof ServerPlayer wp && !DanmuJijiItem.isParrying(wp)) {
            if (!StaminaManager.wouldBeIgnored(wp, event.getSource(), event.getAmount())
                    && StaminaManager.tryDodge(wp)) {
                event.setCanceled(true);
                return;
            }
        }
        // God attacker: reset the victim's hurt cooldown
        if (event.getSource().m_7639_() instanceof LivingEntity ga && ga != living && isGodAttacker(ga)) {
            // The victim's hurt cooldown is reset to 0, so a God attacker's hits are not swallowed
            // by the usual invulnerability frames between hits.
            living.f_19802_ = 0;
        }
        // DANMU_JIJI no-attack: the affected entity cannot deliver any attack either.
        Entity noAtkEntity = event.getSource().m_7639_();
        // The no-attack state of the source entity cancels its hits on any target. Only the
        // permanent god is exempt, and a victim hitting itself is not counted.
        if (noAtkEntity instanceof LivingEntity nal && nal != living
                && DanmuJijiItem.isNoAttack(nal)
                && !(nal instanceof ServerPlayer napG && PermanentGod.isPermanentGod(napG))) {
            event.setCanceled(true);
            return;
        }
        // Desperate counter
        if (living instanceof ServerPlayer insTarget
                && event.getSource().m_7639_() instanceof LivingEntity ins
                && ins != insTarget && !isGodAttacker(ins)
                && insTarget.m_9236_() instanceof ServerLevel insSl) {
            // A Desperate counter and, below, a parry are tried only against living non-God
            // attackers other than the victim, and only in a server level. Each cancels the hit
            // only when its try method reports success.
            if (DanmuJijiItem.tryDesperate(insTarget, ins, insSl)) {
                event.setCanceled(true);
                return;
            }
        }
        // Parry
        if (living instanceof ServerPlayer target && event.getSource().m_7639_() instanceof LivingEntity attacker
                && attacker != target && !isGodAttacker(attacker)
                && target.m_9236_() instanceof ServerLevel sl) {
            if (DanmuJijiItem.tryParry(target, attacker, sl)) {
                event.setCanceled(true);
                return;
            }
        }
        // The DESPAIR_COLLAPSE and PERFECT_INVISIBLE effects block every hit that reached this
        // point.
        if (living.m_21023_(ModEffects.DESPAIR_COLLAPSE.get())
                || living.m_21023_(ModEffects.PERFECT_INVISIBLE.get())) {
            event.setCanceled(true);
            return;
        }
        // From here on the hit goes through. Only Mob attackers carrying "dex_owner" go on to
        // rally their fellow summons against the victim.
        if (!(event.getSource().m_7639_() instanceof Mob attacker)) return;

        var pd = attacker.getPersistentData();
        if (!pd.m_128441_("dex_owner")) return;
        // Derived summons don't rally other summons.
        if (pd.m_128471_("dex_derived")) return;

        // Hitting the owner, or a victim with the same owner, rallies nobody. That keeps one stray
        // hit from turning a whole group of summons on each other or on the owner.
        String ownerId = pd.m_128461_("dex_owner");

        // Victim is the owner itself
        if (living instanceof Player p && ownerId.equals(p.m_20149_())) return;
        // Victim tagged with the same owner
        if (living.getPersistentData().m_128441_("dex_owner")
                && ownerId.equals(living.getPersistentData().m_128461_("dex_owner"))) return;

        // Enrage same-owner mobs to fight victim
        if (living.m_9236_() instanceof ServerLevel sl) {
            // Goes through every entity in the level, so the cost grows with the entity count.
            // Every other living Mob with the same owner, derived summons included, gets the
            // victim as its target.
            for (Entity e : sl.m_8583_()) {
                if (e instanceof Mob ally && ally != attacker && ally != living && ally.m_6084_()
                        && ownerId.equals(ally.getPersistentData().m_128461_("dex_owner"))) {
                    ally.m_6710_(living);
                }
            }
        }
    }

    /**
     * Vetoes target changes onto players. The permanent god, infected players facing undead mobs,
     * players near Toriel when Sans or Asgore would target them, LV1 players and bees, and a
     * summon's own owner are all refused. Targets that are not players pass unchecked.
     */
    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity mob = event.getEntity();
        if (mob.m_9236_().f_46443_) return;
        if (!(event.getNewTarget() instanceof Player newTarget)) return;

        // PermanentGod: never aggro the god.
        if (newTarget instanceof ServerPlayer gp && PermanentGod.isPermanentGod(gp)) {
            event.setCanceled(true);
            return;
        }
        // ZainVirus: infected players deceive undead AI
        if (mob.m_6336_() == MobType.f_21641_
                && newTarget instanceof ServerPlayer zp && ZainVirusManager.isInfected(zp)) {
            event.setCanceled(true);
            return;
        }

        // Sans (not in friend form) won't target players while Toriel is nearby
        if (mob instanceof SansBossEntity sans && !sans.isFriendForm()
                && mob.m_9236_() instanceof ServerLevel slSans
                && !slSans.m_45976_(TorielEntity.class, mob.m_20191_().m_82400_(24.0)).isEmpty()) {
            event.setCanceled(true);
            return;
        }

        // Asgore won't target players in friend form, when calmed, or while Toriel is nearby
        if (mob instanceof AsgoreEntity asgore) {
            if (asgore.isFriendForm()) {
                event.setCanceled(true);
                return;
            }
            if (asgore.isCalmed()) {
                event.setCanceled(true);
                return;
            }
            if (mob.m_9236_() instanceof ServerLevel slA
                    && !slA.m_45976_(TorielEntity.class, mob.m_20191_().m_82400_(24.0)).isEmpty()) {
                event.setCanceled(true);
                return;
            }
        }

        // Bees never aggro LV1 players.
        if (mob instanceof Bee && newTarget instanceof ServerPlayer sp
                && LoveSystem.getLevel(sp) == 1) {
            event.setCanceled(true);
            return;
        }

        // Mobs without "dex_owner" return here. For a summon, the target change is cancelled only
        // when the new target's UUID string matches the owner.
        var pd = mob.getPersistentData();
        if (!pd.m_128441_("dex_owner")) return;

        if (pd.m_128461_("dex_owner").equals(newTarget.m_20149_())) {
            event.setCanceled(true);
        }
    }

    /**
     * Last step before health drops, and only for server players who are neither creative nor
     * spectating. Non-lethal hits get their adjustments and reports. For a lethal hit the rescues
     * are tried in a fixed order, and the first that answers returns. When none applies, the
     * player is left at 1 HP and put into the soul state instead of dying.
     */
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_9236_().f_46443_ || player.m_7500_() || player.m_5833_()) return;
        // PermanentGod takes no damage.
        if (PermanentGod.isPermanentGod(player)) {
            event.setAmount(0f);
            return;
        }
        // ZainVirus lethal damage: cure and survive as mortal
        if (ZainVirusManager.isInfected(player) && event.getAmount() > 0
                && player.m_21223_() - event.getAmount() <= 0) {
            event.setAmount(0);
            ZainVirusManager.cure(player, "zain_cured_fatal");
            return;
        }
        // FUSED (lend-power target): received damage is halved.
        if (LendPowerManager.isFused(player)) {
            // Halving happens early, so every later check reads the reduced amount. Example: 30
            // damage at 20 HP becomes 15 and is no longer lethal.
            event.setAmount(event.getAmount() * 0.5f);
        }
        // SOUL state owns all damage while active
        if (SoulMechanics.isSoulActive(player)
                || SoulMechanics.isFinalizing(player)) {
            return;
        }
        // Undying hero finalizing: leave the damage untouched
        if (UndyingHeroManager.isFinalizing(player)) {
            return;
        }
        // MCD rage: lethal hits drop you to 1 HP instead
        if (player.m_21023_(ModEffects.MCD_RAGE.get())
                && player.m_21223_() - event.getAmount() <= 0) {
            // Example: at 7 HP a 10-damage hit becomes 6, leaving 1 HP. At 0.5 HP the amount
            // becomes 0, so health does not fall below what is left.
            event.setAmount(Math.max(0f, player.m_21223_() - 1f));
            return;
        }
        // Mod-invulnerable players ignore invulnerability-bypassing damage
        if (isModInvulnerable(player) && event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
            event.setAmount(0);
            return;
        }
        // MYSTERIOUS ENDURING KING: a heavy hit that was survived.
        if (event.getAmount() > 20f && event.getAmount() < player.m_21223_()) {
            MysteriousEnduringKingItem.onEndured(player);
        }

        // Tragedy Repeats: report the hit.
        {
            CompoundTag ttrtData = player.getPersistentData();
            boolean alreadyDying = ttrtData.m_128471_("hs_executed") || ttrtData.m_128471_("jd_executed")
                    || ttrtData.m_128471_(SLASH_EXECUTED_KEY);
            // Every hit that reaches here is reported, lethal or not. The alreadyDying flag is
            // true when any of the three execution flags is set.
            TragedyRepeatsItem.onPlayerDamaged(player, event.getAmount(), alreadyDying);
        }

        // Lethal damage predicted: run resurrection logic before health drops to zero.
        float hp = player.m_21223_();
        float predictedHp = hp - event.getAmount();

        // Everything below handles only hits predicted to bring health to 0 or lower.
        if (predictedHp > 0) return; // not lethal, bail early

        // First fatal hit of this damage type in a life grants ETERNAL_PREY.
        if (event.getSource().m_276093_(DamageTypes.f_268441_)
                && !player.getPersistentData().m_128471_(ETERNAL_PREY_GIVEN_KEY)) {
            player.getPersistentData().m_128379_(ETERNAL_PREY_GIVEN_KEY, true);
            giveOrDrop(player, new ItemStack(ModItems.ETERNAL_PREY.get()));
            message(player, "message.determination_extractor_mod_1789827457.eternal_prey_granted");
        }

        // Killed by a monster while eating: grant the McD order once per life
        if (event.getSource().m_7639_() instanceof Monster
                && player.m_6117_()
                && player.m_21211_().m_41614_()
                && !player.getPersistentData().m_128471_(MCD_EATEN_DEATH_KEY)) {
            // Needs a Monster as the source entity and the player in the middle of using an edible
            // item. The guard key limits it to once per life.
            player.getPersistentData().m_128379_(MCD_EATEN_DEATH_KEY, true);
            giveOrDrop(player, new ItemStack(ModItems.MCD_ORDER.get()));
            message(player, "message.determination_extractor_mod_1789827457.mcd_obtained_eaten_death");
        }

        // Take Heart pulled: report the killer and let the hit through.
        if (TakeHeartItem.hasPulled(player)) {
            // A pulled Take Heart lets the lethal hit kill. The player dies normally, and onDeath
            // spawns no soul for them.
            TragedyRepeatsItem.onPlayerKilledBy(player, event.getSource().m_7639_());
            return;
        }

        // Commitment fish with a full bar: transform into the undying hero instead of dying.
        if (!UndyingHeroManager.isMelting(player)
                && !UndyingHeroManager.isActive(player)
                && CommitmentFishItem.isEquipped(player)
                && UndyingHeroManager.getBar(player) > ModConfig.undyingHeroThreshold()) {
            event.setAmount(Math.max(0f, hp - 1f)); // clamp to 1 HP
            UndyingHeroManager.beginHero(player);
            return;
        }

        CompoundTag slashTag = player.getPersistentData();
        // Three execution flags count here: the two external ones and this class's slash key. An
        // executed player skips the refuse-death roll and the Enduring King block.
        boolean executed = slashTag.m_128471_("hs_executed")
                || slashTag.m_128471_("jd_executed")
                || slashTag.m_128471_(SLASH_EXECUTED_KEY);

        // Invulnerability-bypassing damage skips the regular life-saving items.
        boolean voidDamage = event.getSource().m_269533_(DamageTypeTags.f_268738_);

        // MYSTERIOUS ENDURING KING: tryBlockFatal checks the equipment gate and
        // consumes a block charge. Executed players and bypassing damage skip it.
        if (!executed && !voidDamage && MysteriousEnduringKingItem.tryBlockFatal(player)) {
            // Example: at 12 HP the hit becomes 11, leaving 1 HP.
            event.setAmount(Math.max(0f, hp - 1f));
            return;
        }

        // OXYGEN_CYLINDER last stand
        if (OxygenCylinderItem.isEquipped(player)) {
            // An equipped cylinder takes over the event and returns in any case. The
            // triggerLastStand call decides what happens to the amount, so no rescue after it is
            // tried.
            OxygenCylinderItem.triggerLastStand(player, event);
            return;
        }

        // Bypassing damage: only Lovania and the Karma Rebound curio can answer it.
        if (voidDamage) {
            if (LovaniaManager.trySaveLife(player)) {
                event.setAmount(0);
                return;
            }
            if (KarmaReboundItem.tryCurioRescue(player)) {
                event.setAmount(Math.max(0f, hp - 1f));
                return;
            }
            return;
        }

        // Life-saving items: refuse death, revive token, portable savepoint.
        if (tryLifeSavingItem(player, event, hp, executed)) return;

        // Retired god: lethal damage returns the god.
        if (PermanentGod.isRetiredHolder(player)) {
            PermanentGod.restoreFromRetire(player);
            message(player, "message.determination_extractor_mod_1789827457.god_returned");
            event.setAmount(0);
            return;
        }

        // Lovania life save.
        if (LovaniaManager.trySaveLife(player)) {
            event.setAmount(0);
            return;
        }

        // KARMA_REBOUND curio rescue.
        if (KarmaReboundItem.tryCurioRescue(player)) {
            event.setAmount(Math.max(0f, hp - 1f));
            return;
        }

        // Nothing saved the player: leave 1 HP and enter the soul state.
        event.setAmount(Math.max(0f, hp - 1f));
        TragedyRepeatsItem.onPlayerKilledBy(player, event.getSource().m_7639_());
        SoulMechanics.begin(player, (ServerLevel) player.m_9236_(), player.m_20182_());
    }

    /**
     * LV1 refuse-death roll, soul revive tokens and the portable savepoint, in that order.
     */
    private static boolean tryLifeSavingItem(ServerPlayer player, LivingDamageEvent event, float hp, boolean executed) {
        int refuseChance = DarkWorldManager.isEmpowered(player) ? 75 : 50;
        if (!executed && LoveSystem.getLevel(player) == 1 && player.m_217043_().m_188503_(100) < refuseChance) {
            event.setAmount(Math.max(0f, hp - 1f));
            message(player, "message.determination_extractor_mod_1789827457.refuse_death");
            if (player.m_217043_().m_188503_(2) == 0) {
                giveOrDrop(player, SoulQuality.random(player.m_217043_()).createStack());
                message(player, "message.determination_extractor_mod_1789827457.refuse_death_soul");
            }
            return true;
        }
        if (SoulQualityManager.consumeReviveToken(player)) {
            event.setAmount(Math.max(0f, hp - 1f));
            message(player, "message.determination_extractor_mod_1789827457.revive_token_used");
            return true;
        }
        if (PortableSavepointItem.trySave(player)) {
            // A successful savepoint save leaves the hit at 0 damage. The two other rescues
            // instead leave the player at 1 HP.
            event.setAmount(0);
            return true;
        }
        return false;
    }

    /**
     * LOWEST priority runs after every normal-priority LivingDamageEvent handler, this class's own
     * onLivingDamage included. Karma Rebound therefore sees the final amount, such as 0 for a god
     * or the reduced amount from a rescue.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamageKarma(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || player.m_9236_().m_5776_() || player.m_7500_() || player.m_5833_()) return;
        KarmaReboundItem.onPlayerDamaged(player, event.getAmount());
    }

    /**
     * Runs before armour and absorption reduce the hit, and before LivingDamageEvent. Immunities
     * for bypassing damage and the parry return first. Next, God attackers replace the hit with
     * true damage. Then the attacker-side multipliers stack, each on the amount left by the
     * previous one. Victim-side hooks come last (dash cancel, owner protection, Zain handling,
     * extractor holder).
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity living = event.getEntity();
        if (living.m_9236_().f_46443_) return;

        // Mod-invulnerable entities ignore invulnerability-bypassing damage.
        if (isModInvulnerable(living) && event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
            event.setCanceled(true);
            return;
        }

        // Ujktt patient parry
        if (living instanceof ServerPlayer pSp && UjkttPatientItem.isParrying(pSp)) {
            // The parry handler receives the event itself and decides its outcome. No multiplier
            // or other hook below runs for that hit.
            UjkttPatientItem.handleParry(pSp, event);
            return;
        }

        // God attacker: damage x777 as true damage
        if (event.getSource().m_7639_() instanceof LivingEntity ga
                && ga != living && isGodAttacker(ga)) {
            event.setCanceled(true);
            // Example: a 4-damage hit from a God attacker becomes 3108 true damage. When that
            // reaches the victim's current health, the inventory and buffs are cleared first.
            float gtDmg = event.getAmount() * 777.0f;
            if (gtDmg >= living.m_21223_()) CombatHelper.clearInventoryAndBuffs(living);
            CombatHelper.applyTrueDamage(living, gtDmg, ga);
            // PermanentGod: non-player victims that survived are removed
            if (ga instanceof ServerPlayer permGod && PermanentGod.isPermanentGod(permGod)
                    && !(living instanceof Player) && !living.m_21224_()) {
                CombatHelper.clearInventoryAndBuffs(living);
                living.m_146870_();
            }
            return;
        }
        // SUPER_VOID: outgoing damage x2
        if (event.getSource().m_7639_() instanceof LivingEntity sv
                && sv != living && sv.m_21023_(ModEffects.SUPER_VOID.get())) {
            // The multipliers compound in this order. Example: 5 damage from an attacker with both
            // SUPER_VOID and HELL_CRUSH becomes 10, then 100, before the Fengyun, hero, Desperate,
            // LV and Tain factors apply.
            event.setAmount(event.getAmount() * 2.0f);
        }
        // HELL_CRUSH: outgoing damage x10
        if (event.getSource().m_7639_() instanceof LivingEntity hc
                && hc != living && hc.m_21023_(ModEffects.HELL_CRUSH.get())) {
            event.setAmount(event.getAmount() * 10.0f);
        }
        // FENGYUN: outgoing damage multiplied by the configured factor
        if (event.getSource().m_7639_() instanceof LivingEntity fy
                && fy != living && fy.m_21023_(ModEffects.FENGYUN.get())) {
            event.setAmount(event.getAmount() * ModConfig.fengyunDamageMultiplier());
        }
        // UndyingHero: outgoing damage x5
        if (event.getSource().m_7639_() instanceof LivingEntity uh
                && uh != living && uh.m_21023_(ModEffects.UNDYING_HERO.get())) {
            event.setAmount(event.getAmount() * 5.0f);
        }
        // DESPERATE_RUN outgoing damage boost
        if (event.getSource().m_7639_() instanceof LivingEntity dr
                && dr != living && dr.m_21023_(ModEffects.DESPERATE_RUN.get())) {
            float mult = ModConfig.desperateDamageMultiplier();
            // Against undead victims the Desperate factor is multiplied again by the undead factor
            // from config.
            if (living.m_6336_() == MobType.f_21641_) mult *= ModConfig.desperateUndeadMultiplier();
            event.setAmount(event.getAmount() * mult);
        }
        // LoveSystem: boost player-sourced outgoing damage
        if (event.getSource().m_7639_() instanceof ServerPlayer lp && lp != living) {
            // The LV multiplier depends on both the attacking player and the victim. The hit is
            // also recorded for the combat timer and the anti-cheat tracker, even if a later check
            // cancels it.
            event.setAmount(event.getAmount() * LoveSystem.playerDamageMultiplier(lp, living));
            // Track combat for regeneration cooldown
            StaminaManager.markCombat(lp);
            VhsAntiCheat.recordAttack(lp, living);
        }
        // TAIN: damage multiplier + hit feedback.
        if (event.getSource().m_7639_() instanceof ServerPlayer tainAtk && tainAtk != living
                && TainManager.hasTain(tainAtk)) {
            float tainAmt = event.getAmount() * TainManager.multiplier(tainAtk);
            // The kill prediction compares the multiplied amount with current health before armour
            // applies, so a predicted kill may still be survived.
            boolean tainKill = tainAmt >= living.m_21223_();
            event.setAmount(tainAmt);
            TainManager.onHit(tainAtk, tainKill);
        }

        // Track incoming combat for regeneration cooldown
        if (living instanceof ServerPlayer lp) {
            StaminaManager.markCombat(lp);
        }
        // hardstone: invulnerable while dashing
        if (living instanceof ServerPlayer hsp && HardstoneItem.isDashing(hsp)) {
            event.setCanceled(true);
            return;
        }
        // Summons deal zero damage to their owner.
        if (event.getSource().m_7639_() instanceof Mob attacker
                && attacker.getPersistentData().m_128441_("dex_owner")
                && attacker.getPersistentData().m_128461_("dex_owner").equals(living.m_20149_())) {
            event.setCanceled(true);
            return;
        }

        if (living instanceof ServerPlayer zv) {
            // ZainVirus: an infected attacker may spread it to the victim
            if (event.getSource().m_7639_() instanceof ServerPlayer zatk && zatk != zv
                    && ZainVirusManager.isInfected(zatk) && !ZainVirusManager.isInfected(zv)) {
                // The virus can spread only between two different players, from an infected
                // attacker to a victim who is not infected yet.
                ZainVirusManager.trySpread(zatk, zv);
            }
            // Hits from a DESPERATE_RUN attacker feed the infected victim's cure
            if (ZainVirusManager.isInfected(zv) && event.getSource().m_7639_() instanceof LivingEntity hAtk
                    && hAtk != zv && hAtk.m_21023_(ModEffects.DESPERATE_RUN.get())) {
                ZainVirusManager.onDesperateHit(zv, event.getAmount());
            }
            // ZainVirus lethal damage: cure and survive as mortal
            if (ZainVirusManager.isInfected(zv) && event.getAmount() > 0
                    && zv.m_21223_() - event.getAmount() <= 0 && !zv.m_7500_()) {
                event.setAmount(0);
                ZainVirusManager.cure(zv, "zain_cured_fatal");
            }
        }

        if (living instanceof ServerPlayer player) {
            // Only hits with a source entity notify the extractor. The main-hand extractor is
            // checked first and wins, so a second extractor in the off hand is not notified.
            if (event.getSource().m_7639_() == null) return;
            ItemStack main = player.m_21205_();
            if (main.m_41720_() instanceof DeterminationExtractorItem ext) {
                ext.onHolderHurt(player, main, InteractionHand.MAIN_HAND);
                return;
            }
            ItemStack off = player.m_21206_();
            if (off.m_41720_() instanceof DeterminationExtractorItem ext) {
                ext.onHolderHurt(player, off, InteractionHand.OFF_HAND);
            }
        }
    }

    /**
     * A separate subscriber, so it runs apart from the long chain in onLivingAttack and records
     * the attacker even when that chain cancels the hit. Only player attackers hitting a player
     * who wears Stronger than You are recorded.
     */
    @SubscribeEvent
    public static void onLivingAttackStrongerThanYou(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        if (event.getSource().m_7639_() instanceof Player attacker && attacker != victim) {
            if (StrongerThanYouItem.isEquipped(victim)) {
                StrongerThanYouItem.markAttacker(attacker, victim);
            }
        }
    }

    /**
     * The factor comes from the attacker and its level. It is applied only when it is below 1, so
     * a factor of 1 or more leaves the damage unchanged.
     */
    @SubscribeEvent
    public static void onLivingHurtStrongerThanYou(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.getSource().m_7639_() instanceof LivingEntity attacker
                && attacker != event.getEntity()
                && attacker.m_9236_() instanceof ServerLevel sl) {
            float factor = StrongerThanYouItem.damageFactor(attacker, sl);
            if (factor < 1.0f) event.setAmount(event.getAmount() * factor);
        }
    }

    /**
     * Drops per-player data held by the item and manager classes when a player leaves. If the
     * logging-out player is the permanent god, the awe state is also cleared server-wide, and the
     * player's own awe entry is forgotten in any case.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        JudgmentHammerItem.onPlayerLogout(event.getEntity());
        HeadToHeadItem.onPlayerLogout(event.getEntity());
        if (event.getEntity() instanceof ServerPlayer sp) {
            LendPowerManager.forget(sp);
            VhsAntiCheat.forget(sp);
            DirtyBloodManager.forget(sp);
            SoundLoopManager.forget(sp);
        }
        if (event.getEntity() instanceof ServerPlayer sp) {
            if (PermanentGod.isPermanentGod(sp)) PermanentGod.clearAwe(sp.f_8924_);
            PermanentGod.forgetAwe(sp);
        }
    }

    /**
     * While Stomach Ache is equipped, the Judgment Eye and the Stomach Ache curios are kept on
     * death, whatever the other drop rules say.
     */
    @SubscribeEvent
    public static void onCurioDropRules(DropRulesEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!StomachAcheItem.isEquipped(player)) return;
        event.addOverride(s -> s.m_41720_() == ModItems.JUDGMENT_EYE.get(), ICurio.DropRule.ALWAYS_KEEP);
        event.addOverride(s -> s.m_41720_() == ModItems.STOMACH_ACHE.get(), ICurio.DropRule.ALWAYS_KEEP);
    }

    /**
     * Advancement rewards are keyed on this mod's namespace plus the path: "over" grants OVER and
     * "wither_manor" grants CHAOS_GRASS_GOD, each to the inventory or dropped.
     */
    @SubscribeEvent
    public static void onAdvancementEarn(AdvancementEvent.AdvancementEarnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Advancement adv = event.getAdvancement();
        if (adv == null) return;
        var key = adv.m_138327_();
        if (key != null && key.m_135827_().equals("determination_extractor_mod_1789827457")
                && key.m_135815_().equals("over")) {
            giveOrDrop(player, new ItemStack(ModItems.OVER.get()));
            message(player, "message.determination_extractor_mod_1789827457.over_granted");
        }
        if (key != null && key.m_135827_().equals("determination_extractor_mod_1789827457")
                && key.m_135815_().equals("wither_manor")) {
            giveOrDrop(player, new ItemStack(ModItems.CHAOS_GRASS_GOD.get()));
            message(player, "message.determination_extractor_mod_1789827457.chaos_god_granted");
        }
    }

    /**
     * Domain blocks of the dark world and the TV domain cannot be broken. The one exception is the
     * permanent god, whose break releases the domain through both managers and is not cancelled.
     */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Domain blocks are unbreakable; only the permanent god may break them.
        if (event.getLevel() instanceof Level lvl
                && (DarkWorldManager.isDomainBlock(lvl, event.getPos())
                    || TvDomainManager.isDomainBlock(lvl, event.getPos()))) {
            if (event.getPlayer() instanceof ServerPlayer sp
                    && PermanentGod.isPermanentGod(sp)
                    && lvl instanceof ServerLevel godSl) {
                DarkWorldManager.breakByGod(godSl, event.getPos());
                TvDomainManager.breakByGod(godSl, event.getPos());
                message(sp, "message.determination_extractor_mod_1789827457.god_break_domain");
                return;
            }
            event.setCanceled(true);
            return;
        }
        // Blocks of this type are protected only where HeadToHeadItem reports an arena barrier at
        // that position. Elsewhere they break normally.
        if (event.getState() != null && event.getState().m_60713_(Blocks.f_50375_)) {
            if (event.getLevel() instanceof Level lvl && HeadToHeadItem.isArenaBarrier(lvl, event.getPos())) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onEntityPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        if (!(event.getLevel() instanceof ServerLevel sl)) return;
        BlockState placed = event.getPlacedBlock();
        if (!placed.m_60713_(Blocks.f_50310_)) return; // Skull blocks only
        BlockPos placedPos = event.getPos();
        // The summon check is queued on the server's task executor. trySummonSans reads the block
        // again when it runs, so a placement that is reverted or replaced before then summons
        // nothing.
        sl.m_7654_().execute(() -> trySummonSans(sl, placedPos));
    }

    /**
     * Checks a three-block column: the skull on top and two blocks of one required type below it.
     * Example: a skull at (10,64,10) needs that block at (10,63,10) and at (10,62,10). All three
     * are removed, and Sans spawns at (14.5,64,10.5) with a random yaw, with the intro centred on
     * the skull. A config chance puts him in friend form.
     */
    private static void trySummonSans(ServerLevel sl, BlockPos skullPos) {
        if (!sl.m_8055_(skullPos).m_60713_(Blocks.f_50310_)) return;
        BlockPos bone = skullPos.m_7495_();
        BlockPos femur = skullPos.m_6625_(2);
        if (!sl.m_8055_(bone).m_60713_(Blocks.f_50453_)
                || !sl.m_8055_(femur).m_60713_(Blocks.f_50453_)) return;

        sl.m_7471_(skullPos, false);
        sl.m_7471_(bone, false);
        sl.m_7471_(femur, false);

        SansBossEntity sans = new SansBossEntity(ModEntities.SANS.get(), sl);
        double sx = skullPos.m_123341_() + 0.5;
        double sy = skullPos.m_123342_();
        double sz = skullPos.m_123343_() + 0.5;
        sans.m_7678_(sx + 4.0, sy, sz, sl.m_213780_().m_188501_() * 360F, 0F);
        sans.beginIntro(sx, sy, sz);
        if (sl.m_213780_().m_188501_() < ModConfig.sansFriendFormChance()) sans.setFriendForm(true);
        sl.m_7967_(sans);

        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123745_,
                skullPos.m_123341_() + 0.5, skullPos.m_123342_() + 1.0, skullPos.m_123343_() + 0.5,
                60, 0.6, 0.8, 0.6, 0.08);
        sl.m_5594_(null, skullPos, SoundEvents.f_12563_, SoundSource.HOSTILE, 0.8F, 1.5F);
        // Every server player inside a box reaching 32 blocks around the skull gets the summon
        // message.
        for (ServerPlayer sp : sl.m_45976_(
                ServerPlayer.class, new AABB(skullPos).m_82400_(32.0))) {
            sp.m_5661_(Component.m_237115_(
                    "message.determination_extractor_mod_1789827457.sans_summoned"), false);
        }
    }

    /**
     * Summons Asgore 6 blocks from the player; by chance in dayun form.
     */
    private static void summonAsgore(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel sl)) return;
        AsgoreEntity asgore = new AsgoreEntity(ModEntities.ASGORE.get(), sl);
        double angle = sl.m_213780_().m_188500_() * Math.PI * 2;
        double ax = player.m_20185_() + Math.cos(angle) * 6.0;
        double az = player.m_20189_() + Math.sin(angle) * 6.0;
        asgore.m_7678_(ax, player.m_20186_() - 2.0, az, sl.m_213780_().m_188501_() * 360F, 0F);
        asgore.beginIntro(ax, player.m_20186_(), az);
        if (sl.m_213780_().m_188501_() < ModConfig.asgoreDayunChance()) asgore.setDayun(true);
        sl.m_7967_(asgore);

        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123745_,
                ax, player.m_20186_() + 1.0, az, 60, 0.8, 1.2, 0.8, 0.08);
        sl.m_6263_(null, ax, player.m_20186_(), az,
                SoundEvents.f_12563_, SoundSource.HOSTILE, 1.0F, 0.7F);
        for (ServerPlayer sp : sl.m_45976_(
                ServerPlayer.class, new AABB(player.m_20183_()).m_82400_(48.0))) {
            sp.m_5661_(Component.m_237115_(
                    "message.determination_extractor_mod_1789827457.asgore_summoned"), false);
        }
    }

    // SLAUGHTER_WAVE weak state: block all interactions while weak.
    @SubscribeEvent
    public static void onSlaughterWeakInteract(PlayerInteractEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (event.getEntity() instanceof ServerPlayer sp && SlaughterWaveManager.isWeak(sp)) {
            event.setCanceled(true);
        }
    }

    /**
     * Holding a Determination soul and right-clicking a block of one of two block tags summons
     * Frisk on top of it. The single summoning block type summons Chara instead. One soul is used
     * up unless in creative. Each summon cancels the interaction with SUCCESS, so the block's own
     * use does not run.
     */
    @SubscribeEvent
    public static void onSummonChara(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack held = event.getItemStack();
        if (!held.m_150930_(ModItems.SOUL_ITEMS.get(SoulQuality.DETERMINATION).get())) return;
        
        BlockPos pos = event.getPos();
        BlockState blockState = event.getLevel().m_8055_(pos);

        // 1. Frisk summoning: Determination soul on a block from either tag
        if (blockState.m_204336_(net.minecraft.tags.BlockTags.f_13041_) || blockState.m_204336_(net.minecraft.tags.BlockTags.f_13040_)) {
            if (event.getLevel() instanceof ServerLevel sl) {
                // Frisk appears at the centre of the top face of the clicked block, e.g.
                // (5.5,65,5.5) for a block at (5,64,5), with a random yaw.
                if (!player.m_7500_()) held.m_41774_(1);
                double sx = pos.m_123341_() + 0.5;
                double sy = pos.m_123342_() + 1.0;
                double sz = pos.m_123343_() + 0.5;

                FriskEntity frisk = new FriskEntity(ModEntities.FRISK.get(), sl);
                frisk.m_7678_(sx, sy, sz, sl.m_213780_().m_188501_() * 360F, 0F);
                sl.m_7967_(frisk);

                sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123750_,
                        sx, sy + 1.0, sz, 40, 0.5, 0.8, 0.5, 0.05);
                sl.m_5594_(null, pos, SoundEvents.f_12275_,
                        SoundSource.NEUTRAL, 1.0F, 1.2F);
                for (ServerPlayer sp : sl.m_45976_(
                        ServerPlayer.class, new AABB(pos).m_82400_(32.0))) {
                    sp.m_5661_(Component.m_237115_(
                            "message.determination_extractor_mod_1789827457.frisk_summoned"), false);
                }
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
                return;
            }
            // A tagged block clicked outside a server level returns without trying the Chara check
            // below.
            return;
        }

        // 2. Chara summoning: Determination soul on the summoning block
        if (!blockState.m_60713_(Blocks.f_50135_)) return;
        if (!(event.getLevel() instanceof ServerLevel sl)) return;

        if (!player.m_7500_()) held.m_41774_(1);

        double sx = pos.m_123341_() + 0.5;
        double sy = pos.m_123342_() + 1.0;
        double sz = pos.m_123343_() + 0.5;

        CharaBossEntity chara = new CharaBossEntity(ModEntities.CHARA.get(), sl);
        // Chara spawns 4 blocks in +X from the top-face centre, while the intro is centred on the
        // clicked block itself.
        chara.m_7678_(sx + 4.0, sy, sz, sl.m_213780_().m_188501_() * 360F, 0F);
        chara.beginIntro(sx, sy, sz);
        sl.m_7967_(chara);

        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123745_,
                sx, sy + 1.0, sz, 60, 0.6, 1.0, 0.6, 0.05);
        sl.m_5594_(null, pos, SoundEvents.f_12563_,
                SoundSource.HOSTILE, 1.0F, 0.7F);
        for (ServerPlayer sp : sl.m_45976_(
                ServerPlayer.class, new AABB(pos).m_82400_(32.0))) {
            sp.m_5661_(Component.m_237115_(
                    "message.determination_extractor_mod_1789827457.chara_summoned"), false);
        }
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * Players report their LV from LoveSystem.getLevel. Every other entity uses the mob LV stored
     * by LoveSystem.
     */
    private static int loveLevelOf(LivingEntity e) {
        return e instanceof ServerPlayer sp ? LoveSystem.getLevel(sp) : LoveSystem.mobLevel(e);
    }

    /**
     * Restores per-player state on join. The soul quality is assigned if missing and its passive
     * applied, LV attributes and starter grants are applied, and the quality is announced. The VHS
     * state is reset and unlocked, and the client is told whether this player is the permanent
     * god. Only the god also receives a snapshot of the server config.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        SoulQuality q = SoulQualityManager.assignIfAbsent(player);
        SoulQualityManager.applyPassive(player);
        LoveSystem.applyPlayerAttributes(player);
        GuideBook.grantIfAbsent(player);
        GenocideWillItem.checkGrant(player);
        // The translated announcement takes the quality's own translation key as its argument.
        player.m_213846_(Component.m_237110_(
                "message.determination_extractor_mod_1789827457.soul_quality",
                Component.m_237115_(q.translationKey())));

        VhsAntiCheat.forget(player);
        ModNetwork.sendVhsLock(player, false);

        boolean god = PermanentGod.isPermanentGod(player);
        ModNetwork.sendGodState(player, god);
        if (god) ModNetwork.sendConfigSync(player, ModConfig.snapshot());

        UndyingHeroManager.onLogin(player);
    }

    /** Re-applies soul-derived scaling and clears per-life flags on respawn. */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        SoulQualityManager.assignIfAbsent(player);
        SoulQualityManager.applyPassive(player);
        LoveSystem.applyPlayerAttributes(player);
        MysteriousEnduringKingItem.resetOnDeath(player);
        // These per-life flags are removed so the Take Heart, McD and Eternal Prey rules apply
        // again in the new life.
        player.getPersistentData().m_128473_("dex_take_heart_pulled");
        player.getPersistentData().m_128473_(MCD_EATEN_DEATH_KEY);
        player.getPersistentData().m_128473_(ETERNAL_PREY_GIVEN_KEY);
        DesperateRunManager.onDeath(player);
        DespairSyndromeManager.onDeath(player);
        UndyingHeroManager.clear(player);
        GenocideWillItem.checkGrant(player);
    }

    /** The server is closing: walls, pins and domain shells that are held only in memory are put back now. */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        DesperateRunManager.releaseAll(event.getServer());
        DarkWorldManager.releaseAll(event.getServer());
        TvDomainManager.releaseAll(event.getServer());
    }

    /** Drives per-level effect managers each server tick. */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Level tick events fire at the start and at the end of each tick. Filtering to END runs
        // each manager once per level per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.level instanceof ServerLevel sl) {
            BlackHoleManager.tickLevel(sl);
            GasterBlasterManager.tickLevel(sl);
            MercyManager.tickLevel(sl);
            DarkWorldManager.tickLevel(sl);
            TvDomainManager.tickLevel(sl);
        }
    }

    /**
     * Decides whether an effect may be applied. The permanent god may only receive GOD and MEMORY
     * from this mod's namespace. Effects from other namespaces go on to the second rule, which
     * denies every harmful effect to an entity that holds GOD. Example: vanilla poison on a
     * permanent god without the GOD effect is not denied here.
     */
    @SubscribeEvent
    public static void onMobEffectApplicable(MobEffectEvent.Applicable event) {
        var instance = event.getEffectInstance();
        if (instance == null) return;
        // A permanent god only accepts GOD and MEMORY among this mod's effects.
        if (event.getEntity() instanceof ServerPlayer gp && PermanentGod.isPermanentGod(gp)) {
            var loc = net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS.getKey(instance.m_19544_());
            // The namespace is read from the effect's registry key, so an unregistered effect
            // gives a null key and skips the whitelist.
            if (loc != null && loc.m_135827_().equals("determination_extractor_mod_1789827457")) {
                boolean allowed = instance.m_19544_() == ModEffects.GOD.get()
                        || instance.m_19544_() == ModEffects.MEMORY.get();
                if (!allowed) {
                    event.setResult(net.minecraftforge.eventbus.api.Event.Result.DENY);
                    return;
                }
            }
        }
        if (instance.m_19544_().m_19483_() != MobEffectCategory.HARMFUL) return;
        if (event.getEntity().m_21023_(ModEffects.GOD.get())) {
            event.setResult(net.minecraftforge.eventbus.api.Event.Result.DENY);
        }
    }

    /**
     * Registers the mod's commands. Each executes lambda returns 1 on success and 0 when nothing
     * was done.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("dexgiveup").executes(ctx -> {
            // A non-player source makes the player lookup throw, and the command then fails. A
            // player gives up only while their soul state is active.
            ServerPlayer sp = ctx.getSource().m_81375_();
            if (SoulMechanics.isSoulActive(sp)) {
                SoulMechanics.finalizeSoul(sp);
                return 1;
            }
            return 0;
        }));

        // /dexgod
        event.getDispatcher().register(Commands.m_82127_("dexgod")
                .then(Commands.m_82127_("awe").executes(ctx -> {
                    // The nullable player lookup lets console or command-block sources reach the
                    // denial message instead of failing with an exception.
                    ServerPlayer sp = ctx.getSource().m_230896_();
                    if (sp == null || !PermanentGod.isPermanentGod(sp)) {
                        denyGodCommand(ctx.getSource());
                        return 0;
                    }
                    boolean on = !PermanentGod.isAweEnabled(sp);
                    PermanentGod.setAweEnabled(sp, on);
                    // The toggle's new state selects the message key suffix, so the message always
                    // shows the state that was just set.
                    message(sp, "message.determination_extractor_mod_1789827457"
                            + (on ? ".god_awe_on" : ".god_awe_off"));
                    return 1;
                }))
                .then(Commands.m_82127_("trail").executes(ctx -> {
                    ServerPlayer sp = ctx.getSource().m_230896_();
                    if (sp == null || !PermanentGod.isPermanentGod(sp)) {
                        denyGodCommand(ctx.getSource());
                        return 0;
                    }
                    boolean on = !RainbowTrail.isGodTrailEnabled(sp);
                    RainbowTrail.setGodTrailEnabled(sp, on);
                    message(sp, "message.determination_extractor_mod_1789827457"
                            + (on ? ".god_trail_on" : ".god_trail_off"));
                    return 1;
                }))
                .then(Commands.m_82127_("exit").executes(ctx -> {
                    ServerPlayer sp = ctx.getSource().m_230896_();
                    if (sp == null || !PermanentGod.isPermanentGod(sp)) {
                        denyGodCommand(ctx.getSource());
                        return 0;
                    }
                    if (PermanentGod.retire(sp)) {
                        message(sp, "message.determination_extractor_mod_1789827457.god_retired");
                        return 1;
                    }
                    return 0;
                }))
                .then(Commands.m_82127_("return").executes(ctx -> {
                    ServerPlayer sp = ctx.getSource().m_230896_();
                    // Return only needs the holder, not an active god. The restore happens only
                    // when the holder is retired; otherwise the command returns 0 silently.
                    if (sp == null || !PermanentGod.isHolder(sp)) {
                        denyGodCommand(ctx.getSource());
                        return 0;
                    }
                    if (PermanentGod.isRetiredHolder(sp)) {
                        PermanentGod.restoreFromRetire(sp);
                        message(sp, "message.determination_extractor_mod_1789827457.god_returned");
                        return 1;
                    }
                    return 0;
                }))
        );

        // /dexmerge
        event.getDispatcher().register(Commands.m_82127_("dexmerge")
                .then(Commands.m_82127_("accept").executes(ctx -> {
                    ServerPlayer sp = ctx.getSource().m_81375_();
                    return LendPowerManager.accept(sp) ? 1 : 0;
                }))
                .then(Commands.m_82127_("deny").executes(ctx -> {
                    ServerPlayer sp = ctx.getSource().m_81375_();
                    return LendPowerManager.deny(sp) ? 1 : 0;
                }))
        );

        // /dexgodtp
        event.getDispatcher().register(Commands.m_82127_("dexgodtp")
                .then(Commands.m_82127_("accept").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> {
                    // Only the permanent god can answer a teleport request. Anyone else gets 0
                    // with no message.
                    ServerPlayer god = ctx.getSource().m_81375_();
                    if (!PermanentGod.isPermanentGod(god)) return 0;
                    ServerPlayer requester = EntityArgument.m_91474_(ctx, "player");
                    return PermanentGod.acceptTp(god, requester) ? 1 : 0;
                })))
                .then(Commands.m_82127_("deny").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> {
                    ServerPlayer god = ctx.getSource().m_81375_();
                    if (!PermanentGod.isPermanentGod(god)) return 0;
                    ServerPlayer requester = EntityArgument.m_91474_(ctx, "player");
                    return PermanentGod.denyTp(requester) ? 1 : 0;
                })))
        );

        // /dexvhs
        event.getDispatcher().register(Commands.m_82127_("dexvhs")
                .requires(src -> src.m_6761_(2) || (src.m_81373_() instanceof ServerPlayer sp && PermanentGod.isPermanentGod(sp)))
                .then(Commands.m_82127_("on").executes(ctx -> {
                    VhsAntiCheat.setEnabled(ctx.getSource().m_81377_(), true);
                    ctx.getSource().m_288197_(() -> Component.m_237115_(
                            "message.determination_extractor_mod_1789827457.vhs_enabled"), false);
                    return 1;
                }))
                .then(Commands.m_82127_("off").executes(ctx -> {
                    VhsAntiCheat.setEnabled(ctx.getSource().m_81377_(), false);
                    ctx.getSource().m_288197_(() -> Component.m_237115_(
                            "message.determination_extractor_mod_1789827457.vhs_disabled"), false);
                    return 1;
                }))
                .then(Commands.m_82127_("ban").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> {
                    ServerPlayer p = EntityArgument.m_91474_(ctx, "player");
                    return VhsAntiCheat.ban(ctx.getSource().m_81377_(), p) ? 1 : 0;
                })))
                .then(Commands.m_82127_("pardon").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> {
                    ServerPlayer p = EntityArgument.m_91474_(ctx, "player");
                    return VhsAntiCheat.pardon(ctx.getSource().m_81377_(), p) ? 1 : 0;
                })))
                .then(Commands.m_82127_("unban").then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(ctx -> {
                    String name = StringArgumentType.getString(ctx, "name");
                    return VhsAntiCheat.unban(ctx.getSource().m_81377_(), name) ? 1 : 0;
                })))
        );

        // /dexlevel
        event.getDispatcher().register(Commands.m_82127_("dexlevel")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("set").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("level", IntegerArgumentType.integer(1, 666))
                        .executes(ctx -> {
                            ServerPlayer tp = EntityArgument.m_91474_(ctx, "player");
                            int lv = IntegerArgumentType.getInteger(ctx, "level");
                            LoveSystem.setLevel(tp, lv);
                            ctx.getSource().m_288197_(() -> Component.m_237110_(
                                "message.determination_extractor_mod_1789827457.dexlevel_set",
                                tp.m_7755_(), LoveSystem.getLevel(tp)), false);
                            return 1;
                        }))))
                .then(Commands.m_82127_("add").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(-1000, 1000))
                        .executes(ctx -> {
                            ServerPlayer tp = EntityArgument.m_91474_(ctx, "player");
                            int add = IntegerArgumentType.getInteger(ctx, "amount");
                            LoveSystem.setLevel(tp, LoveSystem.getLevel(tp) + add);
                            ctx.getSource().m_288197_(() -> Component.m_237110_(
                                "message.determination_extractor_mod_1789827457.dexlevel_set",
                                tp.m_7755_(), LoveSystem.getLevel(tp)), false);
                            return 1;
                        }))))
        );

        // /dexmoblevel
        event.getDispatcher().register(Commands.m_82127_("dexmoblevel")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                .then(Commands.m_82129_("level", IntegerArgumentType.integer(1, 20)).executes(ctx -> {
                    Entity e = EntityArgument.m_91452_(ctx, "target");
                    if (!(e instanceof LivingEntity living)) {
                        ctx.getSource().m_81352_(Component.m_237115_(
    "message.determination_extractor_mod_1789827457.dexmoblevel_invalid"));
                        return 0;
                    }
                    int lv = IntegerArgumentType.getInteger(ctx, "level");
                    LoveSystem.setMobLevel(living, lv);
                    ctx.getSource().m_288197_(() -> Component.m_237110_(
                        "message.determination_extractor_mod_1789827457.dexmoblevel_set",
                        living.m_5446_(), LoveSystem.mobLevel(living)), false);
                    return 1;
                }))));

        // /dexform
        event.getDispatcher().register(Commands.m_82127_("dexform")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("desperate").then(Commands.m_82129_("target",
                        EntityArgument.m_91466_()).executes(ctx -> {
                    ServerPlayer tp = EntityArgument.m_91474_(ctx, "target");
                    tp.m_7292_(new MobEffectInstance(ModEffects.DESPERATE_RUN.get(),
                            ModConfig.desperateDurationTicks(), 0, false, false, false));
                    message(tp, "message.determination_extractor_mod_1789827457.form_desperate");
                    return 1;
                })))
                // Zain infection
                .then(Commands.m_82127_("zain").then(Commands.m_82129_("target",
                        EntityArgument.m_91466_()).executes(ctx -> {
                    ServerPlayer tp = EntityArgument.m_91474_(ctx, "target");
                    ZainVirusManager.infect(tp);
                    return 1;
                })))
                .then(Commands.m_82127_("purified").then(Commands.m_82129_("target",
                        EntityArgument.m_91466_()).executes(ctx -> {
                    ServerPlayer tp = EntityArgument.m_91474_(ctx, "target");
                    tp.m_7292_(new MobEffectInstance(ModEffects.PURIFIED.get(),
                            ModConfig.zainPurifiedTicks(), 0, false, true, true));
                    message(tp, "message.determination_extractor_mod_1789827457.form_purified");
                    return 1;
                })))
                .then(Commands.m_82127_("god").then(Commands.m_82129_("target",
                        EntityArgument.m_91466_()).executes(ctx -> {
                    ServerPlayer tp = EntityArgument.m_91474_(ctx, "target");
                    // A duration of -1 is the game's infinite duration, so the GOD form lasts
                    // until removed.
                    tp.m_7292_(new MobEffectInstance(ModEffects.GOD.get(), -1, 0, false, true, true));
                    message(tp, "message.determination_extractor_mod_1789827457.form_god");
                    return 1;
                })))
                .then(Commands.m_82127_("fengyun").then(Commands.m_82129_("target",
                        EntityArgument.m_91466_()).executes(ctx -> {
                    ServerPlayer tp = EntityArgument.m_91474_(ctx, "target");
                    FengyunManager.start(tp);
                    message(tp, "message.determination_extractor_mod_1789827457.form_fengyun");
                    return 1;
                })))
                .then(Commands.m_82127_("undying").then(Commands.m_82129_("target",
                        EntityArgument.m_91466_()).executes(ctx -> {
                    ServerPlayer tp = EntityArgument.m_91474_(ctx, "target");
                    UndyingHeroManager.beginHero(tp);
                    message(tp, "message.determination_extractor_mod_1789827457.form_undying");
                    return 1;
                })))
                // Plain effect forms
                .then(newForm("supervoid", ModEffects.SUPER_VOID.get(), 2400))
                .then(newForm("ggfell", ModEffects.GG_FELL.get(), 600))
                .then(newForm("thickmeat", ModEffects.THICK_MEAT.get(), 1200))
                .then(newForm("memory", ModEffects.MEMORY.get(), 1200))
                .then(newForm("drunk", ModEffects.DRUNK.get(), 1200))
                .then(newForm("hellcrush", ModEffects.HELL_CRUSH.get(), 600))
                .then(Commands.m_82127_("slaughter").then(Commands.m_82129_("target",
                        EntityArgument.m_91466_()).executes(ctx -> {
                    ServerPlayer tp = EntityArgument.m_91474_(ctx, "target");
                    SlaughterWaveManager.start(tp);
                    message(tp, "message.determination_extractor_mod_1789827457.form_slaughter");
                    return 1;
                })))
                .then(Commands.m_82127_("collapse").then(Commands.m_82129_("target",
                        EntityArgument.m_91466_()).executes(ctx -> {
                    ServerPlayer tp = EntityArgument.m_91474_(ctx, "target");
                    DespairSyndromeManager.start(tp);
                    message(tp, "message.determination_extractor_mod_1789827457.form_collapse");
                    return 1;
                })))
                .then(Commands.m_82127_("perfectinvis").then(Commands.m_82129_("target",
                        EntityArgument.m_91466_()).executes(ctx -> {
                    ServerPlayer tp = EntityArgument.m_91474_(ctx, "target");
                    PerfectInvisManager.start(tp);
                    message(tp, "message.determination_extractor_mod_1789827457.form_perfectinvis");
                    return 1;
                })))
                .then(newForm("lovrun", ModEffects.LOV_RUN.get(), 600))
                .then(newForm("oxy", ModEffects.OXY_LAST_STAND.get(), 600))
                // Clear: cures ZainVirus and removes DESPERATE_RUN and PURIFIED
                .then(Commands.m_82127_("clear").then(Commands.m_82129_("target",
                        EntityArgument.m_91466_()).executes(ctx -> {
                    ServerPlayer tp = EntityArgument.m_91474_(ctx, "target");
                    // Besides curing the virus, the clear form removes only the DESPERATE_RUN and
                    // PURIFIED effects. Other forms started above stay active.
                    ZainVirusManager.cure(tp, "zain_cured_command");
                    tp.m_21195_(ModEffects.DESPERATE_RUN.get());
                    tp.m_21195_(ModEffects.PURIFIED.get());
                    message(tp, "message.determination_extractor_mod_1789827457.form_cleared");
                    return 1;
                })))
        );
    }

    /**
     * Builds "<name> <target>", which applies the effect with amplifier 0, visible particles and
     * icon. The message key is "form_" plus the name, so each plain form needs a matching
     * translation.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> newForm(
            String name, MobEffect effect, int durationTicks) {
        return Commands.m_82127_(name).then(Commands.m_82129_("target",
                EntityArgument.m_91466_()).executes(ctx -> {
            ServerPlayer tp = EntityArgument.m_91474_(ctx, "target");
            tp.m_7292_(new MobEffectInstance(effect, durationTicks, 0, false, true, true));
            message(tp, "message.determination_extractor_mod_1789827457.form_" + name);
            return 1;
        }));
    }

    // Ban / ban-ip / kick / deop cannot target the permanent god; tp to the god becomes a request.
    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        ParseResults<CommandSourceStack> parse = event.getParseResults();
        CommandSourceStack source = parse.getContext().getSource();
        MinecraftServer server = source.m_81377_();
        if (server == null) return;

        // Example: "/minecraft:ban  Steve" is trimmed, loses its slash and splits on whitespace
        // into ["minecraft:ban", "Steve"].
        String raw = parse.getReader().getString().trim();
        if (raw.startsWith("/")) raw = raw.substring(1);
        String[] parts = raw.split("\\s+");
        if (parts.length == 0) return;
        String cmd = parts[0].toLowerCase(Locale.ROOT);
        int colon = cmd.indexOf(':');
        // The namespace prefix is dropped so "minecraft:ban" matches "ban". A lone "minecraft:"
        // has nothing after the colon and is left as it is.
        if (colon >= 0 && colon + 1 < cmd.length()) cmd = cmd.substring(colon + 1);

        ServerPlayer sender = source.m_230896_();

        if (cmd.equals("ban") || cmd.equals("ban-ip") || cmd.equals("kick") || cmd.equals("deop")) {
            String target = firstArg(parts);
            // Without a non-option argument there is nothing to protect, and the command runs
            // normally.
            if (target == null) return;
            boolean hitsGod = PermanentGod.isHolderName(server, target)
                    || (cmd.equals("ban-ip") && PermanentGod.isHolderIp(server, target));
            if (hitsGod) {
                event.setCanceled(true);
                Component deny = Component.m_237115_("message.determination_extractor_mod_1789827457.cannot_touch_god");
                // Player senders see the denial on screen. Other sources, such as the console, get
                // it as a command failure.
                if (sender != null) sender.m_5661_(deny, false); else source.m_81352_(deny);
            }
            return;
        }

        if (cmd.equals("tp") || cmd.equals("teleport")) {
            // Teleport commands from the god, and from sources that are not players such as the
            // console, are never turned into requests.
            if (sender == null || PermanentGod.isPermanentGod(sender)) return;
            boolean involvesGod = false;
            for (int i = 1; i < parts.length; i++) {
                if (PermanentGod.isHolderName(server, parts[i])) { involvesGod = true; break; }
            }
            if (!involvesGod) return;
            // Block and route through the request flow
            event.setCanceled(true);
            PermanentGod.requestTp(server, sender);
            Component qP = Component.m_237115_("message.determination_extractor_mod_1789827457.god_tp_requested");
            sender.m_5661_(qP, false);
            // The god is looked up by the stored holder UUID. When the god is offline the lookup
            // gives null, and only the sender is told.
            ServerPlayer god = server.m_6846_().m_11259_(PermanentGodData.get(server).getHolder());
            if (god != null) {
                god.m_5661_(Component.m_237110_(
                        "message.determination_extractor_mod_1789827457.god_tp_request",
                        sender.m_7755_(), sender.m_7755_(), sender.m_7755_()), false);
            }
        }
    }

    private static void denyGodCommand(CommandSourceStack source) {
        Component deny = Component.m_237115_("message.determination_extractor_mod_1789827457.god_command_denied");
        ServerPlayer sp = source.m_230896_();
        if (sp != null) sp.m_5661_(deny, false); else source.m_81352_(deny);
    }

    /**
     * Returns the first argument after the command word that does not start with "-". Example:
     * ["ban","-x","Steve"] gives "Steve", and ["kick","-x"] gives null.
     */
    private static @Nullable String firstArg(String[] parts) {
        for (int i = 1; i < parts.length; i++) {
            if (!parts[i].startsWith("-")) return parts[i];
        }
        return null;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The god's ban exemption and the anti-cheat state are handled once per server tick, at
        // its end.
        if (event.phase != TickEvent.Phase.END) return;
        PermanentGod.enforceBanExemption(event.getServer());
        VhsAntiCheat.tick(event.getServer());
    }

    /**
     * Handles right-clicks on entities in a fixed order: prisoner lock, hugs, villager refusal,
     * bare-hand soul collection, sparing Frisk with a save, then one branch per held item, and
     * finally the extractor actions. Each handled case cancels the interaction with a result, so
     * the target's own interaction does not also run.
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) return;
        if (JudgmentHammerItem.isPrisoner(player)) {
            event.setCanceled(true);
            return;
        }
        // Spared Toriel: right-click to hug (heals both)
        if (event.getTarget() instanceof TorielEntity toriel && toriel.isSpared()) {
            hugBoss(player, toriel);
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }
        // Friend-form Asgore: right-click to hug (heals both)
        if (event.getTarget() instanceof AsgoreEntity asgore && asgore.isFriendForm()) {
            hugBoss(player, asgore);
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }
        // Villager trade: LV19+ players cannot trade
        if (event.getTarget() instanceof Villager && player instanceof ServerPlayer sp
                && LoveSystem.getLevel(sp) >= 19) {
            message(player, "message.determination_extractor_mod_1789827457.too_violent_to_trade");
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            return;
        }
        ItemStack hand0 = event.getItemStack();
        // Bare-hand soul collection
        if (hand0.m_41619_()) {
            Entity directTarget = event.getTarget();
            if (directTarget instanceof HumanSoulEntity hs && player instanceof ServerPlayer sp) {
                collectHumanSoul(sp, hs);
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
                return;
            }
            if (directTarget instanceof MonsterSoulEntity ms) {
                giveOrDrop(player, ms.m_32055_().m_41777_());
                ms.m_146870_();
                message(player, "message.determination_extractor_mod_1789827457.soul_collected");
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
                return;
            }
        }
        // Save + right-click Frisk: spare them and take the mercy heart.
        if (event.getTarget() instanceof FriskEntity frisk
                && hand0.m_150930_(ModItems.SAVE.get())) {
            // One save is used up unless in creative. The mercy heart goes to the inventory, or
            // drops at the player when it does not fit, before Frisk is spared.
            if (!player.m_7500_()) hand0.m_41774_(1);
            ItemStack mercy = new ItemStack(ModItems.MERCY_HEART.get());
            if (!player.m_150109_().m_36054_(mercy)) player.m_36176_(mercy, false);
            frisk.onSpared();
            if (player.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123750_,
                        frisk.m_20185_(), frisk.m_20186_() + 1.0, frisk.m_20189_(),
                        40, 0.5, 0.8, 0.5, 0.05);
            }
            message(player, "message.determination_extractor_mod_1789827457.mercy_heart_obtained");
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }
        ItemStack stack = event.getItemStack();

        // Head-to-Head entity interaction
        if (stack.m_41720_() instanceof HeadToHeadItem hthItem) {
            if (player instanceof ServerPlayer sp
                    && hthItem.onEntityInteract(sp, event.getTarget(), event.getHand())) {
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
            return;
        }

        // OVER: right-click any LivingEntity to strip its effects
        if (stack.m_41720_() instanceof OverItem) {
            if (player instanceof ServerPlayer sp
                    && event.getTarget() instanceof LivingEntity overTarget
                    && OverItem.stripEffects(sp, overTarget)) {
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
            return;
        }

        // MoreDeerMoreCrazyItem: right-click to bind, sneak+right-click to clear
        if (stack.m_41720_() instanceof MoreDeerMoreCrazyItem) {
            if (player instanceof ServerPlayer sp) {
                // While sneaking, the deer item only clears the bound pair and never binds,
                // whatever the target is.
                if (player.m_6144_()) {
                    if (MoreDeerMoreCrazyItem.clearPair(sp)) {
                        event.setCancellationResult(InteractionResult.SUCCESS);
                        event.setCanceled(true);
                    }
                    return;
                }
                if (event.getTarget() instanceof LivingEntity deerTarget
                        && MoreDeerMoreCrazyItem.bind(sp, deerTarget)) {
                    event.setCancellationResult(InteractionResult.SUCCESS);
                    event.setCanceled(true);
                }
            }
            return;
        }

        // OverlordClauseItem: right-click a living entity to apply the clause
        if (stack.m_41720_() instanceof OverlordClauseItem) {
            if (player instanceof ServerPlayer sp
                    && event.getTarget() instanceof LivingEntity clauseTarget
                    && OverlordClauseItem.apply(sp, clauseTarget, stack)) {
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
            return;
        }

        // TripleTrialItem: right-click a player
        if (stack.m_41720_() instanceof TripleTrialItem) {
            if (player instanceof ServerPlayer sp
                    && event.getTarget() instanceof Player pt) {
                TripleTrialItem.interact(sp, pt, event.getHand());
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
            return;
        }

        // GravityControlItem: cast on a living entity
        if (stack.m_41720_() instanceof GravityControlItem) {
            if (player instanceof ServerPlayer sp
                    && event.getTarget() instanceof LivingEntity gravityTarget
                    && GravityControlItem.cast(sp, gravityTarget)) {
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
            return;
        }

        // BranchItem: sneak to release the next saved follower, otherwise view mercy
        if (stack.m_41720_() instanceof BranchItem) {
            // Sneaking with a save present releases the next stored follower and does not look at
            // the target. Otherwise, a living target opens the mercy view.
            if (player instanceof ServerPlayer sp && player.m_6144_()
                    && SaveManager.hasSave(sp)) {
                SaveManager.releaseNext(sp);
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
                return;
            }
            if (player instanceof ServerPlayer sp && event.getTarget() instanceof LivingEntity mercyTarget) {
                BranchItem.viewMercy(sp, mercyTarget);
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
            return;
        }

        // JudgmentHammerItem
        if (stack.m_41720_() instanceof JudgmentHammerItem hammer) {
            if (player instanceof ServerPlayer sp
                    && hammer.onEntityInteract(sp, event.getTarget(), event.getHand())) {
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
            return;
        }

        if (!(stack.m_41720_() instanceof DeterminationExtractorItem ext))
            return;

        Entity target = event.getTarget();
        InteractionHand hand = event.getHand();
        boolean handled = false;

        // Three extractor actions, chosen by the target: a human soul entity revives its player, a
        // dropped monster soul item revives the monster, and any other living entity is healed.
        // The interaction is cancelled only when the chosen action reports it was handled.
        if (target instanceof HumanSoulEntity soul && player instanceof ServerPlayer sp) {
            handled = ext.revivePlayer(sp, soul, stack, hand);
        } else if (target instanceof ItemEntity item
                && item.m_32055_().m_150930_(ModItems.MONSTER_SOUL.get())) {
            handled = ext.reviveMonster(player, item, stack, hand);
        } else if (target instanceof LivingEntity living) {
            handled = ext.healOther(player, living, stack, hand);
        }

        if (handled) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    /** Hug: particles and sound, then the player and the boss are fully healed. */
    private static void hugBoss(Player player, LivingEntity boss) {
        if (!(boss.m_9236_() instanceof ServerLevel sl)) return;
        sl.m_8767_(ParticleTypes.f_123750_, boss.m_20185_(), boss.m_20186_() + boss.m_20206_() * 0.6,
                boss.m_20189_(), 30, 0.6, 0.9, 0.6, 0.03);
        sl.m_6263_(null, boss.m_20185_(), boss.m_20186_(), boss.m_20189_(), SoundEvents.f_12275_,
                SoundSource.PLAYERS, 0.8F, 1.6F);
        if (player instanceof ServerPlayer sp) {
            sp.m_5661_(Component.m_237110_("message.determination_extractor_mod_1789827457.hug_boss",
                    boss.m_5446_()), true);
        }
        player.m_21153_(player.m_21233_());
        boss.m_5634_(boss.m_21233_());
    }

    // Time paradox clone mirrors the player's right-clicks.
    @SubscribeEvent
    public static void onParadoxUse(PlayerInteractEvent event) {
        // Only right-clicks on items and blocks are mirrored. Forge fires these per hand, so the
        // clone mirrors each hand's use on its own.
        if (!(event instanceof PlayerInteractEvent.RightClickItem)
                && !(event instanceof PlayerInteractEvent.RightClickBlock)) return;
        if (event.getEntity().m_9236_().f_46443_ || !(event.getEntity() instanceof ServerPlayer sp)) return;
        TimeParadoxCloneEntity activeClone = TimeParadoxItem.activeClone(sp);
        if (activeClone != null) activeClone.mirrorUse(event.getHand());
    }

    // Sneak right-click with the deer item clears the bound pair.
    @SubscribeEvent
    public static void onSneakClearDeerPair(PlayerInteractEvent event) {
        // Covers the item and block right-clicks that onEntityInteract never sees, so sneaking
        // with the deer item clears the pair whatever is clicked.
        if (!(event instanceof PlayerInteractEvent.RightClickItem)
                && !(event instanceof PlayerInteractEvent.RightClickBlock)) return;
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_ || !player.m_6144_()) return;
        if (!(event.getItemStack().m_41720_()
                instanceof MoreDeerMoreCrazyItem)) return;
        if (player instanceof ServerPlayer sp
                && MoreDeerMoreCrazyItem.clearPair(sp)) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPrisonerInteract(PlayerInteractEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event instanceof PlayerInteractEvent.RightClickItem)
                && !(event instanceof PlayerInteractEvent.RightClickBlock)
                && !(event instanceof PlayerInteractEvent.LeftClickBlock)) {
            return;
        }
        Player player = event.getEntity();
        // Because && binds tighter than ||, the god exemption only covers the overlord mute. Awe
        // lock, weakness, prisoner and no-attack cancel the interaction even for the permanent
        // god.
        boolean isGod = player instanceof ServerPlayer gp && PermanentGod.isPermanentGod(gp);
        boolean aweLocked = player instanceof ServerPlayer ap && PermanentGod.isAweLocked(ap);
        boolean isWeak = DesperateRunManager.isWeak(player);
        boolean muted = aweLocked || isWeak || JudgmentHammerItem.isPrisoner(player)
                || DanmuJijiItem.isNoAttack(player)
                || OverlordClauseItem.isMuted(player) && !isGod;
        if (muted) event.setCanceled(true);
    }

    /**
     * Handles every death on the server. First come the checks that cancel the death: the gods,
     * Asgore's final stand, Frisk and Chara revives. Then follow per-life cleanup, kill rewards
     * and drops, and finally the soul decision: players get a HumanSoulEntity unless one of the
     * listed states suppresses it, and drained monsters get a monster soul item entity.
     */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity died = event.getEntity();
        if (died.m_9236_().f_46443_) return;

        // Permanent god: never dies. Belt-and-braces with the LivingDamageEvent guard.
        if (died instanceof ServerPlayer graceSp && PermanentGod.isPermanentGod(graceSp)) {
            event.setCanceled(true);
            graceSp.m_21153_(graceSp.m_21233_());
            graceSp.m_20095_();
            // Strip every harmful effect that somehow got through.
            for (var inst : new java.util.ArrayList<>(graceSp.m_21220_())) {
                if (inst.m_19544_().m_19483_() == net.minecraft.world.effect.MobEffectCategory.HARMFUL) {
                    graceSp.m_21195_(inst.m_19544_());
                }
            }
            // With the hurt cooldown at 0, the god has no leftover invulnerability frames from the
            // cancelled death.
            graceSp.f_19802_ = 0;
            return;
        }
        // Retired god death = instant return.
        if (died instanceof ServerPlayer retired
                && PermanentGod.isRetiredHolder(retired)) {
            event.setCanceled(true);
            PermanentGod.restoreFromRetire(retired);
            message(retired, "message.determination_extractor_mod_1789827457.god_returned");
            return;
        }
        // Asgore: a lethal blow triggers his final stand instead of death.
        if (died instanceof AsgoreEntity asgore && !asgore.isFriendForm() && !asgore.isBroken()
                && !asgore.isSixSoul()) {
            event.setCanceled(true);
            // Only a server player is passed as the killer. Any other source passes null.
            ServerPlayer killer = event.getSource().m_7639_() instanceof ServerPlayer sp ? sp : null;
            asgore.onFatalBlow(killer);
            return;
        }
        // Killing a sheep with a tagged item in either hand summons Asgore.
        if (died instanceof Sheep
                && event.getSource().m_7639_() instanceof ServerPlayer sp2
                && (sp2.m_21205_().m_204117_(ItemTags.f_13149_)
                    || sp2.m_21206_().m_204117_(ItemTags.f_13149_))) {
            // The sheep still dies normally. The summon is only a side effect and does not cancel
            // or return.
            summonAsgore(sp2);
        }
        // God kills cannot be undone by the boss revives below
        boolean godKill = isGodAttacker(event.getSource().m_7639_());
        // Frisk revive, unless killed by a god
        if (!godKill && died instanceof FriskEntity frisk && frisk.tryRevive()) {
            event.setCanceled(true);
            return;
        }
        // Chara: 50% chance to revive at full health, unless killed by a god
        if (!godKill && died instanceof CharaBossEntity chara && chara.m_217043_().m_188501_() < 0.50f) {
            event.setCanceled(true);
            chara.m_21153_(chara.m_21233_());
            chara.m_20095_();
            // Chara comes back at full health, not burning, with 20 ticks of hurt cooldown against
            // the next hit.
            chara.f_19802_ = 20;
            return;
        }
        // Follower death removes its name tag.
        SaveManager.removeFollowerNameTag(died);
        // Death clears the Stronger than You attacker list.
        if (died instanceof Player seekerSp) {
            StrongerThanYouItem.clearAttacked(seekerSp);
        }
        // Clear per-life player states
        if (died instanceof ServerPlayer armDeathSp) {
            ArmSevering.clear(armDeathSp);
            HalfCut.clear(armDeathSp);
            DesperateRunManager.onDeath(armDeathSp);
            DespairSyndromeManager.onDeath(armDeathSp);
            ZainVirusManager.onDeath(armDeathSp);
            FriendManager.onDeath(armDeathSp);
        }
        // MoreDeerMoreCrazyItem: bound entity death
        if (died.m_9236_() instanceof ServerLevel deerSl) {
            MoreDeerMoreCrazyItem.onBoundDeath(died, deerSl);
        }
        // LV19 skeleton killed with a hardstone (or hardstone-executed) drops Stomach Ache.
        boolean hardstoneKill = event.getSource().m_7639_() instanceof Player hErr
                && (hErr.m_21205_().m_41720_() instanceof HardstoneItem
                    || hErr.m_21206_().m_41720_() instanceof HardstoneItem);
        // An LV19 skeleton drops Stomach Ache if it was hardstone-executed or the killer holds a
        // hardstone in either hand. The hardstone drop below is a separate check, so one skeleton
        // can drop both.
        if (died instanceof Skeleton && loveLevelOf(died) == 19
                && (hardstoneKill || died.getPersistentData().m_128471_("hs_executed"))
                && died.m_9236_() instanceof ServerLevel slHs) {
            Block.m_49840_(slHs, died.m_20183_(), new ItemStack(ModItems.STOMACH_ACHE.get()));
        }
        // Hardstone drop: player-killed skeleton with max HP > 100
        if (died instanceof Skeleton && died.m_21233_() > 100f
                && event.getSource().m_7639_() instanceof Player
                && died.m_9236_() instanceof ServerLevel sl1) {
            Block.m_49840_(sl1, died.m_20183_(), new ItemStack(ModItems.HARDSTONE.get()));
        }
        // DANMU_JIJI drop: player-killed skeleton with max HP < 10
        if (died instanceof Skeleton && died.m_21233_() < 10f
                && event.getSource().m_7639_() instanceof Player
                && died.m_9236_() instanceof ServerLevel slFn) {
            Block.m_49840_(slFn, died.m_20183_(), new ItemStack(ModItems.DANMU_JIJI.get()));
        }
        // Time of Judgment: an executed Warden drops it.
        if (died instanceof Warden && died.getPersistentData().m_128471_("hs_executed")
                && died.m_9236_() instanceof ServerLevel toRealm) {
            Block.m_49840_(toRealm, died.m_20183_(), new ItemStack(ModItems.TIME_OF_JUDGMENT.get()));
        }
        // Ten Warden kills (executed or with a hardstone) unlock Dirty Blood.
        if (died instanceof Warden wardenDieWithFlag
                && died.m_9236_() instanceof ServerLevel wardenSl) {
            // The killer is found from the execution flag first, using the "hs_executor" UUID
            // string. A malformed string leaves it null. Otherwise a server player holding a
            // hardstone counts. Example: the tenth counted Warden makes the count 10 and grants
            // Dirty Blood once; an eleventh only raises the count.
            ServerPlayer wardenKiller = null;
            if (wardenDieWithFlag.getPersistentData().m_128471_("hs_executed")) {
                String executor = wardenDieWithFlag.getPersistentData().m_128461_("hs_executor");
                if (!executor.isEmpty() && wardenSl.m_7654_() != null) {
                    try {
                        wardenKiller = wardenSl.m_7654_().m_6846_().m_11259_(
                                java.util.UUID.fromString(executor));
                    } catch (IllegalArgumentException ignored) { wardenKiller = null; }
                }
            } else if (event.getSource().m_7639_() instanceof ServerPlayer sp
                    && (sp.m_21205_().m_41720_() instanceof HardstoneItem
                        || sp.m_21206_().m_41720_() instanceof HardstoneItem)) {
                wardenKiller = sp;
            }
            if (wardenKiller != null) {
                net.minecraft.nbt.CompoundTag wData = SoulQualityManager.persisted(wardenKiller);
                // A missing counter reads as 0, so the first counted Warden stores 1. The count
                // lives in the data from SoulQualityManager.persisted, not in the player's
                // death-cleared flags.
                int wCount = wData.m_128451_("dex_dirty_blood_wardens") + 1;
                wData.m_128405_("dex_dirty_blood_wardens", wCount);
                if (wCount >= 10 && !wData.m_128471_("dex_dirty_blood_granted")) {
                    wData.m_128379_("dex_dirty_blood_granted", true);
                    giveOrDrop(wardenKiller, new ItemStack(ModItems.DIRTY_BLOOD.get()));
                    message(wardenKiller, "message.determination_extractor_mod_1789827457.dirty_blood_obtained");
                }
            }
        }
        // JUDGMENT_EYE drop: player-killed entity with max HP <= 1 (slimes excluded)
        if (died.m_21233_() <= 1f
                && !(died instanceof Slime) && !(died instanceof MagmaCube)
                && event.getSource().m_7639_() instanceof Player
                && died.m_9236_() instanceof ServerLevel sl2) {
            Block.m_49840_(sl2, died.m_20183_(), new ItemStack(ModItems.JUDGMENT_EYE.get()));
        }
        // COMMITMENT_FISH drop: player-killed fish with max HP > 100
        if (died instanceof net.minecraft.world.entity.animal.AbstractFish
                && died.m_21233_() > 100f
                && event.getSource().m_7639_() instanceof ServerPlayer sp4
                && sp4 != died
                && died.m_9236_() instanceof ServerLevel sl4) {
            Block.m_49840_(sl4, died.m_20183_(), new ItemStack(ModItems.COMMITMENT_FISH.get()));
            message(sp4, "message.determination_extractor_mod_1789827457.commitment_fish_obtained");
        }
        // Wither kill with bare hand → drop Head-to-Head
        if (died instanceof net.minecraft.world.entity.boss.wither.WitherBoss
                && event.getSource().m_7639_() instanceof Player killerPlayer
                && killerPlayer.m_21205_().m_41619_()
                && died.m_9236_() instanceof ServerLevel slW) {
            Block.m_49840_(slW, died.m_20183_(), new ItemStack(ModItems.HEAD_TO_HEAD.get()));
        }
        // No-attack skeleton killed by a player drops DONT_UNDERESTIMATE_ME
        if (died instanceof Skeleton
                && DanmuJijiItem.isNoAttack(died)
                && event.getSource().m_7639_() instanceof Player
                && died.m_9236_() instanceof ServerLevel slD) {
            Block.m_49840_(slD, died.m_20183_(), new ItemStack(ModItems.DONT_UNDERESTIMATE_ME.get()));
        }
        // STRONGER_THAN_YOU drop: player kill of an entity above LV19
        if (event.getSource().m_7639_() instanceof ServerPlayer strP && strP != died
                && loveLevelOf(died) > 19
                && died.m_9236_() instanceof ServerLevel slS) {
            Block.m_49840_(slS, died.m_20183_(), new ItemStack(ModItems.STRONGER_THAN_YOU.get()));
        }
        // Killing a Tragedy Repeats boss while below 50% health grants the Ujktt patient item
        if (event.getSource().m_7639_() instanceof ServerPlayer ujkttP && ujkttP != died
                && TragedyRepeatsItem.isBoss(died)
                && ujkttP.m_21223_() < ujkttP.m_21233_() * 0.5f) {
            UjkttPatientItem.grant(ujkttP);
        }
        // TripleTrialItem: Tragedy Repeats boss kill
        if (event.getSource().m_7639_() instanceof ServerPlayer ttrtKiller && ttrtKiller != died
                && TragedyRepeatsItem.isBoss(died)) {
            TripleTrialItem.onBossKill(ttrtKiller);
        }
        // Chai Chai arm: killing a Tragedy Repeats boss while the dark world is active drops it.
        if (event.getSource().m_7639_() instanceof ServerPlayer cwKiller && cwKiller != died
                && TragedyRepeatsItem.isBoss(died)
                && DarkWorldManager.isActive(cwKiller)
                && died.m_9236_() instanceof ServerLevel cwSl) {
            Block.m_49840_(cwSl, died.m_20183_(), new ItemStack(ModItems.CHAI_CHAI_ARM.get()));
            message(cwKiller, "message.determination_extractor_mod_1789827457.chai_chai_arm_obtained");
            // Holding the Arm also grants the Half
            boolean handsArm = cwKiller.m_21205_().m_150930_(ModItems.CHAI_CHAI_ARM.get())
                    || cwKiller.m_21206_().m_150930_(ModItems.CHAI_CHAI_ARM.get());
            if (handsArm) {
                Block.m_49840_(cwSl, died.m_20183_(), new ItemStack(ModItems.CHAI_CHAI_HALF.get()));
                message(cwKiller, "message.determination_extractor_mod_1789827457.chai_chai_half_obtained");
            }
            // Holding the Half also grants Jarona
            boolean handsHalf = cwKiller.m_21205_().m_150930_(ModItems.CHAI_CHAI_HALF.get())
                    || cwKiller.m_21206_().m_150930_(ModItems.CHAI_CHAI_HALF.get());
            if (handsHalf) {
                Block.m_49840_(cwSl, died.m_20183_(), new ItemStack(ModItems.JARONA.get()));
                message(cwKiller, "message.determination_extractor_mod_1789827457.jarona_obtained");
            }
        }
        // TvTime: non-player kill hook
        if (event.getSource().m_7639_() instanceof ServerPlayer tvKiller
                && tvKiller != died
                && !(died instanceof Player)) {
            TvTimeItem.onDarkWorldKill(tvKiller, died);
        }
        // Determination death cleanup: strip max health bonuses
        DeterminationHelper.clearMaxHealthBonuses(died);
        // Boss drops
        if (died instanceof FriskEntity frisk
                && frisk.m_9236_() instanceof ServerLevel slF) {
            Block.m_49840_(slF, frisk.m_20183_(),
                    SoulQuality.DETERMINATION.createStack());
            if (frisk.m_217043_().m_188501_() < 0.50f) {
                Block.m_49840_(slF, frisk.m_20183_(),
                        new ItemStack(ModItems.PORTABLE_SAVEPOINT.get()));
            }
        }
        if (died instanceof CharaBossEntity chara
                && chara.m_9236_() instanceof ServerLevel slC) {
            chara.destroySavePoint();
            for (ServerPlayer bystander : slC.m_45976_(ServerPlayer.class,
                    chara.m_20191_().m_82400_(16.0))) {
                // Bystanders within 16 blocks who are neither spectators, creative nor the
                // permanent god take bypassing damage of 10x their maximum health (200 for a
                // player at 20 maximum health), with Chara as the source.
                if (!bystander.m_5833_() && !bystander.m_7500_()
                        && !PermanentGod.isPermanentGod(bystander)) {
                    CombatHelper.applyBypassingDamage(
                                bystander, bystander.m_21233_() * 10f, chara);
                }
            }
            // Up to 3 souls of distinct random qualities
            java.util.List<SoulQuality> qualities = new java.util.ArrayList<>(java.util.List.of(SoulQuality.values()));
            // All qualities are shuffled with a Random seeded from Chara's own random source, and
            // the first min(3, count) are dropped. The souls therefore always have different
            // qualities.
            java.util.Collections.shuffle(qualities, new java.util.Random(chara.m_217043_().m_188505_()));
            int dropCount = Math.min(3, qualities.size());
            for (int i = 0; i < dropCount; i++) {
                Block.m_49840_(slC, chara.m_20183_(), qualities.get(i).createStack());
            }
            if (chara.m_217043_().m_188501_() < 0.50f) {
                Block.m_49840_(slC, chara.m_20183_(),
                        new ItemStack(ModItems.PORTABLE_SAVEPOINT.get()));
            }
        }
        // Toe attribution: grant Toe to the tracked killer
        {
            var toeTd = died.getPersistentData();
            if (toeTd.m_128441_("dex_toe_killer")) {
                String killerUuid = toeTd.m_128461_("dex_toe_killer");
                // The tag is removed before the proof test, so each tracked killer is considered
                // only once. Proof is the slash-execution flag or a source entity whose UUID
                // matches the stored one. A malformed UUID or an offline killer gives no Toe.
                toeTd.m_128473_("dex_toe_killer");
                // counts if slash-executed OR killed directly by the tracked player
                boolean toeProof = toeTd.m_128471_("dex_slash_executed")
                        || (event.getSource().m_7639_() instanceof ServerPlayer toeK
                                && toeK.m_20149_().equals(killerUuid));
                if (toeProof && died.m_9236_() instanceof ServerLevel toeSl && toeSl.m_7654_() != null) {
                    try {
                        ServerPlayer toeKiller = toeSl.m_7654_().m_6846_().m_11259_(
                                java.util.UUID.fromString(killerUuid));
                        if (toeKiller != null) ToeItem.grant(toeKiller);
                    } catch (IllegalArgumentException ignored) { /* bad uuid */ }
                }
            }
        }
        // ETERNAL_PREY kill hook
        if (event.getSource().m_7639_() instanceof ServerPlayer preyKiller && preyKiller != died) {
            EternalPreyItem.onKill(preyKiller, died);
        }
        // LoveSystem rewards
        if (!(died instanceof Player) && !died.getPersistentData().m_128471_("dex_spared")
                && event.getSource().m_7639_() instanceof ServerPlayer lpk && lpk != died) {
            LoveSystem.rewardKill(lpk, died);
        }
        // Player death
        if (died instanceof ServerPlayer player) {
            // DESPAIR_SYNDROME death counter.
            DespairSyndromeManager.countDeath(player);
            // SP_Ulb void death hook.
            if (event.getSource().m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268724_)) {
                SpUlbItem.onVoidDeath(player);
            }
            PerfectInvisManager.onDeath(player);
            SlaughterWaveManager.onDeath(player);
            // FinalMessage void death hook.
            if (event.getSource().m_276093_(DamageTypes.f_268724_)) {
                FinalMessageItem.onVoidDeath(player);
            }
            // Killed by an entity that was below 10% HP → GG_FELL
            if (event.getSource().m_7639_() instanceof LivingEntity ggKiller
                    && ggKiller != player && ggKiller.m_21233_() > 0
                    && ggKiller.m_21223_() < ggKiller.m_21233_() * 0.10f) {
                giveOrDrop(player, new ItemStack(ModItems.GG_FELL.get()));
                message(player, "message.determination_extractor_mod_1789827457.gg_fell_obtained");
            }
            // ARTIFACT: true means no soul is left on this death.
            boolean artifactNoSoul = ArtifactItem.onDeath(player);
            // FENGYUN: true means no soul is left on this death.
            boolean fengyunNoSoul = FengyunManager.onDeath(player);
            LendPowerManager.onOwnerDeath(player);
            // Per-life item state reset.
            TragedyRepeatsItem.reset(player);
            ToeItem.resetOnDeath(player);
            UjkttPatientItem.reset(player);
            MysteriousEnduringKingItem.resetOnDeath(player);
            SoundLoopManager.stop(player);
            UndyingHeroManager.clear(player);
            // Prisoner and overlord no-attack flags cleared on death.
            player.getPersistentData().m_128473_("jd_prisoner");
            player.getPersistentData().m_128473_("dex_overlord_no_attack");
            // Players marked by the True Blade drop an Overlord Clause
            if (player.getPersistentData().m_128471_("dex_true_blade_mark")) {
                player.getPersistentData().m_128473_("dex_true_blade_mark");
                if (player.m_9236_() instanceof ServerLevel markSl) {
                    Block.m_49840_(markSl, player.m_20183_(),
                            new ItemStack(ModItems.OVERLORD_CLAUSE.get()));
                }
            }
            // OVER: erased players leave no soul
            if (player.getPersistentData().m_128471_("dex_over_erased")) return;
            // SOUL state machine interception
            if (SoulMechanics.isFinalizing(player)) {
                SoulMechanics.clearFlags(player);
                return;
            }
            // A soul still active means the player died while already in the soul state. That soul
            // is discarded and the flags cleared instead of spawning a second soul.
            if (SoulMechanics.isSoulActive(player)) {
                SoulMechanics.discardSoul(player);
                SoulMechanics.clearFlags(player);
                return;
            }
            // Slash-executed: the killer gets a random soul and no soul entity spawns.
            if (player.getPersistentData().m_128471_(SLASH_EXECUTED_KEY)) {
                // The killer's reward needs a server player as the source entity. With any other
                // source the executed player still gets no soul entity.
                if (event.getSource().m_7639_() instanceof ServerPlayer killer) {
                    giveOrDrop(killer, SoulQuality.random(killer.m_217043_()).createStack());
                }
                return;
            }
            // Tablet revive
            if (CombatHelper.isTabletRevived(player)) return;
            // Take Heart pulled: no soul.
            if (TakeHeartItem.hasPulled(player)) return;
            if (artifactNoSoul) return;
            if (fengyunNoSoul) return;
            // Despair syndrome no-soul flag.
            if (player.getPersistentData().m_128471_("dex_syndrome_nosoul")) {
                player.getPersistentData().m_128473_("dex_syndrome_nosoul");
                return;
            }
            // Spawn the player's soul
            ServerLevel level = (ServerLevel) player.m_9236_();
            HumanSoulEntity soul = HumanSoulEntity.create(level,
                    player.m_20182_(),
                    player.m_20148_(),
                    player.m_36316_().getName(),
                    SoulQualityManager.assignIfAbsent(player));
            if (soul != null)
                level.m_7967_(soul);
        } else if (died.getPersistentData().m_128441_("dex_drained_by")) {
            // Drained monster drops a monster soul
            var td = died.getPersistentData();
            ArmSevering.maintain(died);
            // Armless players drop held weapons.
            if (died instanceof ServerPlayer disarmSp && ArmSevering.isArmless(disarmSp)) {
                disarmHands(disarmSp);
            }
            // A drained boss drops Karma Rebound before the execution checks, so executed or
            // erased drained bosses still drop it.
            if (td.m_128471_("dex_drained_boss")
                    && died.m_9236_() instanceof ServerLevel slKr) {
                Block.m_49840_(slKr, died.m_20183_(), new ItemStack(ModItems.KARMA_REBOUND.get()));
            }
            // Executed, erased or tablet-revived drained monsters leave no monster soul.
            if (td.m_128471_("hs_executed") || td.m_128471_("jd_executed")
                    || td.m_128471_(SLASH_EXECUTED_KEY)
                    || td.m_128471_("dex_over_erased")
                    || CombatHelper.isTabletRevived(died))
                return;
            ServerLevel level = (ServerLevel) died.m_9236_();
            ItemStack monsterSoul = new ItemStack(ModItems.MONSTER_SOUL.get());
            CompoundTag nbt = monsterSoul.m_41784_();
            // The soul item records the entity type's registry id as a string, and a custom name
            // if the entity had one. The extractor's monster revive can read both back.
            nbt.m_128359_("monster_type", net.minecraft.world.entity.EntityType.m_20613_(died.m_6095_()).toString());
            if (died.m_8077_()) {
                nbt.m_128359_("monster_name", died.m_7770_().getString());
            }
            MonsterSoulEntity mSoul = MonsterSoulEntity.create(level,
                    new Vec3(died.m_20185_(), died.m_20186_(), died.m_20189_()));
            if (mSoul != null) {
                mSoul.m_32045_(monsterSoul);
                level.m_7967_(mSoul);
            }
        }
    }

    /** Removes every weapon the player is holding, tossing each at their feet. */
    private static void disarmHands(ServerPlayer player) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.m_21120_(hand);
            if (ArmSevering.isWeapon(held)) {
                player.m_21008_(hand, ItemStack.f_41583_);
                player.m_36176_(held, true);
            }
        }
    }

    // ─── Pink ──────────────────────────────────────────────────────────────

    /** Taming a cat in the required biome summons Pink nearby. */
    @SubscribeEvent
    public static void onAnimalTame(AnimalTameEvent event) {
        if (!(event.getAnimal() instanceof Cat)) return;
        if (!(event.getTamer() instanceof ServerPlayer sp)) return;
        if (!(sp.m_9236_() instanceof ServerLevel sl)) return;
        // Biome check
        if (!sl.m_204166_(sp.m_20183_()).m_203565_(Biomes.f_271432_)) return;
        // Only one Pink within 64 blocks.
        if (!sl.m_45976_(PinkEntity.class,
                sp.m_20191_().m_82400_(64)).isEmpty()) return;

        double angle = sp.m_217043_().m_188500_() * Math.PI * 2;
        double px = sp.m_20185_() + Math.cos(angle) * 10;
        double pz = sp.m_20189_() + Math.sin(angle) * 10;
        BlockPos top = sl.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BlockPos.m_274561_(px, sp.m_20186_(), pz));

        PinkEntity pink = new PinkEntity(ModEntities.PINK.get(), sl);
        pink.m_7678_(top.m_123341_() + 0.5, top.m_123342_(), top.m_123343_() + 0.5, 0F, 0F);
        pink.beginIntro(sp.m_20185_(), sp.m_20186_(), sp.m_20189_());
        sl.m_7967_(pink);
        sp.m_5661_(Component.m_237115_("message.determination_extractor_mod_1789827457.pink_summoned"), true);
    }

    /** Per-tick upkeep for players, mob LV behaviour, summons and timed mob states. */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        // UndyingHero: keep the mod's item cooldowns at 0 every tick
        if (living instanceof ServerPlayer uhP && uhP.m_21023_(ModEffects.UNDYING_HERO.get())) {
            clearModCooldowns(uhP);
        }
        if (living.m_9236_().f_46443_) return;
        CompoundTag td = living.getPersistentData();
        // Toe's fling state is advanced for every living entity, not only players.
        ToeItem.tickFlung(living);

        // Per-player ticks
        if (living instanceof ServerPlayer sp) {
            SoulMechanics.tickSoulState(sp);
            HardstoneItem.tickDash(sp);
            HardstoneItem.tickExecution(sp);
            DirtyBloodManager.tick(sp);
            FinalMessageItem.tickDash(sp);
            JaronaItem.tickDash(sp);
            KirisakiKnifeItem.tick(sp);
            DarkWorldManager.tickPlayerStun(sp);
            DanmuJijiItem.tickCounter(sp);
            DontUnderestimateMeItem.tick(sp);
            HeadToHeadItem.tick(sp);
            JudgmentHammerItem.tickJudgment(sp);
            OxygenCylinderItem.tickInvulnerability(sp);
            JudgmentEyeItem.tickWearer(sp);
            ArtifactItem.tick(sp);
            FengyunManager.tick(sp);
            DesperateRunManager.tick(sp);
            DespairSyndromeManager.tick(sp);
            PerfectInvisManager.tick(sp);
            LovaniaManager.tick(sp);
            SlaughterWaveManager.tick(sp);
            ZainVirusManager.tick(sp);
            HeartPendantItem.tickWearer(sp);
            FriendManager.tick(sp);
            KarmaReboundItem.tickCreative(sp);
            KarmaReboundItem.tickInfinite(sp);
            PermanentGod.tick(sp);
            RainbowTrail.tick(sp);
            LendPowerManager.tick(sp);
            SaveManager.tick(sp);
            PseudoGod.tick(sp);
            TrialManager.tick(sp);
            TragedyRepeatsItem.tick(sp);
            ToeItem.tick(sp);
            UjkttPatientItem.tick(sp);
            tickGodFlight(sp);
            StaminaManager.tick(sp);
            UndyingHeroManager.tick(sp);
            MaidJudgmentEyeItem.tick(sp);
            McDOrderItem.tickRageDialogues(sp);
            SoundLoopManager.tick(sp);
            McDOrderItem.tickRageTheme(sp);
            GGFellItem.tickTheme(sp);
            EternalPreyItem.tick(sp);
            StatusDecorationManager.tick(sp);
            // Stop the XUXU loop once SUPER_VOID is gone.
            if (SoundLoopManager.isActive(sp, ModSounds.XUXU.get())
                    && !sp.m_21023_(ModEffects.SUPER_VOID.get())) {
                SoundLoopManager.stop(sp);
            }
            // Creative players and the permanent god keep full extractors and have no cooldowns on
            // this mod's items. Fengyun also clears the cooldowns, but leaves determination alone.
            if (sp.m_7500_() || PermanentGod.isPermanentGod(sp)) {
                lockInfiniteDetermination(sp);
                clearModCooldowns(sp);
            }
            if (FengyunManager.isActive(sp)) {
                clearModCooldowns(sp);
            }
            // Every second: refresh attributes, LV20 rewards and sync state to the client.
            if (sp.f_19797_ % 20 == 0) {
                LoveSystem.refreshAttributesIfChanged(sp);
                grantLv20Rewards(sp);
                boolean eye = JudgmentEyeItem.isWorn(sp);
                ModNetwork.send(sp, LoveSystem.getLevel(sp), LoveSystem.getExp(sp),
                        StaminaManager.getStamina(sp), StaminaManager.getMax(sp),
                        eye, StaminaManager.inCombat(sp),
                        MaidJudgmentEyeItem.isMode(sp),
                        LoveSystem.getMaxLevel(sp),
                        UndyingHeroManager.getBar(sp),
                        CommitmentFishItem.isEquipped(sp),
                        UndyingHeroManager.isActive(sp),
                        FriendManager.isWearing(sp),
                        FriendManager.getFriendship(sp), FriendManager.isBerserk(sp));
                // Judgment Eye wearers also receive every online player's LV, keyed by UUID.
                if (eye && sp.f_8924_ != null) {
                    java.util.Map<java.util.UUID, Integer> levels = new java.util.HashMap<>();
                    for (ServerPlayer ps : sp.f_8924_.m_6846_().m_11314_()) {
                        levels.put(ps.m_20148_(), LoveSystem.getLevel(ps));
                    }
                    ModNetwork.sendPlayerLevels(sp, levels);
                }
            }
            // SOUL_QUALITY refresh every 5 seconds
            if (sp.f_19797_ % 100 == 0) {
                SoulQualityManager.assignIfAbsent(sp);
                SoulQualityManager.applyPassive(sp);
            }
        }

        // Mobs react to the nearest player's LV every second
        if (living instanceof Mob mobSoul && living.f_19797_ % 20 == 0
                && living.m_9236_() instanceof ServerLevel slSoul) {
            applyLoveBehaviour(mobSoul, slSoul);
        }
        HalfCut.maintain(living);
        SaveManager.tickFollowerNameTag(living);
        // Mobs drop the permanent god as their target.
        if (living instanceof Mob ges && ges.m_5448_() instanceof ServerPlayer gsp
                && PermanentGod.isPermanentGod(gsp)) {
            // Repeated every tick, so a mob that picks the god by any route drops that target
            // again on its next tick.
            ges.m_6710_(null);
        }
        // Zain undead mobs never target infected players
        if (living.m_6336_() == MobType.f_21641_ && living instanceof Mob ztm
                && ztm.m_5448_() instanceof ServerPlayer zt
                && ZainVirusManager.isInfected(zt)) {
            ztm.m_6710_(null);
            // Neutral mobs whose persistent anger target is the infected player also stop being
            // angry. Otherwise the anger could make them pick the player again.
            if (ztm instanceof net.minecraft.world.entity.NeutralMob ztnm
                    && zt.m_20148_().equals(ztnm.m_6120_())) {
                ztnm.m_21662_();
            }
        }
        // DANMU_JIJI no-attack: clear any targeting the affected mob acquires.
        if (living instanceof Mob djm && DanmuJijiItem.isNoAttack(djm)) {
            djm.m_6710_(null);
        }
        // OverlordClauseItem no-AI: freeze the mob and clear its target.
        if (living instanceof Mob olm && olm.getPersistentData().m_128471_("dex_no_ai")) {
            // No-AI is switched on only if it is off, and the target is cleared every tick, so the
            // mob stays frozen for as long as the flag exists.
            if (!olm.m_21525_()) olm.m_21557_(true);
            olm.m_6710_(null);
        }
        // MoreDeerMoreCrazyItem: bound mob tick
        if (living instanceof Mob deerMob && living.m_9236_() instanceof ServerLevel deerSl) {
            MoreDeerMoreCrazyItem.tickBound(deerMob, deerSl);
        }
        // Melt timer: when it expires the entity is killed
        if (td.m_128441_("dex_melt_tick") && living.m_9236_() instanceof ServerLevel slM
                && slM.m_46467_() >= td.m_128454_("dex_melt_tick")) {
            td.m_128473_("dex_melt_tick");
            living.m_20331_(false);
            slM.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123745_,
                    living.m_20185_(), living.m_20186_() + living.m_20206_() * 0.5,
                    living.m_20189_(), 25, 0.3, 0.4, 0.3, 0.05);
            slM.m_6263_(null, living.m_20185_(), living.m_20186_(),
                    living.m_20189_(), SoundEvents.f_12404_, SoundSource.HOSTILE, 1.0F, 0.6F);
            living.m_6074_();
            return;
        }
        // Summon mob management
        if (living instanceof Mob mob && td.m_128441_("dex_owner")) {
            // Summons never target or stay angry at their owner.
            LivingEntity mobTarget = mob.m_5448_();
            String ownerUUID = td.m_128461_("dex_owner");

            // The owner is compared as a UUID string, and summons lose their owner as target every
            // tick.
            if (mobTarget != null && ownerUUID.equals(mobTarget.m_20149_())) {
                mob.m_6710_(null);
            }

            if (mob instanceof net.minecraft.world.entity.NeutralMob neutralMob) {
                java.util.UUID tgt = neutralMob.m_6120_();
                if (tgt != null && ownerUUID.equals(tgt.toString())) {
                    neutralMob.m_21662_();
                }
            }

            // Derived summons still get the owner-anger checks above but stay where they are.
            if (td.m_128471_("dex_derived")) return; // Derived summons don't teleport to the owner.

            ServerPlayer owner = resolveOwner(mob, td.m_128461_("dex_owner"));

            // Distance is compared squared: more than 100 blocks, in the same level as the owner.
            // Example: 120 blocks gives 14400, which is over 10000, so the summon is teleported.
            if (owner != null && owner.m_9236_() == mob.m_9236_()
                    && mob.m_20280_(owner) > 100.0 * 100.0) {
                teleportNear(mob, owner);
            }
        }
    }

    /**
     * While GOD or permanent god is active, flight stays allowed and the abilities are
     * re-sent whenever the game mode changes. Afterwards the previous mayfly flag is restored.
     */
    private static void tickGodFlight(ServerPlayer player) {
        var td = player.getPersistentData();
        Abilities abilities = player.m_150110_();
        if (player.m_21023_(ModEffects.GOD.get())
                || PermanentGod.isPermanentGod(player)) {
            if (!td.m_128471_(GOD_FLY_KEY)) {
                // Remember the pre-god mayfly flag on the first tick.
                td.m_128379_(GOD_FLY_PREV_KEY, abilities.f_35936_);
                td.m_128379_(GOD_FLY_KEY, true);
            }
            // The current game mode id is stored every god tick. A missing key reads as 0, so the
            // first comparison treats mode id 0 as unchanged.
            int gameMode = player.f_8941_.m_9290_().m_46392_();
            boolean modeChanged = td.m_128451_(GOD_FLY_MODE_KEY) != gameMode;
            if (!abilities.f_35936_ || modeChanged) {
                abilities.f_35936_ = true;
                // Changing the game mode resets the player's abilities, so flight is granted again
                // and the abilities are sent to the client whenever flight is off or the mode has
                // changed.
                player.m_6885_();
            }
            td.m_128405_(GOD_FLY_MODE_KEY, gameMode);
        } else {
            // Leaving the god state restores the saved flight permission. If the player could not
            // fly before, active flight is also stopped so they fall. The abilities are then sent
            // to the client once.
            td.m_128473_(GOD_FLY_MODE_KEY);
            if (!td.m_128471_(GOD_FLY_KEY)) return;
            boolean prev = td.m_128471_(GOD_FLY_PREV_KEY);
            abilities.f_35936_ = prev;
            if (!prev) abilities.f_35935_ = false;
            td.m_128473_(GOD_FLY_KEY);
            td.m_128473_(GOD_FLY_PREV_KEY);
            player.m_6885_();
        }
    }

    /**
     * Covers the main inventory list and the offhand list. Extractors in armour slots are left as
     * they are.
     */
    private static void lockInfiniteDetermination(ServerPlayer player) {
        // Keep every extractor in the main inventory and offhand full.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41720_() instanceof DeterminationExtractorItem) {
                DeterminationHelper.setDetermination(stack, 100);
            }
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (stack.m_41720_() instanceof DeterminationExtractorItem) {
                DeterminationHelper.setDetermination(stack, 100);
            }
        }
    }

    /**
     * Clears the cooldown of every registered item of this mod that is present, one at a time.
     * Vanilla items keep their cooldowns.
     */
    private static void clearModCooldowns(ServerPlayer player) {
        ItemCooldowns cooldowns = player.m_36335_();
        for (var entry : ModItems.ITEMS.getEntries()) {
            if (entry.isPresent()) {
                cooldowns.m_41527_(entry.get());
            }
        }
    }

    /**
     * Public test for the damage tags and types that Chara and Frisk ignore in onLivingAttack. A
     * source matching any one of them counts.
     */
    public static boolean isEnvironmentalImmuneSource(DamageSource source) {
        return source.m_269533_(DamageTypeTags.f_268745_)
                || source.m_269533_(DamageTypeTags.f_268549_)
                || source.m_269533_(DamageTypeTags.f_268581_)
                || source.m_269533_(DamageTypeTags.f_268419_)
                || source.m_269533_(DamageTypeTags.f_268415_)
                || source.m_269533_(DamageTypeTags.f_268725_)
                || source.m_276093_(DamageTypes.f_268585_)
                || source.m_276093_(DamageTypes.f_268613_)
                || source.m_276093_(DamageTypes.f_268526_)
                || source.m_276093_(DamageTypes.f_268576_)
                || source.m_276093_(DamageTypes.f_268612_);
    }

    /**
     * A null source is not a God attacker. Any living entity with the GOD effect counts, not just
     * players.
     */
    private static boolean isGodAttacker(@Nullable Entity source) {
        if (source instanceof ServerPlayer gp && PermanentGod.isPermanentGod(gp)) return true;
        return source instanceof LivingEntity le
                && le.m_21023_(ModEffects.GOD.get());
    }

    /** True while any of the mod's invulnerability states is active on the entity. */
    public static boolean isModInvulnerable(LivingEntity living) {
        // Used by onLivingHurt and onLivingDamage to also cancel damage that bypasses
        // invulnerability, for the same states that onLivingAttack already covers for ordinary
        // hits.
        if (living instanceof ServerPlayer gp && PermanentGod.isPermanentGod(gp)) return true;
        if (living.m_21023_(ModEffects.GOD.get())
                || living.m_21023_(ModEffects.SUPER_VOID.get())
                || living.m_21023_(ModEffects.HELL_CRUSH.get())
                || living.m_21023_(ModEffects.FENGYUN.get())
                || living.m_21023_(ModEffects.DESPERATE_RUN.get())
                || living.m_21023_(ModEffects.UNDYING_HERO.get())) return true;
        // Undying hero melt window
        if (living instanceof ServerPlayer mp && UndyingHeroManager.isMelting(mp)) return true;
        // Artifact / Fengyun animations
        if (living instanceof ServerPlayer sp && (ArtifactItem.isAnimating(sp)
                || ArtifactItem.isDissolving(sp) || FengyunManager.isDissolving(sp))) return true;
        // Ujktt patient station
        if (living instanceof ServerPlayer upSp
                && UjkttPatientItem.isInStation(upSp)) return true;
        // Dirty blood active
        if (living instanceof ServerPlayer dbSp
                && DirtyBloodManager.isActive(dbSp)) return true;
        // Oxygen last stand
        if (living instanceof ServerPlayer oxSp
                && OxygenCylinderItem.isLastStand(oxSp)) return true;
        return false;
    }

    /**
     * Returns null when the level has no server, when the stored string is not a valid UUID, or
     * when the owner is not online.
     */
    @Nullable
    private static ServerPlayer resolveOwner(Mob mob, String uuidStr) {
        if (mob.m_9236_().m_7654_() == null) return null;
        UUID uuid;
        try {
            uuid = UUID.fromString(uuidStr);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return mob.m_9236_().m_7654_().m_6846_().m_11259_(uuid);
    }

    /**
     * The boolean true shows the translated message above the hotbar instead of in chat.
     */
    private static void message(Player player, String key) {
        player.m_5661_(Component.m_237115_(key), true);
    }
    
    // ─── LV20 REWARDS ──────────────────────────────────────────────────────

    /** Grants the one-time LV20 rewards once the player reaches LV20. */
    private static void grantLv20Rewards(ServerPlayer player) {
        if (LoveSystem.getLevel(player) < 20) return;
        // The reward flag is set before the items are given, so the rewards are only handed out
        // once for the stored data, even on the per-second checks that follow.
        CompoundTag data = LoveSystem.persisted(player);
        if (data.m_128471_("dex_lv20_rewarded")) return;
        data.m_128379_("dex_lv20_rewarded", true);
        giveOrDrop(player, new ItemStack(ModItems.TRUE_BLADE.get()));
        giveOrDrop(player, new ItemStack(ModItems.HEART_PENDANT.get()));
        message(player, "message.determination_extractor_mod_1789827457.lv20_reward");
    }

    /**
     * Puts the stack into the inventory. If the add reports failure, the stack is dropped at the
     * player instead.
     */
    private static void giveOrDrop(Player player, ItemStack stack) {
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    /**
     * The collector always receives a soul stack of the entity's quality. If the owner is online
     * and still in the soul state, their soul is finalized instead of shattered, so collecting the
     * soul also completes the owner's death.
     */
    private static void collectHumanSoul(ServerPlayer collector, HumanSoulEntity soul) {
        giveOrDrop(collector, soul.getQuality().createStack());
        ServerPlayer owner = null;
        if (soul.getOwnerUUID() != null && collector.f_8924_ != null) {
            owner = collector.f_8924_.m_6846_().m_11259_(soul.getOwnerUUID());
        }
        if (owner != null && SoulMechanics.isSoulActive(owner)) {
            SoulMechanics.finalizeSoul(owner);
        } else {
            soul.shatterAndDiscard();
        }
        message(collector, "message.determination_extractor_mod_1789827457.soul_collected");
    }

    /** Teleports the mob to a random spot 2 blocks from its owner. */
    private static void teleportNear(Mob mob, ServerPlayer owner) {
        double angle = mob.m_217043_().m_188500_() * Math.PI * 2;
        double tx = owner.m_20185_() + Math.cos(angle) * 2.0;
        double tz = owner.m_20189_() + Math.sin(angle) * 2.0;
        // The mob's current path is stopped before the jump, so it does not walk back toward its
        // old destination. The mob lands at the owner's Y, 2 blocks away in a random direction.
        mob.m_21573_().m_26573_();
        mob.m_6021_(tx, owner.m_20186_(), tz);
    }

    /**
     * Applies the mob LV to joining entities. Mobs spawned by a summon inherit its owner
     * (as derived summons); direct summons get follow and defend goals.
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_)
            return;
        // Every living entity that joins gets its mob LV, including entities loaded again from
        // saved chunks.
        if (event.getEntity() instanceof LivingEntity le)
            LoveSystem.applyMobLevel(le);
        if (!(event.getEntity() instanceof Mob mob))
            return;
        // Inherit the owner from the summoning entity.
        if (!mob.getPersistentData().m_128441_("dex_owner")) {
            String inherited = inheritOwner(mob);
            if (inherited != null) {
                mob.getPersistentData().m_128359_("dex_owner", inherited);
                mob.getPersistentData().m_128379_("dex_derived", true);
            }
        }
        if (!mob.getPersistentData().m_128441_("dex_owner"))
            return;
        // Derived summons get no follow/defend goals.
        if (mob.getPersistentData().m_128471_("dex_derived"))
            return;
        // Bosses keep their own AI, judged by the bosses tag or a maximum health of at least 100.
        if (isBoss(mob))
            return;
        // Existing goals are checked first, so an owned mob that joins the level again does not
        // get a second follow or defend goal. Both goals are added at priority 1.
        boolean hasFollow = mob.f_21345_.m_148105_().stream()
                .anyMatch(g -> g.m_26015_() instanceof FollowReviverGoal);
        if (!hasFollow) {
            mob.f_21345_.m_25352_(1, new FollowReviverGoal(mob, 1.1));
        }
        boolean hasDefend = mob.f_21346_.m_148105_().stream()
                .anyMatch(g -> g.m_26015_() instanceof DefendReviverGoal);
        if (!hasDefend) {
            mob.f_21346_.m_25352_(1, new DefendReviverGoal(mob));
        }
    }

    /**
     * Owner id of the mob's summoner (traceable owner, else ownable owner), if that summoner has one.
     */
    @Nullable
    private static String inheritOwner(Mob mob) {
        Entity summoner = null;
        // A traceable owner takes precedence. The ownable owner is only asked when there is none.
        if (mob instanceof TraceableEntity t) {
            summoner = t.m_19749_();
        }
        if (summoner == null && mob instanceof OwnableEntity o) {
            summoner = o.m_269323_();
        }
        if (summoner instanceof LivingEntity le) {
            CompoundTag td = le.getPersistentData();
            if (td.m_128441_("dex_owner")) {
                return td.m_128461_("dex_owner");
            }
        }
        return null;
    }

    /**
     * Example: a mob with 100 maximum health counts as a boss even without the tag.
     */
    private static boolean isBoss(Mob mob) {
        return mob.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)
                || mob.m_21233_() >= 100f;
    }

    /**
     * Reacts to the nearest player's LV: above LV10 neutral mobs aggro and animals flee;
     * at LV1 mobs targeting the player calm down.
     */
    private static void applyLoveBehaviour(Mob mob, ServerLevel level) {
        if (mob.getPersistentData().m_128441_("dex_owner"))
            return; // Summons are handled elsewhere
        // Only the nearest player within 16 blocks counts, and the permanent god causes no
        // reaction.
        Player nearestPlayer = level.m_45930_(mob, 16.0);
        if (!(nearestPlayer instanceof ServerPlayer player))
            return;
        if (PermanentGod.isPermanentGod(player))
            return;
        int love = LoveSystem.getLevel(player);
        if (isPlayerAlly(mob, player))
            return; // This mob is on the player's side
        // Above LV10 (LV11 and higher), neutral mobs with no target pick the player, and animals
        // get a horizontal push of 0.35 away from them every second.
        if (love > 10) {
            if (mob instanceof net.minecraft.world.entity.NeutralMob && mob.m_5448_() == null) {
                mob.m_6710_(player);
            }
            // Animals flee from the player
            if (mob instanceof net.minecraft.world.entity.animal.Animal animal) {
                Vec3 away = animal.m_20182_().m_82546_(player.m_20182_());
                Vec3 horiz = new Vec3(away.f_82479_, 0, away.f_82481_);
                if (horiz.m_82556_() > 1.0E-4) {
                    horiz = horiz.m_82541_().m_82490_(0.35);
                    animal.m_20334_(horiz.f_82479_, animal.m_20184_().f_82480_,
                            horiz.f_82481_);
                    // Marking the animal as hurt makes the new velocity get sent to clients.
                    animal.f_19864_ = true;
                }
            }
        } else if (love == 1 && mob.m_5448_() == player) {
            if (mob instanceof net.minecraft.world.entity.NeutralMob nm)
                nm.m_21662_();
            mob.m_6710_(null);
        }
    }

    /**
     * A mob counts as the player's ally if it is an owned summon, if its ownable owner's UUID
     * matches the player, or if it is a tamed animal owned by the player.
     */
    private static boolean isPlayerAlly(Mob mob, ServerPlayer player) {
        if (mob.getPersistentData().m_128441_("dex_owner"))
            return true; // Owned summon
        if (mob instanceof OwnableEntity o && player.m_20148_().equals(o.m_21805_()))
            return true;
        if (mob instanceof net.minecraft.world.entity.TamableAnimal ta && ta.m_21824_()
                && player.m_20148_().equals(ta.m_21805_()))
            return true;
        return false;
    }

    /** Armless players cannot pick up weapons. */
    @SubscribeEvent
    public static void onItemPickup(EntityItemPickupEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (ArmSevering.isArmless(sp) && ArmSevering.isWeapon(event.getItem().m_32055_())) {
            event.setCanceled(true);
        }
    }

    /**
     * Syncs dismemberment state, execution effects and the revived marker to a player
     * who starts tracking an entity.
     */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (event.getTarget() instanceof net.minecraft.world.entity.LivingEntity living) {
            int removed = ArmSevering.getRemoved(living);
            boolean halfCut = HalfCut.isCut(living);
            // The cut state is only sent when there is something to show: at least one arm
            // removed, or half-cut.
            if (removed > 0 || halfCut) {
                ModNetwork.sendCutState(living, removed, halfCut);
            }
        }
        // Execution / disarm / half-cut mob effects only reach trackers present
        // when they were applied, so late trackers get them here.
        if (event.getTarget() instanceof Mob mob) {
            var headless = mob.m_21124_(ModEffects.EXEC_HEADLESS.get());
            if (headless != null) {
                sp.f_8906_.m_9829_(
                        new net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket(
                                mob.m_19879_(), headless));
            }
            var disarmed = mob.m_21124_(ModEffects.DISARMED.get());
            if (disarmed != null) {
                sp.f_8906_.m_9829_(
                        new net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket(
                                mob.m_19879_(), disarmed));
            }
            var halved = mob.m_21124_(ModEffects.HALVED.get());
            if (halved != null) {
                sp.f_8906_.m_9829_(
                        new net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket(
                                mob.m_19879_(), halved));
            }
        }
        // Only direct summons get the marker. It is sent as an infinite, hidden effect in a packet
        // to this one tracking player and is not added to the mob on the server.
        if (!(event.getTarget() instanceof Mob mob)) return;
        if (!mob.getPersistentData().m_128441_("dex_owner")) return;
        // Derived summons get no revived marker.
        if (mob.getPersistentData().m_128471_("dex_derived")) return;
        sp.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket(
                mob.m_19879_(),
                new MobEffectInstance(ModEffects.REVIVED_MARKER.get(), -1, 0, false, false, false)));
    }
}
