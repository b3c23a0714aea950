/*
 * Registers one creative mode tab for the mod through a Forge DeferredRegister and fills it with
 * the mod's items. The tab's title key, icon and contents are each given through the builder, with
 * the icon and contents as lambdas, so ModItems is read only when the game asks for them, not when
 * this class loads. The register method must be handed an event bus so the deferred register
 * actually creates the tab. The contents callback then lists a fixed run of items first and the
 * entries of the soul map last.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModCreativeTabs {
    /**
     * Entries registered through this get ids in the "determination_extractor_mod_1789827457"
     * namespace, so the tab below becomes determination_extractor_mod_1789827457:durian_ut_god;
     * the translation key used for its title repeats the same string and must be kept in step by
     * hand if either changes.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "determination_extractor_mod_1789827457");

    /**
     * The holder stays empty until the registry event fires, and calling get() on a Forge
     * RegistryObject before then throws. The builder chain passes a Component made from the
     * itemGroup key, then a supplier that builds a new one-item stack of the extractor each time
     * it is called, then the contents callback, and finally builds the tab.
     */
    public static final RegistryObject<CreativeModeTab> DURIAN_UT_GOD = TABS.register("durian_ut_god",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.determination_extractor_mod_1789827457.durian_ut_god"))
                    .m_257737_(() -> new ItemStack(ModItems.DETERMINATION_EXTRACTOR.get()))
                    .m_257501_((parameters, output) -> {
                        // Entries show up in the order they are accepted, so moving a line here
                        // moves that item in the tab. Each get() resolves the item's registry
                        // object at the moment the tab is filled, so any item listed here must
                        // already be registered by then or the call throws.
                        output.m_246326_(ModItems.DETERMINATION_EXTRACTOR.get());
                        output.m_246326_(ModItems.HARDSTONE.get());
                        output.m_246326_(ModItems.DANMU_JIJI.get());
                        output.m_246326_(ModItems.TIME_OF_JUDGMENT.get());
                        output.m_246326_(ModItems.OXYGEN_CYLINDER_WHOLESALER.get());
                        output.m_246326_(ModItems.JUDGMENT_EYE.get());
                        output.m_246326_(ModItems.TRUE_BLADE.get());
                        output.m_246326_(ModItems.HEART_PENDANT.get());
                        output.m_246326_(ModItems.KARMA_REBOUND.get());
                        output.m_246326_(ModItems.STRONGER_THAN_YOU.get());
                        output.m_246326_(ModItems.HEAD_TO_HEAD.get());
                        output.m_246326_(ModItems.OVER.get());
                        output.m_246326_(ModItems.DONT_UNDERESTIMATE_ME.get());
                        output.m_246326_(ModItems.TRAGEDY_REPEATS.get());
                        output.m_246326_(ModItems.DUAL_BLADE.get());
                        output.m_246326_(ModItems.BRANCH.get());
                        output.m_246326_(ModItems.CINNAMON_PIE.get());
                        output.m_246326_(ModItems.STOMACH_ACHE.get());
                        output.m_246326_(ModItems.MORE_DEER_MORE_CRAZY.get());
                        output.m_246326_(ModItems.OVERLORD_CLAUSE.get());
                        output.m_246326_(ModItems.CHAOS_GRASS_GOD.get());
                        output.m_246326_(ModItems.TRIPLE_TRIAL.get());
                        output.m_246326_(ModItems.TOE.get());
                        output.m_246326_(ModItems.MYSTERIOUS_ENDURING_KING.get());
                        output.m_246326_(ModItems.M87.get());
                        output.m_246326_(ModItems.NEED_HELP.get());
                        output.m_246326_(ModItems.AGEM.get());
                        output.m_246326_(ModItems.GUIZHOU_FISH_KING.get());
                        output.m_246326_(ModItems.UJKTT_MOST_PATIENT.get());
                        output.m_246326_(ModItems.SUPER_VOID.get());
                        output.m_246326_(ModItems.BONE.get());
                        output.m_246326_(ModItems.GRAVITY_CONTROL.get());
                        output.m_246326_(ModItems.GASTER_BLASTER.get());
                        output.m_246326_(ModItems.TAKE_HEART.get());
                        output.m_246326_(ModItems.TIME_PARADOX.get());
                        output.m_246326_(ModItems.ARTIFACT.get());
                        output.m_246326_(ModItems.PORTABLE_SAVEPOINT.get());
                        output.m_246326_(ModItems.GENOCIDE_WILL.get());
                        output.m_246326_(ModItems.GG_FELL.get());
                        output.m_246326_(ModItems.NO_MORE_LAZINESS.get());
                        output.m_246326_(ModItems.FINAL_MESSAGE.get());
                        output.m_246326_(ModItems.MAID_JUDGMENT_EYE.get());
                        output.m_246326_(ModItems.KIRISAKI_KNIFE.get());
                        output.m_246326_(ModItems.CHAI_CHAI_ARM.get());
                        output.m_246326_(ModItems.CHAI_CHAI_HALF.get());
                        output.m_246326_(ModItems.JARONA.get());
                        output.m_246326_(ModItems.MCD_ORDER.get());
                        output.m_246326_(ModItems.CAT_STAFF.get());
                        output.m_246326_(ModItems.TV_TIME.get());
                        output.m_246326_(ModItems.ETERNAL_PREY.get());
                        output.m_246326_(ModItems.LEND_ME_YOUR_POWER.get());
                        output.m_246326_(ModItems.SAVE.get());
                        output.m_246326_(ModItems.BLUE_PICKUP.get());
                        output.m_246326_(ModItems.QINGDAO_BEER.get());
                        output.m_246326_(ModItems.TAIN.get());
                        output.m_246326_(ModItems.TUKB.get());
                        output.m_246326_(ModItems.DOM.get());
                        output.m_246326_(ModItems.COMMITMENT_FISH.get());
                        output.m_246326_(ModItems.DURIAN_BLESSING.get());
                        output.m_246326_(ModItems.DIRTY_BLOOD.get());
                        output.m_246326_(ModItems.MERCY_HEART.get());
                        output.m_246326_(ModItems.FRIEND_INSIDE.get());
                        output.m_246326_(ModItems.DESPAIR_SYNDROME.get());
                        output.m_246326_(ModItems.SP_ULB.get());
                        output.m_246326_(ModItems.LOVANIA.get());
                        output.m_246326_(ModItems.IMPERIAL_TRIDENT.get());
                        // The spawn eggs are listed together so they sit as one group in the tab,
                        // between the imperial trident and the savepoint.
                        output.m_246326_(ModItems.SANS_SPAWN_EGG.get());
                        output.m_246326_(ModItems.FRISK_SPAWN_EGG.get());
                        output.m_246326_(ModItems.CHARA_SPAWN_EGG.get());
                        output.m_246326_(ModItems.PINK_SPAWN_EGG.get());
                        output.m_246326_(ModItems.TORIEL_SPAWN_EGG.get());
                        output.m_246326_(ModItems.ASGORE_SPAWN_EGG.get());
                        output.m_246326_(ModItems.PAPYRUS_SPAWN_EGG.get());
                        output.m_246326_(ModItems.SAVEPOINT.get());
                        output.m_246326_(ModItems.GOD_HEART.get());
                        output.m_246326_(ModItems.MONSTER_SOUL.get());
                        output.m_246326_(ModItems.HUMAN_SOUL.get());
                        // Soul items come after all fixed entries. Their order among themselves
                        // follows the iteration order of the SOUL_ITEMS values view, and an empty
                        // map adds nothing.
                        for (RegistryObject<Item> soul : ModItems.SOUL_ITEMS.values()) {
                            output.m_246326_(soul.get());
                        }
                    })
                    .m_257652_());

    /**
     * Attaches the deferred register to the given bus so the tab is created when that bus fires
     * the registry event. Without this call the tab is never created and DURIAN_UT_GOD cannot be
     * resolved. Calling it a second time on the same register is not expected by this code.
     */
    public static void register(IEventBus eventBus) {
        TABS.register(eventBus);
    }
}
