// Stand-in for Minecraft's net.minecraft.data.recipes.ShapedRecipeBuilder.
package net.minecraft.data.recipes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public class ShapedRecipeBuilder {
    private final RecipeCategory category;
    private final ItemLike result;
    private final int count;
    private final List<String> rows = new ArrayList<>();
    private final Map<Character, Object> key = new LinkedHashMap<>();
    private final Map<String, CriterionTriggerInstance> criteria = new LinkedHashMap<>();

    private ShapedRecipeBuilder(RecipeCategory category, ItemLike result, int count) {
        this.category = category;
        this.result = result;
        this.count = count;
    }

    /** shaped(category, result) */
    public static ShapedRecipeBuilder m_245327_(RecipeCategory category, ItemLike result) {
        return new ShapedRecipeBuilder(category, result, 1);
    }

    /** pattern: one row */
    public ShapedRecipeBuilder m_126130_(String row) {
        if (!rows.isEmpty() && row.length() != rows.get(0).length()) throw new IllegalArgumentException("Pattern must be the same width on every line!");
        rows.add(row);
        return this;
    }

    /** define(symbol, item) */
    public ShapedRecipeBuilder m_126127_(Character symbol, ItemLike item) { return define(symbol, item); }

    /** define(symbol, tag) */
    public ShapedRecipeBuilder m_206416_(Character symbol, TagKey<Item> tag) { return define(symbol, tag); }

    private ShapedRecipeBuilder define(Character symbol, Object ingredient) {
        if (key.containsKey(symbol)) throw new IllegalArgumentException("Symbol '" + symbol + "' is already defined!");
        if (symbol == ' ') throw new IllegalArgumentException("Symbol ' ' (whitespace) is reserved and cannot be defined");
        key.put(symbol, ingredient);
        return this;
    }

    /** unlockedBy */
    public ShapedRecipeBuilder m_126132_(String name, CriterionTriggerInstance criterion) {
        criteria.put(name, criterion);
        return this;
    }

    /** save(writer): the recipe under the result's id */
    public void m_176498_(Consumer<FinishedRecipe> writer) {
        ResourceLocation id = RecipeProvider.key(result);
        if (rows.isEmpty()) throw new IllegalStateException("No pattern is defined for shaped recipe " + id + "!");
        Set<Character> unused = new HashSet<>(key.keySet());
        for (String row : rows)
            for (char c : row.toCharArray()) {
                if (c != ' ' && !key.containsKey(c)) throw new IllegalStateException("Pattern in recipe " + id + " uses undefined symbol '" + c + "'");
                unused.remove(c);
            }
        if (!unused.isEmpty()) throw new IllegalStateException("Ingredients are defined but not used in pattern for recipe " + id);
        // A pattern of one row with one symbol passes here. Minecraft's builder rejects it, saying
        // a single item should be a shapeless recipe instead.
        if (criteria.isEmpty()) throw new IllegalStateException("No way of obtaining recipe " + id);

        StringBuilder json = new StringBuilder("{\"type\":\"minecraft:crafting_shaped\",\"category\":\"")
            .append(category.bookCategory()).append("\",\"key\":{");
        int i = 0;
        for (Map.Entry<Character, Object> e : key.entrySet())
            json.append(i++ > 0 ? "," : "").append(RecipeProvider.quote(String.valueOf(e.getKey()))).append(':')
                .append(RecipeProvider.ingredientJson(e.getValue()));
        json.append("},\"pattern\":[");
        for (int r = 0; r < rows.size(); r++) json.append(r > 0 ? "," : "").append(RecipeProvider.quote(rows.get(r)));
        json.append("],\"result\":").append(RecipeProvider.resultJson(result, count)).append(",\"show_notification\":true}");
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
