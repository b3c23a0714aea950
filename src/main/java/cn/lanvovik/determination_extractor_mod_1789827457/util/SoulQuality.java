/*
 * Lists the seven soul qualities, each with a lowercase id, an RGB colour, and a passive effect
 * with its amplifier. The id also yields the item id, translation key, texture path and registered
 * item. byName turns stored ids back into constants, and random picks one uniformly.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.util;

import cn.lanvovik.determination_extractor_mod_1789827457.item.ModItems;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public enum SoulQuality {
    /**
     * Colours are written as 0xRRGGBB, and every quality uses amplifier 0.
     */
    DETERMINATION("determination", 0xB71C1C, MobEffects.f_19606_, 0),
    COURAGE("courage", 0xF57F17, MobEffects.f_19600_, 0),
    JUSTICE("justice", 0xF9A825, MobEffects.f_19596_, 0),
    INTEGRITY("integrity", 0x2E7D32, MobEffects.f_19611_, 0),
    PATIENCE("patience", 0x1565C0, MobEffects.f_19605_, 0),
    PERSEVERANCE("perseverance", 0x6A1B9A, MobEffects.f_19607_, 0),
    KINDNESS("kindness", 0xAD1457, MobEffects.f_19616_, 0);

    private final String id;
    private final int color;
    private final MobEffect passiveEffect;
    private final int passiveAmplifier;

    SoulQuality(String id, int color, MobEffect passiveEffect, int passiveAmplifier) {
        this.id = id;
        this.color = color;
        this.passiveEffect = passiveEffect;
        this.passiveAmplifier = passiveAmplifier;
    }

    public String id() {
        return id;
    }

    public int color() {
        return color;
    }

    public MobEffect passiveEffect() {
        return passiveEffect;
    }

    public int passiveAmplifier() {
        return passiveAmplifier;
    }

    /**
     * Example: "courage" becomes "soul_courage", which translationKey and texture then extend.
     */
    public String itemId() {
        return "soul_" + id;
    }

    public String translationKey() {
        return "item.determination_extractor_mod_1789827457." + itemId();
    }

    public ResourceLocation texture() {
        return new ResourceLocation("determination_extractor_mod_1789827457", "item/" + itemId());
    }

    public Item getItem() {
        // Expects ModItems.SOUL_ITEMS to hold an entry for this constant.
        return ModItems.SOUL_ITEMS.get(this).get();
    }

    public ItemStack createStack() {
        return new ItemStack(getItem());
    }

    @Nullable
    public static SoulQuality byName(@Nullable String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        for (SoulQuality quality : values()) {
            if (quality.id.equals(id)) {
                return quality;
            }
        }
        return null;
    }

    public static SoulQuality random(RandomSource random) {
        // Each of the seven has a 1 in 7 chance.
        SoulQuality[] values = values();
        return values[random.m_188503_(values.length)];
    }
}
