// Stand-in for Minecraft's net.minecraft.data.recipes.RecipeProvider.
package net.minecraft.data.recipes;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

/** Writes data/<ns>/recipes/<path>.json and data/<ns>/advancements/recipes/<folder>/<path>.json. */
public abstract class RecipeProvider implements DataProvider {
    private final Path dataFolder;

    public RecipeProvider(PackOutput output) { this.dataFolder = output.m_245114_().resolve("data"); }

    /** buildRecipes */
    protected abstract void m_245200_(Consumer<FinishedRecipe> writer);

    /**
     * Each recipe's files are written synchronously as the recipe is accepted, and an already
     * completed future is returned. Minecraft's provider gathers one save future per file and
     * returns them combined.
     */
    @Override public CompletableFuture<?> m_213708_(CachedOutput output) {
        Set<ResourceLocation> seen = new HashSet<>();
        m_245200_(r -> {
            if (!seen.add(r.m_6445_())) throw new IllegalStateException("Duplicate recipe " + r.m_6445_());
            write(output, dataFolder.resolve(r.m_6445_().m_135827_()).resolve("recipes")
                .resolve(r.m_6445_().m_135815_() + ".json"), r.recipeJson());
            ResourceLocation adv = r.m_6448_();
            // The advancement file is always written. Minecraft skips it when a recipe has no
            // advancement.
            write(output, dataFolder.resolve(adv.m_135827_()).resolve("advancements").resolve(adv.m_135815_() + ".json"),
                r.advancementJson());
        });
        return CompletableFuture.completedFuture(null);
    }

    private static void write(CachedOutput output, Path path, String json) {
        try {
            output.m_213871_(path, json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override public String m_6055_() { return "Recipes"; }

    /** has(item): an inventory criterion for that item */
    protected static InventoryChangeTrigger.TriggerInstance m_125977_(ItemLike item) {
        return new InventoryChangeTrigger.TriggerInstance("{\"items\":[" + quote(id(item)) + "]}");
    }

    /** has(tag): an inventory criterion for any item of that tag */
    protected static InventoryChangeTrigger.TriggerInstance m_206406_(TagKey<Item> tag) {
        return new InventoryChangeTrigger.TriggerInstance("{\"tag\":" + quote(tag.f_203868_().toString()) + "}");
    }

    // --- JSON helpers for the builders ---

    static String id(ItemLike like) {
        Item item = like.m_5456_();
        ResourceLocation key = item == null ? null : ForgeRegistries.ITEMS.getKey(item);
        return key != null ? key.toString() : String.valueOf(like);
    }

    static ResourceLocation key(ItemLike like) {
        Item item = like.m_5456_();
        ResourceLocation key = item == null ? null : ForgeRegistries.ITEMS.getKey(item);
        if (key == null) throw new IllegalStateException("Recipe result is not a registered item: " + like);
        return key;
    }

    /** An ingredient (ItemLike, item TagKey or Ingredient) as JSON. */
    static String ingredientJson(Object ing) {
        if (ing instanceof ItemLike like) return "{\"item\":" + quote(id(like)) + "}";
        if (ing instanceof TagKey<?> tag) return "{\"tag\":" + quote(tag.f_203868_().toString()) + "}";
        // An Ingredient is written as its resolved item stacks, so an ingredient built from a tag
        // comes out as item entries. Minecraft's Ingredient writes such a tag as {"tag": ...}.
        ItemStack[] stacks = ((Ingredient) ing).m_43908_();
        StringBuilder b = new StringBuilder(stacks.length == 1 ? "" : "[");
        for (int i = 0; i < stacks.length; i++)
            b.append(i > 0 ? "," : "").append("{\"item\":").append(quote(id(stacks[i].m_41720_()))).append('}');
        return stacks.length == 1 ? b.toString() : b.append(']').toString();
    }

    static String resultJson(ItemLike result, int count) {
        return "{" + (count > 1 ? "\"count\":" + count + "," : "") + "\"item\":" + quote(id(result)) + "}";
    }

    /** The unlock advancement: the criteria plus "has_the_recipe", any of them, rewarding the recipe. */
    static String advancementJson(ResourceLocation recipe, java.util.Map<String, net.minecraft.advancements.CriterionTriggerInstance> criteria) {
        StringBuilder c = new StringBuilder("{\"has_the_recipe\":{\"trigger\":\"minecraft:recipe_unlocked\",\"conditions\":{\"recipe\":")
            .append(quote(recipe.toString())).append("}}");
        StringBuilder req = new StringBuilder("[[");
        for (var e : criteria.entrySet()) {
            c.append(',').append(quote(e.getKey())).append(':').append(e.getValue().toJson());
            req.append(quote(e.getKey())).append(',');
        }
        req.append("\"has_the_recipe\"]]");
        return "{\"parent\":\"minecraft:recipes/root\",\"criteria\":" + c.append('}') + ",\"requirements\":" + req
            + ",\"rewards\":{\"recipes\":[" + quote(recipe.toString()) + "]},\"sends_telemetry_event\":false}";
    }

    static String quote(String s) { return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
