// Stand-in for Minecraft's net.minecraft.world.entity.Display.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
    // The display settings as last loaded ("billboard", "interpolation_duration", "transformation", ...).
    protected final CompoundTag settings = new CompoundTag();

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    @Override protected void m_8097_() {}

    /**
     * Copies the raw entries without decoding them; Minecraft's display parses them into synced
     * render settings.
     */
    @Override protected void m_7378_(CompoundTag tag) {
        for (String key : tag.m_128431_()) {
            if (!key.equals("Pos") && !key.equals("Motion") && !key.equals("Rotation") && !key.equals("UUID"))
                settings.m_128365_(key, tag.m_128423_(key));
        }
    }

    @Override protected void m_7380_(CompoundTag tag) {
        for (String key : settings.m_128431_()) if (!tag.m_128441_(key)) tag.m_128365_(key, settings.m_128423_(key));
    }

    public static class ItemDisplay extends Display {
        private ItemStack item = ItemStack.f_41583_;

        public ItemDisplay(EntityType<?> type, Level level) { super(type, level); }

        @Override protected void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            if (tag.m_128441_("item")) item = ItemStack.m_41712_(tag.m_128469_("item"));
        }

        @Override protected void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            tag.m_128365_("item", item.m_41739_(new CompoundTag()));
        }

        /**
         * Any slot number reaches the item here; Minecraft's item display gives this access only
         * for slot 0.
         */
        public SlotAccess m_141942_(int slot) { // getSlot
            return new SlotAccess() {
                @Override public ItemStack m_142196_() { return item; }
                @Override public boolean m_142104_(ItemStack stack) { item = stack; return true; }
            };
        }
    }

    public static class TextDisplay extends Display {
        public TextDisplay(EntityType<?> type, Level level) { super(type, level); }
    }
}
