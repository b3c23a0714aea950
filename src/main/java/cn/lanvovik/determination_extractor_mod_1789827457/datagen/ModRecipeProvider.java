/*
 * Builds the mod's crafting recipes for data generation: the recipe hook creates each recipe with
 * a shaped or shapeless builder, fills in a 3×3 pattern with character keys or a plain ingredient
 * list, attaches an unlock criterion, and passes the finished result to the writer consumer. In
 * shaped recipes every non-space pattern character needs a matching key, while a space leaves that
 * slot empty. The god heart recipe takes its ingredients from the soul quality enumeration, and
 * the durian blessing accepts any item in the mod's souls item tag, so both follow changes made
 * outside this class.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.datagen;

import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;
import cn.lanvovik.determination_extractor_mod_1789827457.util.SoulQuality;

import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Blocks;

/**
 * 模组合成配方数据生成
 */
public class ModRecipeProvider extends RecipeProvider {
    /**
     * Hands the pack output to the base provider, which uses it as the root under which the
     * generated recipe files are written.
     */
    public ModRecipeProvider(PackOutput output) {
        super(output);
    }

    /**
     * 注册所有配方
     */
    @Override
    protected void m_245200_(Consumer<FinishedRecipe> writer) {

        // 决心提取器配方：中心钻石
        ShapedRecipeBuilder.m_245327_(RecipeCategory.TOOLS, ModItems.DETERMINATION_EXTRACTOR.get())
                .m_126130_("GRG")
                .m_126130_("RDR")
                .m_126130_("GRG")
                .m_126127_('G', Items.f_42417_)
                .m_126127_('R', Blocks.f_50330_)
                .m_126127_('D', Items.f_42415_) // DIAMOND
                .m_126132_("has_diamond", m_125977_(Items.f_42415_))
                .m_176498_(writer);

        // 氧气瓶批发商配方：中心骨头
        ShapedRecipeBuilder.m_245327_(RecipeCategory.TOOLS, ModItems.OXYGEN_CYLINDER_WHOLESALER.get())
                .m_126130_("GGG")
                .m_126130_("GBG")
                .m_126130_("GGG")
                .m_126127_('G', Blocks.f_50058_)
                .m_126127_('B', Items.f_42500_) // BONE
                .m_126132_("has_bone", m_125977_(Items.f_42500_))
                .m_176498_(writer);

        // 女仆审判之眼配方：审判之眼居中，周围一圈标签物品
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModItems.MAID_JUDGMENT_EYE.get())
                .m_126130_("WWW")
                .m_126130_("WEW")
                .m_126130_("WWW")
                .m_206416_('W', ItemTags.f_13167_)
                .m_126127_('E', ModItems.JUDGMENT_EYE.get())
                .m_126132_("has_judgment_eye", m_125977_(ModItems.JUDGMENT_EYE.get()))
                .m_176498_(writer);

        // 神之心脏：每种灵魂各一个，无序
        ShapelessRecipeBuilder godHeart = ShapelessRecipeBuilder.m_245498_(RecipeCategory.MISC, ModItems.GOD_HEART.get());
        // Adds one ingredient per quality, in enum declaration order; the order does not matter to
        // a shapeless match. A crafting grid has nine slots, so the recipe can only be filled
        // while there are at most nine qualities.
        for (SoulQuality quality : SoulQuality.values()) {
            // Every value of the enumeration is looked up here, so a registered soul item is
            // needed for each quality.
            godHeart.m_126209_(ModItems.SOUL_ITEMS.get(quality).get());
        }
        // The recipe unlocks when the player holds the determination soul alone, not any soul.
        godHeart.m_126132_("has_soul", m_125977_(ModItems.SOUL_ITEMS.get(SoulQuality.DETERMINATION).get()))
                .m_176498_(writer);

        // 蓝色皮卡
        ShapedRecipeBuilder.m_245327_(RecipeCategory.TRANSPORTATION, ModItems.BLUE_PICKUP.get())
                .m_126130_("III")
                .m_126130_("INI")
                .m_126130_("III")
                .m_126127_('I', Items.f_41913_)
                .m_126127_('N', Items.f_42791_)
                .m_126132_("has_netherite", m_125977_(Items.f_42791_))
                .m_176498_(writer);

        // 青岛啤酒：8个小麦+1瓶水
        ItemStack water = PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43599_);
        // Eight copies of the grain plus one water bottle take up all nine grid slots. The bottle
        // ingredient is built from a stack that carries the water potion set just above.
        ShapelessRecipeBuilder.m_245498_(RecipeCategory.FOOD, ModItems.QINGDAO_BEER.get())
                .m_126211_(Items.f_42405_, 8) // 8小麦
                .m_126184_(Ingredient.m_43927_(new ItemStack[]{water}))
                .m_126132_("has_wheat", m_125977_(Items.f_42405_))
                .m_176498_(writer);

        // DOM：3个肚子疼
        ShapelessRecipeBuilder.m_245498_(RecipeCategory.MISC, ModItems.DOM.get())
                .m_126211_(ModItems.STOMACH_ACHE.get(), 3)
                .m_126132_("has_stomach_ache", m_125977_(ModItems.STOMACH_ACHE.get()))
                .m_176498_(writer);

        // 榴莲的祝福：中心任意灵魂，周围8个
        TagKey<Item> soulsTag = TagKey.m_203882_(Registries.f_256913_,
                new ResourceLocation("determination_extractor_mod_1789827457", "souls"));
        // The centre 'S' accepts any item in the mod's souls tag, and the recipe unlocks once the
        // player holds any item from that tag; eight 'N' items surround it.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModItems.DURIAN_BLESSING.get())
                .m_126130_("NNN")
                .m_126130_("NSN")
                .m_126130_("NNN")
                .m_126127_('N', Items.f_42791_)
                .m_206416_('S', soulsTag) // souls
                .m_126132_("has_soul", m_206406_(soulsTag))
                .m_176498_(writer);

        // LOVANIA：两个需要帮助
        ShapelessRecipeBuilder.m_245498_(RecipeCategory.MISC, ModItems.LOVANIA.get())
                .m_126211_(ModItems.NEED_HELP.get(), 2)
                .m_126132_("has_need_help", m_125977_(ModItems.NEED_HELP.get()))
                .m_176498_(writer);

        // 帝皇三叉戟：斜向摆放
        ShapedRecipeBuilder.m_245327_(RecipeCategory.COMBAT, ModItems.IMPERIAL_TRIDENT.get())
                .m_126130_("  R")
                .m_126130_(" S ")
                .m_126130_("S  ")
                .m_126127_('R', Items.f_42153_)
                .m_126127_('S', Items.f_42418_)
                .m_126132_("has_netherite", m_125977_(Items.f_42418_))
                .m_176498_(writer);
    }
}
