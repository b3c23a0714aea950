/*
 * Registers a JEI information page for each custom item. Each page is tied to a translation key
 * made of jei.determination_extractor_mod_1789827457. followed by a per-item suffix. JEI finds the
 * class through @JeiPlugin, identifies it by UID and calls registerRecipes. That method calls
 * info() once for each hand-listed item, then once for each SoulQuality constant, using that
 * quality's representative item and its itemId() as the suffix. The suffixes are plain strings, so
 * each one must match an entry in the language files, or the page shows the raw key instead of
 * text.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.client;

import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQuality;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * JEI 物品信息条目：对全部自定义物品添加 {@code jei.<modid>.<键>} 描述。
 * 灵魂品质以 {@link SoulQuality#getItem()} 作代表物品。
 */
@JeiPlugin
public class JeiIntegration implements IModPlugin {
    /**
     * Fixed plugin identifier under the mod's namespace. JEI uses it to tell this plugin apart
     * from others, so it has to stay stable and unique.
     */
    private static final ResourceLocation UID =
            new ResourceLocation("determination_extractor_mod_1789827457", "jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Items are listed one by one. A new item needs its own line here and a matching
        // jei.<modid>.<key> translation, or it gets no info page at all.
        info(registration, ModItems.NEED_HELP.get(), "need_help");
        info(registration, ModItems.AGEM.get(), "agem");
        info(registration, ModItems.GUIZHOU_FISH_KING.get(), "guizhou_fish_king");
        info(registration, ModItems.UJKTT_MOST_PATIENT.get(), "ujktt_most_patient");
        info(registration, ModItems.MONSTER_SOUL.get(), "monster_soul");
        info(registration, ModItems.HUMAN_SOUL.get(), "human_soul");
        info(registration, ModItems.HARDSTONE.get(), "hardstone");
        info(registration, ModItems.DANMU_JIJI.get(), "danmu_jiji");
        info(registration, ModItems.TIME_OF_JUDGMENT.get(), "time_of_judgment");
        info(registration, ModItems.JUDGMENT_EYE.get(), "judgment_eye");
        info(registration, ModItems.TRUE_BLADE.get(), "true_blade");
        info(registration, ModItems.HEART_PENDANT.get(), "heart_pendant");
        info(registration, ModItems.KARMA_REBOUND.get(), "karma_rebound");
        info(registration, ModItems.STRONGER_THAN_YOU.get(), "stronger_than_you");
        info(registration, ModItems.HEAD_TO_HEAD.get(), "head_to_head");
        info(registration, ModItems.OVER.get(), "over");
        info(registration, ModItems.DONT_UNDERESTIMATE_ME.get(), "dont_underestimate_me");
        info(registration, ModItems.TRAGEDY_REPEATS.get(), "tragedy_repeats");
        info(registration, ModItems.DUAL_BLADE.get(), "dual_blade");
        info(registration, ModItems.STOMACH_ACHE.get(), "stomach_ache");
        info(registration, ModItems.OVERLORD_CLAUSE.get(), "overlord_clause");
        info(registration, ModItems.CHAOS_GRASS_GOD.get(), "chaos_grass_god");
        info(registration, ModItems.TOE.get(), "toe");
        info(registration, ModItems.TRIPLE_TRIAL.get(), "triple_trial");
        info(registration, ModItems.MYSTERIOUS_ENDURING_KING.get(), "mysterious_enduring_king");
        info(registration, ModItems.M87.get(), "m87");
        info(registration, ModItems.SUPER_VOID.get(), "super_void");
        info(registration, ModItems.BONE.get(), "bone");
        info(registration, ModItems.GRAVITY_CONTROL.get(), "gravity_control");
        info(registration, ModItems.GASTER_BLASTER.get(), "gaster_blaster");
        info(registration, ModItems.TAKE_HEART.get(), "take_heart");
        info(registration, ModItems.TIME_PARADOX.get(), "time_paradox");
        info(registration, ModItems.ARTIFACT.get(), "artifact");
        info(registration, ModItems.PORTABLE_SAVEPOINT.get(), "portable_savepoint");
        info(registration, ModItems.GENOCIDE_WILL.get(), "genocide_will");
        info(registration, ModItems.NO_MORE_LAZINESS.get(), "no_more_laziness");
        info(registration, ModItems.FINAL_MESSAGE.get(), "final_message");
        info(registration, ModItems.KIRISAKI_KNIFE.get(), "kirisaki_knife");
        info(registration, ModItems.GG_FELL.get(), "gg_fell");
        info(registration, ModItems.MCD_ORDER.get(), "mcd_order");
        info(registration, ModItems.CHAI_CHAI_HALF.get(), "chai_chai_half");
        info(registration, ModItems.MAID_JUDGMENT_EYE.get(), "maid_judgment_eye");
        info(registration, ModItems.PINK_SPAWN_EGG.get(), "pink_spawn_egg");
        info(registration, ModItems.DETERMINATION_EXTRACTOR.get(), "determination_extractor");
        info(registration, ModItems.OXYGEN_CYLINDER_WHOLESALER.get(), "oxygen_cylinder_wholesaler");
        info(registration, ModItems.GOD_HEART.get(), "god_heart");
        info(registration, ModItems.BRANCH.get(), "branch");
        info(registration, ModItems.CINNAMON_PIE.get(), "cinnamon_pie");
        info(registration, ModItems.MORE_DEER_MORE_CRAZY.get(), "more_deer_more_crazy");
        info(registration, ModItems.CHAI_CHAI_ARM.get(), "chai_chai_arm");
        info(registration, ModItems.JARONA.get(), "jarona");
        info(registration, ModItems.CAT_STAFF.get(), "cat_staff");
        info(registration, ModItems.TV_TIME.get(), "tv_time");
        info(registration, ModItems.ETERNAL_PREY.get(), "eternal_prey");
        info(registration, ModItems.LEND_ME_YOUR_POWER.get(), "lend_me_your_power");
        info(registration, ModItems.SAVE.get(), "save");
        info(registration, ModItems.BLUE_PICKUP.get(), "blue_pickup");
        info(registration, ModItems.QINGDAO_BEER.get(), "qingdao_beer");
        info(registration, ModItems.TAIN.get(), "tain");
        info(registration, ModItems.TUKB.get(), "tukb");
        info(registration, ModItems.COMMITMENT_FISH.get(), "commitment_fish");
        info(registration, ModItems.DURIAN_BLESSING.get(), "durian_blessing");
        info(registration, ModItems.DIRTY_BLOOD.get(), "dirty_blood");
        info(registration, ModItems.DOM.get(), "dom");
        info(registration, ModItems.MERCY_HEART.get(), "mercy_heart");
        info(registration, ModItems.FRIEND_INSIDE.get(), "friend_inside");
        info(registration, ModItems.DESPAIR_SYNDROME.get(), "despair_syndrome");
        info(registration, ModItems.SP_ULB.get(), "sp_ulb");
        info(registration, ModItems.LOVANIA.get(), "lovania");
        // Nothing ties the suffix to the item object passed with it, so a swapped pair would show
        // one item's text on another item's page.
        info(registration, ModItems.IMPERIAL_TRIDENT.get(), "imperial_trident");
        info(registration, ModItems.ASGORE_SPAWN_EGG.get(), "asgore_spawn_egg");
        info(registration, ModItems.TORIEL_SPAWN_EGG.get(), "toriel_spawn_egg");
        info(registration, ModItems.PAPYRUS_SPAWN_EGG.get(), "papyrus_spawn_egg");
        info(registration, ModItems.SANS_SPAWN_EGG.get(), "sans_spawn_egg");
        info(registration, ModItems.FRISK_SPAWN_EGG.get(), "frisk_spawn_egg");
        info(registration, ModItems.CHARA_SPAWN_EGG.get(), "chara_spawn_egg");
        info(registration, ModItems.SAVEPOINT.get(), "savepoint");
        // Iterating the enum gives every SoulQuality constant a page without editing this method,
        // as long as its itemId() has a translation. If two constants returned the same item,
        // info() would run twice for that item.
        for (SoulQuality q : SoulQuality.values()) {
            info(registration, q.getItem(), q.itemId());
        }
    }

    /**
     * Wraps the item in a new one-item ItemStack and builds a text component from the full key.
     * For example, key "bone" becomes jei.determination_extractor_mod_1789827457.bone.
     */
    private static void info(IRecipeRegistration r, Item item, String key) {
        r.addIngredientInfo(new ItemStack(item), VanillaTypes.ITEM_STACK,
                Component.m_237115_("jei.determination_extractor_mod_1789827457." + key));
    }
}
