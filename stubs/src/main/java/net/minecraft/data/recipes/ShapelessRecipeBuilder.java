// Stand-in for Minecraft's net.minecraft.data.recipes.ShapelessRecipeBuilder.
package net.minecraft.data.recipes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public class ShapelessRecipeBuilder {
    private final RecipeCategory category;
    private final ItemLike result;
    private final int count;
    private final List<Object> ingredients = new ArrayList<>(); // ItemLike or Ingredient
    private final Map<String, CriterionTriggerInstance> criteria = new LinkedHashMap<>();

    private ShapelessRecipeBuilder(RecipeCategory category, ItemLike result, int count) {
        this.category = category;
        this.result = result;
        this.count = count;
    }

    /** shapeless(category, result) */
    public static ShapelessRecipeBuilder m_245498_(RecipeCategory category, ItemLike result) {
        return new ShapelessRecipeBuilder(category, result, 1);
    }

    /** requires(item) */
    public ShapelessRecipeBuilder m_126209_(ItemLike item) { return m_126211_(item, 1); }

    /** requires(item, count) */
    public ShapelessRecipeBuilder m_126211_(ItemLike item, int n) {
        for (int i = 0; i < n; i++) ingredients.add(item);
        return this;
    }

    /** requires(ingredient) */
    public ShapelessRecipeBuilder m_126184_(Ingredient ingredient) {
        ingredients.add(ingredient);
        return this;
    }

    /** unlockedBy */
    public ShapelessRecipeBuilder m_126132_(String name, CriterionTriggerInstance criterion) {
        criteria.put(name, criterion);
        return this;
    }

    /** save(writer): the recipe under the result's id */
    public void m_176498_(Consumer<FinishedRecipe> writer) {
        ResourceLocation id = RecipeProvider.key(result);
        if (criteria.isEmpty()) throw new IllegalStateException("No way of obtaining recipe " + id);
        // No "group" key is written, since this stub has no way to set a group; the game's builder
        // adds "group" to the recipe JSON when one was set.
        StringBuilder json = new StringBuilder("{\"type\":\"minecraft:crafting_shapeless\",\"category\":\"")
            .append(category.bookCategory()).append("\",\"ingredients\":[");
        for (int i = 0; i < ingredients.size(); i++)
            json.append(i > 0 ? "," : "").append(RecipeProvider.ingredientJson(ingredients.get(i)));
        json.append("],\"result\":").append(RecipeProvider.resultJson(result, count)).append('}');
        String recipeJson = json.toString();
        String advJson = RecipeProvider.advancementJson(id, criteria);
        ResourceLocation advId = new ResourceLocation(id.m_135827_(), "recipes/" + category.folder() + "/" + id.m_135815_());
        writer.accept(new FinishedRecipe() {
            @Override public ResourceLocation m_6445_() { return id; }
            @Override public ResourceLocation m_6448_() { return advId; }
            @Override public String recipeJson() { return recipeJson; }
            @Override public String advancementJson() { return advJson; }
        });
    }
}
