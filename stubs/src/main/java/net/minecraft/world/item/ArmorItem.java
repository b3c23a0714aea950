// Stand-in for Minecraft's net.minecraft.world.item.ArmorItem.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

/**
 * Keeps only type and durability; Minecraft's ArmorItem also holds the material's defense,
 * toughness and modifiers.
 */
public class ArmorItem extends Item {
    protected final ArmorItem.Type type;

    public ArmorItem(ArmorMaterial material, ArmorItem.Type type, Properties properties) {
        super(properties.m_41503_(material.m_266425_(type)));
        this.type = type;
    }

    public ArmorItem.Type m_266204_() { return type; }

    public enum Type {
        HELMET(EquipmentSlot.HEAD), CHESTPLATE(EquipmentSlot.CHEST), LEGGINGS(EquipmentSlot.LEGS), BOOTS(EquipmentSlot.FEET);

        private final EquipmentSlot slot;

        Type(EquipmentSlot slot) { this.slot = slot; }

        public EquipmentSlot m_266308_() { return slot; }
    }
}
