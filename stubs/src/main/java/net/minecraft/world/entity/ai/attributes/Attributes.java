// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attributes.
package net.minecraft.world.entity.ai.attributes;

/**
 * Holds only eight attributes and registers none; vanilla defines more and registers each one.
 */
public class Attributes {
    public static final Attribute f_22276_ = make("generic.max_health", 20.0, 1.0, 1024.0);          // MAX_HEALTH
    public static final Attribute f_22277_ = make("generic.follow_range", 32.0, 0.0, 2048.0);        // FOLLOW_RANGE
    public static final Attribute f_22278_ = make("generic.knockback_resistance", 0.0, 0.0, 1.0);    // KNOCKBACK_RESISTANCE
    public static final Attribute f_22279_ = make("generic.movement_speed", 0.7, 0.0, 1024.0);       // MOVEMENT_SPEED
    public static final Attribute f_22281_ = make("generic.attack_damage", 2.0, 0.0, 2048.0);        // ATTACK_DAMAGE
    public static final Attribute f_22283_ = make("generic.attack_speed", 4.0, 0.0, 1024.0);         // ATTACK_SPEED
    public static final Attribute f_22284_ = make("generic.armor", 0.0, 0.0, 30.0);                  // ARMOR
    public static final Attribute f_22285_ = make("generic.armor_toughness", 0.0, 0.0, 20.0);        // ARMOR_TOUGHNESS

    private static Attribute make(String name, double def, double min, double max) {
        return new Attribute("attribute.name." + name, def, min, max);
    }
}
