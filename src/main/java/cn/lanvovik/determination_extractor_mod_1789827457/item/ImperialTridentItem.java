package cn.lanvovik.determination_extractor_mod_1789827457.item;

import cn.lanvovik.determination_extractor_mod_1789827457.client.ImperialTridentRenderer;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * 帝国三叉戟：Asgore 的主手武器，也可合成。
 *
 * <p>A melee weapon on the given tier; ModItems passes netherite, attack modifier 76 and speed
 * modifier -2.9. It is drawn by {@link ImperialTridentRenderer} (the vanilla trident model at 2×)
 * through the client extension below.</p>
 */
public class ImperialTridentItem extends SwordItem {

    public ImperialTridentItem(Tier tier, int attackDamageModifier, float attackSpeedModifier, Properties props) {
        super(tier, attackDamageModifier, attackSpeedModifier, props);
    }

    /**
     * Only called on the client, so the renderer class is loaded there alone.
     */
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return ImperialTridentRenderer.get();
            }
        });
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.determination_extractor_mod_1789827457.imperial_trident")
                .m_130940_(ChatFormatting.GOLD));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
