// Stand-in for Minecraft's net.minecraft.world.item.crafting.Ingredient.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    private final List<ItemStack> stacks;

    private Ingredient(List<ItemStack> stacks) { this.stacks = stacks; }

    public static Ingredient m_43929_(ItemLike... items) {
        return new Ingredient(java.util.Arrays.stream(items).map(ItemStack::new).toList());
    }

    public static Ingredient m_43927_(ItemStack... stacks) {
        return new Ingredient(List.of(stacks));
    }

    public ItemStack[] m_43908_() { return stacks.toArray(new ItemStack[0]); }

    @Override
    public boolean test(ItemStack stack) {
        // Null throws here, not false; an empty ingredient matches nothing, not Minecraft's empty
        // stack.
        for (ItemStack s : stacks) if (s.m_41720_() == stack.m_41720_()) return true;
        return false;
    }
}
