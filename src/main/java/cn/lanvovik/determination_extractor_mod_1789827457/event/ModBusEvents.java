/*
 * Registers entity data through Forge's mod event bus: default attribute sets for the mod's entity
 * types and one spawn placement rule. Both handlers are static and read the types from ModEntities
 * through get(), so those registry entries must exist by the time the events are posted. The
 * attribute handler pairs each type with the attributes built by its own entity class. The
 * placement handler sets a ground rule for a single type that adds a random check on top of the
 * standard mob check.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.event;

import cn.lanvovik.determination_extractor_mod_1789827457.entity.AsgoreEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.BluePickupEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.CharaBossEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.FriskEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.GuardianBlasterEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.MaibaodangEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.ModEntities;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.PapyrusEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.PinkEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.PinkSoulEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.SansBossEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.SpUlbDecoyEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.TimeParadoxCloneEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.TorielEntity;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "determination_extractor_mod_1789827457", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModBusEvents {

    @SubscribeEvent
    public static void registerEntityAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.GUARDIAN_BLASTER.get(),    GuardianBlasterEntity.createAttributes().m_22265_());
        event.put(ModEntities.TIME_PARADOX_CLONE.get(),  TimeParadoxCloneEntity.createAttributes().m_22265_());
        event.put(ModEntities.SANS.get(),                SansBossEntity.createAttributes().m_22265_());
        event.put(ModEntities.FRISK.get(),               FriskEntity.createAttributes().m_22265_());
        event.put(ModEntities.CHARA.get(),               CharaBossEntity.createAttributes().m_22265_());
        event.put(ModEntities.MAIBAODANG.get(),          MaibaodangEntity.createAttributes().m_22265_());
        event.put(ModEntities.PINK.get(),                PinkEntity.createAttributes().m_22265_());
        event.put(ModEntities.PINK_SOUL.get(),           PinkSoulEntity.createAttributes().m_22265_());
        event.put(ModEntities.BLUE_PICKUP.get(),         BluePickupEntity.createAttributes().m_22265_());
        event.put(ModEntities.TORIEL.get(),              TorielEntity.createAttributes().m_22265_());
        event.put(ModEntities.ASGORE.get(),              AsgoreEntity.createAttributes().m_22265_());
        event.put(ModEntities.SP_ULB_DECOY.get(),        SpUlbDecoyEntity.createAttributes().m_22265_());
        event.put(ModEntities.PAPYRUS.get(),            PapyrusEntity.createAttributes().m_22265_());
    }

    @SubscribeEvent
    public static void registerSpawnPlacements(SpawnPlacementRegisterEvent event) {
        // Only FRISK gets a placement rule: ON_GROUND with the MOTION_BLOCKING_NO_LEAVES
        // heightmap. REPLACE makes this predicate take the place of any earlier rule for the type
        // instead of being combined with it.
        event.register(ModEntities.FRISK.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, spawnType, pos, random) ->
                        Mob.m_217057_(type, level, spawnType, pos, random) && random.m_188501_() < 0.01f,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
    }
}
