/*
 * Makes a chest-slot armor item, also recognised in a Curios slot, that renders an empty texture
 * and adds a flat armor bonus through an attribute modifier while worn. tickWearer keeps that
 * modifier in step with isWorn on each call. negates lets a damage handler cancel hits: a wearer
 * with love level 20 or more ignores any hit below the larger of their total armor and 99.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.util.CuriosCompat;
import cn.lanvovik.determination_extractor_mod_1789827457.util.LoveSystem;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 心之吊坠：佩戴时提供 99 点护甲；爱意等级足够时，低于护甲值的伤害会被完全抵消。
 */
public class HeartPendantItem extends ArmorItem {

    public static final double ARMOR_BONUS = 99.0;
    /** 护甲加成修饰符的 UUID。 */
    public static final UUID ARMOR_UUID = UUID.fromString("c3d4e5f6-0001-4000-8000-000000000001");

    public HeartPendantItem(Properties properties) {
        super(ModArmorMaterials.HEART_PENDANT, ArmorItem.Type.CHESTPLATE, properties);
    }

    /** 穿在身上时渲染空贴图，不显示盔甲模型。 */
    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        return "determination_extractor_mod_1789827457:textures/models/armor/empty_layer_1.png";
    }

    /** 是否穿在胸甲栏或戴在饰品栏中。 */
    public static boolean isWorn(LivingEntity entity) {
        // The chest slot is checked first; otherwise the Curios integration decides.
        if (entity.m_6844_(EquipmentSlot.CHEST).m_41720_() instanceof HeartPendantItem) return true;
        return CuriosCompat.isEquipped(entity, ModItems.HEART_PENDANT.get());
    }

    /** 根据是否佩戴，添加或移除护甲加成。 */
    public static void tickWearer(ServerPlayer player) {
        AttributeInstance armor = player.m_21051_(Attributes.f_22284_);
        if (armor == null) return;
        boolean worn = isWorn(player);
        // The fixed UUID identifies the modifier, so this presence check keeps at most one copy,
        // and removal needs only the UUID.
        boolean present = armor.m_22111_(ARMOR_UUID) != null;
        if (worn && !present) {
            armor.m_22118_(new AttributeModifier(ARMOR_UUID, "heart_pendant_armor", ARMOR_BONUS, AttributeModifier.Operation.ADDITION));
        } else if (!worn && present) {
            armor.m_22120_(ARMOR_UUID);
        }
    }

    /** 免疫阈值：当前护甲值，至少为 ARMOR_BONUS。 */
    public static double immunityThreshold(ServerPlayer player) {
        AttributeInstance armor = player.m_21051_(Attributes.f_22284_);
        double value = armor == null ? 0 : armor.m_22135_();
        // Example: with 10 base armor plus the bonus the value is 109, so the threshold is 109. If
        // the modifier is not yet applied and armor is 10, the floor makes it 99.
        return Math.max(value, ARMOR_BONUS);
    }

    /** 佩戴者爱意等级至少为 20 且伤害低于免疫阈值时，返回 true 表示伤害被抵消。 */
    public static boolean negates(LivingEntity entity, float amount) {
        if (!(entity instanceof ServerPlayer player) || !isWorn(player)) return false;
        if (LoveSystem.getLevel(player) < 20) return false;
        // The comparison is strict: with a threshold of 99, a hit of 98.9 is cancelled and a hit
        // of exactly 99 is not.
        return amount < immunityThreshold(player);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.heart_pendant").m_130940_(ChatFormatting.LIGHT_PURPLE));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
