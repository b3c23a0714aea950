/*
 * Holds two anonymous ArmorMaterial constants that share one shape. Every method ignores the
 * ArmorItem.Type passed in, so all piece types get identical numbers. Each material has zero
 * enchantability, zero for both float properties, a single vanilla item as its ingredient, and a
 * name string prefixed with the mod id.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * 护甲材质：程序化定义，附魔能力为 0。
 *  - 审判之眼：1 点护甲，无韧性。
 *  - 德塔项链：0 点护甲（仅外观）。
 */
public final class ModArmorMaterials {

    /**
     * Private constructor, so the class is used only through its constants.
     */
    private ModArmorMaterials() {}

    /**
     * Returns 100 and 1 for every piece type. It differs from HEART_PENDANT only in that second
     * per-type value, its sound, its ingredient item and its name.
     */
    public static final ArmorMaterial JUDGMENT_EYE = new ArmorMaterial() {
        @Override public int m_266425_(ArmorItem.Type t) { return 100; }
        @Override public int m_7366_(ArmorItem.Type t) { return 1; }
        @Override public int m_6646_() { return 0; }            // 不可附魔
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11672_; }
        @Override public Ingredient m_6230_() { return Ingredient.m_43929_(Items.f_42545_); }
        @Override public String m_6082_() { return "determination_extractor_mod_1789827457:judgment_eye"; }
        @Override public float m_6651_() { return 0f; }
        @Override public float m_6649_() { return 0f; }
    };

    /**
     * Same shape as JUDGMENT_EYE except that the second per-type value is 0, along with a
     * different sound, ingredient item and name.
     */
    public static final ArmorMaterial HEART_PENDANT = new ArmorMaterial() {
        @Override public int m_266425_(ArmorItem.Type t) { return 100; }
        @Override public int m_7366_(ArmorItem.Type t) { return 0; }  // 项链：0 点护甲（纯装饰）
        @Override public int m_6646_() { return 0; }            // 不可附魔
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11676_; }
        @Override public Ingredient m_6230_() { return Ingredient.m_43929_(Items.f_42417_); }
        @Override public String m_6082_() { return "determination_extractor_mod_1789827457:heart_pendant"; }
        @Override public float m_6651_() { return 0f; }
        @Override public float m_6649_() { return 0f; }
    };
}
