// Stand-in for JEI's recipe registration: records the information pages a plugin adds.
package mezz.jei.library.load.registration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.network.chat.Component;

public class RecipeRegistration implements IRecipeRegistration {
    public record IngredientInfo(Object ingredient, IIngredientType<?> type, List<Component> lines) {}

    private final List<IngredientInfo> ingredientInfo = new ArrayList<>();

    @Override
    public <T> void addIngredientInfo(T ingredient, IIngredientType<T> ingredientType, Component... descriptionComponents) {
        // Stores the page without JEI's null and empty checks on its arguments.
        ingredientInfo.add(new IngredientInfo(ingredient, ingredientType, List.of(descriptionComponents)));
    }

    public List<IngredientInfo> getIngredientInfo() { return Collections.unmodifiableList(ingredientInfo); }
}
