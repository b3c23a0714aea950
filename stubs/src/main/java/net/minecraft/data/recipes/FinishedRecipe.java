// Stand-in for Minecraft's net.minecraft.data.recipes.FinishedRecipe.
package net.minecraft.data.recipes;

import net.minecraft.resources.ResourceLocation;

public interface FinishedRecipe {
    /** getId */
    ResourceLocation m_6445_();

    /** getAdvancementId */
    ResourceLocation m_6448_();

    /** The recipe file's JSON. */
    String recipeJson();

    /** The unlocking advancement's JSON. */
    String advancementJson();
}
