// Stand-in for JEI's mezz.jei.api.registration.IRecipeRegistration.
package mezz.jei.api.registration;

import mezz.jei.api.ingredients.IIngredientType;
import net.minecraft.network.chat.Component;

public interface IRecipeRegistration {
    /** Adds an information page of the given lines to an ingredient. */
    <T> void addIngredientInfo(T ingredient, IIngredientType<T> ingredientType, Component... descriptionComponents);
}
