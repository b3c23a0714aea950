// Stand-in for Minecraft's net.minecraft.world.item.Item.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class Item implements ItemLike {
    private final int maxStackSize;
    private final int maxDamage;
    @Nullable private final FoodProperties food;

    /**
     * Drops the rarity set on Properties; Minecraft's Item keeps it for getRarity.
     */
    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.food = properties.food;
    }

    @Override
    public Item m_5456_() { return this; }

    public int m_41459_() { return maxStackSize; }

    public int m_41462_() { return maxDamage; }

    public boolean m_41472_() { return food != null; }

    // Use time in ticks: eating takes 32, other items are not held in use.
    public int m_8105_(ItemStack stack) { return food != null ? 32 : 0; }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (food == null) return InteractionResultHolder.m_19098_(stack);
        if (!player.m_36391_(food.m_38747_())) return InteractionResultHolder.m_19100_(stack);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19090_(stack);
    }

    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }

    // interactLivingEntity: right-click on a living entity with this item (after the entity's own interact).
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // Finishing use: eating applies the food to a player and uses up one item (not in creative).
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Unlike Minecraft, where this goes through the entity's eat, no sound plays, no food
        // effects apply and no stat is awarded.
        if (food == null) return stack;
        if (entity instanceof Player player) {
            player.m_36324_().m_38707_(food.m_38744_(), food.m_38745_());
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        } else {
            stack.m_41774_(1);
        }
        return stack;
    }

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {}

    /**
     * Always false here; in Minecraft an enchanted stack has the foil glint.
     */
    public boolean m_5812_(ItemStack stack) { return false; }

    // Forge's IForgeItem hook: armor texture path, null for the default.
    @Nullable
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) { return null; }

    // Forge's IForgeItem hook: hands client-side extensions (custom renderer) to the client.
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {}

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        @Nullable FoodProperties food;

        public Properties m_41487_(int size) { this.maxStackSize = size; return this; }

        public Properties m_41503_(int damage) { this.maxDamage = damage; this.maxStackSize = 1; return this; }

        public Properties m_41497_(Rarity rarity) { this.rarity = rarity; return this; }

        public Properties m_41489_(FoodProperties food) { this.food = food; return this; }
    }
}
