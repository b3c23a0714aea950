// Stand-in for Minecraft's net.minecraft.world.food.FoodData.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    /** Eats: food level rises (to at most 20), saturation by nutrition * modifier * 2 (to at most the food level). */
    public void m_38707_(int nutrition, float saturationModifier) {
        foodLevel = Math.min(foodLevel + nutrition, 20);
        saturationLevel = Math.min(saturationLevel + nutrition * saturationModifier * 2.0F, foodLevel);
    }

    public int m_38702_() { return foodLevel; }
    public void m_38705_(int foodLevel) { this.foodLevel = foodLevel; }
    public float m_38722_() { return saturationLevel; }
    public void m_38717_(float saturationLevel) { this.saturationLevel = saturationLevel; }
}
