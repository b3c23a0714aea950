/*
 * Drives the mod's start-up and registration through a running game reached by Game and Host, then
 * checks what results: the creative tab's contents and order, the deferred-register counts, entity
 * attributes, Frisk's spawn rule, config loading, the data run, the Curios bridge and the mixin
 * that keeps the permanent god connected. Each test first calls Game.start(), Game.join() or
 * Game.restart(), so all tests share one game and one server. Tests that change that shared state
 * (config values, the server's running flag, a player made god) restore it in finally blocks. Two
 * private helpers use reflection: field reads a private field, and disconnect calls the mixin's
 * injected method directly.
 */
package cn.lanvovik.determination_extractor_mod_1789827457;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.FriskEntity;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.ModEntities;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModCreativeTabs;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.mixin.ServerGamePacketListenerImplMixin;
import cn.lanvovik.determination_extractor_mod_1789827457.util.CuriosCompat;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQuality;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.data.DataGenerator;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.standin.Host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Start and registration S1-S13 beyond what ModStartTest covers, and X1, X3, X4 (players at x 4000..4999, z 100). */
class StartJobsTest {
    /**
     * Mod namespace, used for the config file name, the generated data paths, item ids inside
     * recipes and the translation key of the kick message.
     */
    private static final String NS = "determination_extractor_mod_1789827457";

    @Test
    @SuppressWarnings("unchecked")
    void s2_creativeTabListsEveryFixedItemThenTheSouls() throws Exception {
        // S2: the tab (icon: the extractor) lists every item but the 3 render-only props, the 7 souls last.
        Game.start();
        CreativeModeTab tab = ModCreativeTabs.DURIAN_UT_GOD.get();
        List<Item> shown = new ArrayList<>();
        // The tab's display generator is private, so it is read by reflection and called with a
        // collector; shown then holds the items in the exact order the tab lists them, which the
        // index checks below depend on.
        field(tab, "displayItemsGenerator", CreativeModeTab.DisplayItemsGenerator.class)
                .m_257865_(new CreativeModeTab.ItemDisplayParameters(false), item -> shown.add(item.m_5456_()));
        // The pattern match yields the icon stack's item, or null when the supplier gives
        // something other than an ItemStack, so a wrong icon fails the assertion instead of
        // throwing.
        assertEquals(ModItems.DETERMINATION_EXTRACTOR.get(), field(tab, "iconGenerator", Supplier.class).get() instanceof ItemStack s ? s.m_41720_() : null);
        assertEquals(84, shown.size());
        // Counting distinct items as well as all items proves that no item is listed twice.
        assertEquals(84, shown.stream().distinct().count());
        for (Item prop : List.of(ModItems.PAPYRUS_BLUE_BONE.get(), ModItems.MAIDANGDANG.get(), ModItems.PINK_BOMB.get()))
            assertFalse(shown.contains(prop));
        // With 84 entries the last seven sit at indices 77 to 83 (84 - 7 = 77), so soul i in
        // SoulQuality declaration order must be at 77 + i.
        for (int i = 0; i < 7; i++) assertEquals(SoulQuality.values()[i].getItem(), shown.get(77 + i));
    }

    /**
     * Looks only at fields declared on the owner's exact runtime class, since getDeclaredField
     * does not search superclasses; an inherited field gives NoSuchFieldException. The cast is
     * unchecked, so a wrong type argument surfaces as a ClassCastException where the caller uses
     * the value, not here.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name, Class<T> type) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        // Needed because the tab's fields are private; without it get throws
        // IllegalAccessException.
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    @Test
    void s4_s5_s8_s9_s10_registriesHoldTheirEntries() {
        // S4/S5/S8/S9/S10: 4 blocks, 22 entity types, 27 effects, 32 sounds, 1 particle type.
        Game.start();
        // Exact counts of registered entries, so adding or removing any registration means
        // changing the matching number here.
        assertEquals(4, cn.lanvovik.determination_extractor_mod_1789827457.block.ModBlocks.BLOCKS.getEntries().size());
        assertEquals(22, ModEntities.ENTITY_TYPES.getEntries().size());
        assertEquals(27, ModEffects.MOB_EFFECTS.getEntries().size());
        assertEquals(32, cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds.SOUND_EVENTS.getEntries().size());
        assertEquals(1, cn.lanvovik.determination_extractor_mod_1789827457.particle.ModParticles.PARTICLE_TYPES.getEntries().size());
    }

    @Test
    void s6_everyLivingTypeGetsItsAttributes() {
        // S6: the 13 living types are created with their attribute sets (e.g. Sans: 1 max HP, speed 0.32).
        Game.start();
        var level = Host.server().m_129783_();
        List<EntityType<? extends LivingEntity>> types = List.of(ModEntities.SANS.get(), ModEntities.FRISK.get(),
                ModEntities.CHARA.get(), ModEntities.PINK.get(), ModEntities.PINK_SOUL.get(), ModEntities.TORIEL.get(),
                ModEntities.ASGORE.get(), ModEntities.PAPYRUS.get(), ModEntities.MAIBAODANG.get(),
                ModEntities.BLUE_PICKUP.get(), ModEntities.SP_ULB_DECOY.get(), ModEntities.GUARDIAN_BLASTER.get(),
                ModEntities.TIME_PARADOX_CLONE.get());
        // The type name is the failure message, so a failing assertion names the entity type that
        // lacks its attribute.
        for (EntityType<? extends LivingEntity> type : types) {
            LivingEntity e = type.m_20615_(level);
            assertNotNull(e.m_21051_(Attributes.f_22276_), type.toString());
            assertTrue(e.m_21233_() > 0, type.toString());
        }
        LivingEntity sans = ModEntities.SANS.get().m_20615_(level);
        // Exact base values are checked only for Sans; every other type need only have a
        // max-health attribute and a positive value.
        assertEquals(1.0, sans.m_21051_(Attributes.f_22276_).m_22115_(), 1e-9);
        assertEquals(0.32, sans.m_21051_(Attributes.f_22279_).m_22115_(), 1e-9);
    }

    @Test
    void s7_friskSpawnRuleReplacesWithA1PercentRoll() {
        // S7: Frisk spawns ON_GROUND by MOTION_BLOCKING_NO_LEAVES, replacing any rule, where vanilla allows and a 1% roll passes.
        Game.start();
        // The event adds its rules to this map, so after posting it holds every rule the mod
        // registered; a size of 1 proves Frisk's rule is the only one.
        Map<EntityType<?>, SpawnPlacementRegisterEvent.Placement> rules = new HashMap<>();
        // Posting on the mod event bus runs the mod's listener the same way the loader does at
        // start-up.
        FMLJavaModLoadingContext.get().getModEventBus().post(new SpawnPlacementRegisterEvent(rules));
        SpawnPlacementRegisterEvent.Placement frisk = rules.get(ModEntities.FRISK.get());
        assertEquals(SpawnPlacements.Type.ON_GROUND, frisk.placementType());
        assertEquals(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, frisk.heightmap());
        assertEquals(SpawnPlacementRegisterEvent.Operation.REPLACE, frisk.operation());
        assertEquals(1, rules.size());
        @SuppressWarnings("unchecked")
        var rule = (SpawnPlacements.SpawnPredicate<FriskEntity>) frisk.predicate();
        // A fixed seed makes the pass count the same on every run.
        var random = net.minecraft.util.RandomSource.m_216335_(42);
        int passed = 0;
        // The position is fixed, so all 20000 trials test the same spot; it must be one where the
        // vanilla rules allow a spawn, or passed stays 0.
        for (int i = 0; i < 20000; i++)
            if (rule.test(ModEntities.FRISK.get(), Host.server().m_129783_(), MobSpawnType.NATURAL, new BlockPos(4000, 64, 100), random)) passed++;
        // At 1% the expected count is 200, with a standard deviation of about 14 (sqrt(20000 x
        // 0.01 x 0.99)), so the 100..300 window tolerates chance yet rejects a rule at 2% (about
        // 400) or 0.25% (about 50).
        assertTrue(passed > 100 && passed < 300, "about 1% of the vanilla-allowed spots: " + passed);
    }

    @Test
    void s11_configFileValuesReachTheJobsAndBadOnesFallBack(@TempDir Path dir) throws Exception {
        // S11: values read from ns-common.toml drive the jobs (desperate.durationSeconds 10 -> a 200-t /dexform run);
        // an out-of-range value falls back to its default; percent getters give fractions.
        ServerPlayer player = Game.join();
        player.m_6034_(4000.5, 64, 100.5);
        // Three values: a duration the job must pick up, a fengyunTicks of 5 that lies below its
        // allowed minimum, and a percent that the getter must turn into a fraction.
        Files.writeString(dir.resolve(NS + "-common.toml"),
                "[desperate]\ndurationSeconds = 10.0\n[effects]\nfengyunTicks = 5.0\n[sans]\nfriendFormPercent = 30.0\n");
        try {
            // Loads the common spec from the temporary directory, so ModConfig's getters now
            // return the values written above.
            new net.minecraftforge.fml.config.ModConfig(net.minecraftforge.fml.config.ModConfig.Type.COMMON, ModConfig.SPEC, NS).load(dir);
            // The command returns 1 on success; the player is named by its profile name.
            assertEquals(1, Host.command(Host.console(), "dexform desperate " + player.m_36316_().getName()));
            // 10 seconds x 20 ticks per second = 200 ticks of DESPERATE_RUN.
            assertEquals(200, player.m_21124_(ModEffects.DESPERATE_RUN.get()).m_19557_());
            assertEquals(4528, ModConfig.fengyunTicks(), "5 is below the minimum 20: default");
            assertEquals(0.3, ModConfig.sansFriendFormChance(), 1e-9);
            // An unknown key returns the default passed in.
            assertEquals(7.5, ModConfig.get(7.5, "no.such"), 1e-9);
            // The rejected 5.0 is written back to the file as the default 4528.
            assertTrue(Files.readString(dir.resolve(NS + "-common.toml")).contains("fengyunTicks = 4528"));
        } finally {
            // Reloads the game's own config directory, so the 10-second duration does not leak
            // into other tests.
            new net.minecraftforge.fml.config.ModConfig(net.minecraftforge.fml.config.ModConfig.Type.COMMON, ModConfig.SPEC, NS)
                    .load(Game.DIR.resolve("config"));
        }
        // 1140 ticks is 57 seconds at the 20-ticks-per-second rate seen above, showing that the
        // reload took effect.
        assertEquals(1140, ModConfig.desperateDurationTicks());
    }

    @Test
    void x1_dataRunWritesTheTenRecipes(@TempDir Path out) throws Exception {
        // X1: GatherDataEvent on the mod bus adds the recipe provider; running it writes 10 recipes and their advancements.
        Game.start();
        DataGenerator generator = new DataGenerator(out);
        // The true flag asks for server data; the second run below passes false and must write
        // nothing under data.
        FMLJavaModLoadingContext.get().getModEventBus().post(new GatherDataEvent(generator, true));
        generator.m_123917_();
        // The ten files are named after their recipe ids with .json appended.
        Path recipes = out.resolve("data/" + NS + "/recipes");
        List<String> names = new ArrayList<>();
        try (var files = Files.list(recipes)) { files.forEach(p -> names.add(p.getFileName().toString())); }
        assertEquals(10, names.size(), names.toString());
        for (String n : List.of("determination_extractor", "oxygen_cylinder_wholesaler", "maid_judgment_eye", "god_heart",
                "blue_pickup", "qingdao_beer", "dom", "durian_blessing", "lovania", "imperial_trident"))
            assertTrue(names.contains(n + ".json"), n);
        String godHeart = Files.readString(recipes.resolve("god_heart.json"));
        // The god_heart recipe must mention all seven soul items as namespace:itemId.
        for (SoulQuality q : SoulQuality.values()) assertTrue(godHeart.contains(NS + ":" + q.itemId()), q.id());
        assertTrue(Files.exists(out.resolve("data/" + NS + "/advancements/recipes")));
        // A separate output folder keeps the first run's files from hiding whatever the
        // client-only run writes.
        DataGenerator clientOnly = new DataGenerator(out.resolve("client"));
        FMLJavaModLoadingContext.get().getModEventBus().post(new GatherDataEvent(clientOnly, false));
        clientOnly.m_123917_();
        assertFalse(Files.exists(out.resolve("client/data")), "no server data on a client-only run");
    }

    @Test
    void x3_curiosCompatFindsAndClearsCurios() {
        // X3: the reflective Curios bridge sees an equipped curio, finds its stack, and clears one item or all.
        ServerPlayer player = Game.join();
        player.m_6034_(4040.5, 64, 100.5);
        // Forge's LazyOptional.resolve gives an Optional; get throws NoSuchElementException if the
        // player has no Curios inventory.
        var inv = top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(player).resolve().get();
        ItemStack eye = new ItemStack(ModItems.JUDGMENT_EYE.get());
        inv.setEquippedCurio("head", 0, eye);
        // A second curio in another slot lets the test check that clearItem removes only the
        // matching item.
        inv.setEquippedCurio("charm", 0, new ItemStack(ModItems.STOMACH_ACHE.get()));
        assertTrue(CuriosCompat.isEquipped(player, ModItems.JUDGMENT_EYE.get()));
        assertFalse(CuriosCompat.isEquipped(player, ModItems.LOVANIA.get()));
        // Compared with ==, so findEquipped must return the very stack that was equipped, not a
        // copy.
        assertTrue(CuriosCompat.findEquipped(player, ModItems.JUDGMENT_EYE.get()) == eye);
        CuriosCompat.clearItem(player, ModItems.JUDGMENT_EYE.get());
        assertFalse(CuriosCompat.isEquipped(player, ModItems.JUDGMENT_EYE.get()));
        assertTrue(CuriosCompat.isEquipped(player, ModItems.STOMACH_ACHE.get()));
        CuriosCompat.clearAll(player);
        assertFalse(CuriosCompat.isEquipped(player, ModItems.STOMACH_ACHE.get()));
    }

    @Test
    void x4_mixinKeepsThePermanentGodOnline() throws Exception {
        // X4: the disconnect HEAD injection cancels a kick of the permanent god (god_kick_blocked) while the server
        // runs; other players and a stopping server go through.
        Game.restart(); // no god yet; the god made here goes with the next restart
        try {
            ServerPlayer god = Game.join();
            god.m_6034_(4080.5, 64, 100.5);
            Game.becomeGod(god);
            // A cancelled callback means the disconnect does not go ahead.
            assertTrue(disconnect(god).isCancelled());
            // The message text is compared with the raw translation key.
            assertTrue(god.messages.stream().anyMatch(m -> m.text().getString().equals("message." + NS + ".god_kick_blocked")));
            // A freshly joined player is not the god, so the kick proceeds.
            assertFalse(disconnect(Game.join()).isCancelled());
            Host.server().setRunning(false);
            assertFalse(disconnect(god).isCancelled(), "shutdown proceeds");
        } finally {
            // Runs before the restart, so the restarted game starts with a running server.
            Host.server().setRunning(true);
            Game.restart();
        }
    }

    /** The mixin's injected HEAD of ServerGamePacketListenerImpl.disconnect, on a listener for the player. */
    private static CallbackInfo disconnect(ServerPlayer player) throws Exception {
        // An empty anonymous subclass lets the test create a listener without a network
        // connection.
        ServerGamePacketListenerImplMixin listener = new ServerGamePacketListenerImplMixin() {};
        // The injected method is given its player through this field.
        listener.f_9743_ = player;
        // Looked up by name and parameter types, so renaming the handler or changing its signature
        // makes this fail with NoSuchMethodException.
        Method inject = ServerGamePacketListenerImplMixin.class.getDeclaredMethod("dex$keepPermanentGodOnline", Component.class, CallbackInfo.class);
        inject.setAccessible(true);
        // Created cancellable, because Mixin's cancel() throws a CancellationException on a
        // callback that is not.
        CallbackInfo ci = new CallbackInfo("m_9942_", true);
        inject.invoke(listener, Component.m_237113_("kicked"), ci);
        return ci;
    }
}
