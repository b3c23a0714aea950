/*
 * Registers four decorative or edible blocks under the mod's namespace: the savepoint, the Toriel
 * pie, Papyrus's spaghetti and Papyrus's orb. Each entry's supplier builds its block only when
 * Forge fires block registration, not when this class loads. All four share the same chain of
 * property calls and let pistons destroy them. The savepoint and orb also give a constant light
 * level of 10 and 8. The register must be attached through register before any entry's get() is
 * used.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlocks {
    /**
     * The namespace string must match the mod id; an entry whose id repeats another's would clash
     * at registration.
     */
    public static final DeferredRegister<Block> BLOCKS =
        DeferredRegister.create(ForgeRegistries.BLOCKS, "determination_extractor_mod_1789827457");

    /**
     * SAVEPOINT -- decorative, light level 10.
     */
    public static final RegistryObject<Block> SAVEPOINT = BLOCKS.register("savepoint", () -> new Block(
        BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283808_)
            .m_60966_()
            .m_60910_()
            .m_60955_()
            .m_60953_(state -> 10)
            .m_60918_(SoundType.f_154654_)
            .m_278166_(PushReaction.DESTROY)
    ));

    /**
     * TORIEL_PIE -- the placed Mercy block. Right-click eats
     * (heal + full food); a HOSTILE entity walking into it gains mercy and consumes the pie.
     */
    public static final RegistryObject<Block> TORIEL_PIE = BLOCKS.register("toriel_pie", () -> new TorielPieBlock(
        BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283748_)
            .m_60966_()
            .m_60910_()
            .m_60955_()
            .m_60918_(SoundType.f_56758_)
            .m_278166_(PushReaction.DESTROY)
    ));

    /**
     * PAPYRUS_SPAGHETTI -- non-solid block.
     */
    public static final RegistryObject<Block> PAPYRUS_SPAGHETTI = BLOCKS.register("papyrus_spaghetti", () -> new PapyrusSpaghettiBlock(
        BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283832_)
            .m_60966_()
            .m_60910_()
            .m_60955_()
            .m_60918_(SoundType.f_56758_)
            .m_278166_(PushReaction.DESTROY)
    ));

    /**
     * PAPYRUS_ORB -- non-solid block, light level 8.
     */
    public static final RegistryObject<Block> PAPYRUS_ORB = BLOCKS.register("papyrus_orb", () -> new PapyrusOrbBlock(
        BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283869_)
            .m_60966_()
            .m_60910_()
            .m_60955_()
            .m_60953_(state -> 8)
            .m_60918_(SoundType.f_154654_)
            .m_278166_(PushReaction.DESTROY)
    ));

    /**
     * Call once on the mod event bus during mod construction. Without it, no block here is
     * registered and every RegistryObject stays unfilled.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
    }
}
