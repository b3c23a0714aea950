// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/**
 * Keeps the name, icon and generator but exposes none of them and never runs the generator, unlike
 * Minecraft's tab.
 */
public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;

    private CreativeModeTab(Builder builder) {
        this.displayName = builder.displayName;
        this.iconGenerator = builder.iconGenerator;
        this.displayItemsGenerator = builder.displayItemsGenerator;
    }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private Component displayName;
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {};

        public Builder m_257941_(Component name) { this.displayName = name; return this; }

        public Builder m_257737_(Supplier<ItemStack> icon) { this.iconGenerator = icon; return this; }

        public Builder m_257501_(DisplayItemsGenerator generator) { this.displayItemsGenerator = generator; return this; }

        public CreativeModeTab m_257652_() { return new CreativeModeTab(this); }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void m_257865_(ItemDisplayParameters parameters, Output output);
    }

    public interface Output {
        void m_246326_(ItemLike item);
    }

    /**
     * Minecraft's record also carries enabled features and a holder lookup.
     */
    public record ItemDisplayParameters(boolean hasPermissions) {}
}
