// Stand-in for Minecraft's net.minecraft.data.recipes.RecipeCategory.
package net.minecraft.data.recipes;

public enum RecipeCategory {
    BUILDING_BLOCKS, DECORATIONS, REDSTONE, TRANSPORTATION, TOOLS, COMBAT, FOOD, BREWING, MISC;

    /** The advancement folder. */
    String folder() { return name().toLowerCase(); }

    /** The crafting book category written into crafting recipes. */
    String bookCategory() {
        return switch (this) {
            case BUILDING_BLOCKS -> "building";
            case TOOLS, COMBAT -> "equipment";
            case REDSTONE -> "redstone";
            default -> "misc";
        };
    }
}
