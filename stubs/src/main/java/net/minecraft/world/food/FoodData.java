// Stand-in for Minecraft's net.minecraft.world.food.FoodData.
package net.minecraft.world.food;

import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Player;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private int tickTimer;

    /** tick: an empty food bar starves, 1 damage each 80 ticks, down to 10 HP on Easy, 1 on Normal, death on Hard. */
    public void m_38710_(Player player) {
        if (foodLevel > 0) { tickTimer = 0; return; }
        if (++tickTimer < 80) return;
        tickTimer = 0;
        Difficulty difficulty = player.m_9236_().m_46791_();
        float health = player.m_21223_();
        if (health > 10.0F || difficulty == Difficulty.HARD || health > 1.0F && difficulty == Difficulty.NORMAL)
            player.m_6469_(player.m_269291_().m_269064_(), 1.0F);
    }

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
