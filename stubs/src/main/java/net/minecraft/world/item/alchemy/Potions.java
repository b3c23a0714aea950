// Stand-in for Minecraft's net.minecraft.world.item.alchemy.Potions.
package net.minecraft.world.item.alchemy;

public class Potions {
    public static final Potion f_43599_ = new Potion("water");
}
