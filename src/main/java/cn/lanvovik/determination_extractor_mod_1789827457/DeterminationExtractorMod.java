/*
 * Registers the mod's content and hooks with Forge, all from the constructor. The constructor
 * hands the mod event bus to each content holder's register method. It then adds two lifecycle
 * listeners and registers the common config. Later, commonSetup queues the network channel's
 * registration, and gatherData adds the recipe provider when data generation includes server data.
 */
package cn.lanvovik.determination_extractor_mod_1789827457;

import cn.lanvovik.determination_extractor_mod_1789827457.block.ModBlocks;
import cn.lanvovik.determination_extractor_mod_1789827457.config.ModConfig;
import cn.lanvovik.determination_extractor_mod_1789827457.datagen.ModRecipeProvider;
import cn.lanvovik.determination_extractor_mod_1789827457.effect.ModEffects;
import cn.lanvovik.determination_extractor_mod_1789827457.entity.ModEntities;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModCreativeTabs;
import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.network.ModNetwork;
import cn.lanvovik.determination_extractor_mod_1789827457.particle.ModParticles;
import cn.lanvovik.determination_extractor_mod_1789827457.sound.ModSounds;

import net.minecraft.data.DataGenerator;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * The mod's entry point: joins the registries, the network channel, the config and the recipe
 * generator to the host. The {@code @Mod.EventBusSubscriber} classes subscribe themselves.
 */
@Mod(DeterminationExtractorMod.MOD_ID)
public class DeterminationExtractorMod {

    /**
     * The same literal string prefixes the translation keys used in the item tooltips.
     */
    public static final String MOD_ID = "determination_extractor_mod_1789827457";

    public DeterminationExtractorMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ModItems.register(bus);
        ModBlocks.register(bus);
        ModEntities.register(bus);
        ModEffects.register(bus);
        ModSounds.register(bus);
        ModParticles.register(bus);
        ModCreativeTabs.register(bus);
        // Both listeners are method references on this instance, so they fire on the mod bus and
        // not the Forge game bus.
        bus.addListener(this::commonSetup);
        bus.addListener(this::gatherData);
        // The config class is fully qualified because the imported ModConfig is the mod's own
        // class; SPEC comes from there.
        ModLoadingContext.get().registerConfig(net.minecraftforge.fml.config.ModConfig.Type.COMMON, ModConfig.SPEC);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork delays ModNetwork.register until after the parallel setup phase and runs it
        // on the main thread.
        event.enqueueWork(ModNetwork::register);
    }

    private void gatherData(GatherDataEvent event) {
        DataGenerator generator = event.getGenerator();
        // includeServer() is true only when server data is being generated, and recipes belong to
        // that data.
        generator.addProvider(event.includeServer(), new ModRecipeProvider(generator.getPackOutput()));
    }
}
