// Stand-in for Minecraft's net.minecraft.world.item.alchemy.Potion.
package net.minecraft.world.item.alchemy;

/**
 * Holds no effects, unlike Minecraft's Potion.
 */
public class Potion {
    private final String name;

    public Potion(String name) { this.name = name; }

    String name() { return name; }
}
