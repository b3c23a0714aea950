// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> f_35974_ = emptyList(36);
    public final List<ItemStack> f_35975_ = emptyList(4);
    public final List<ItemStack> f_35976_ = emptyList(1);
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) { this.f_35978_ = player; }

    private static List<ItemStack> emptyList(int size) {
        ItemStack[] a = new ItemStack[size];
        Arrays.fill(a, ItemStack.f_41583_);
        return Arrays.asList(a);
    }

    private static boolean sameItemSameTag(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.m_41783_(), b.m_41783_());
    }

    /** The stack in the selected hotbar slot. */
    public ItemStack m_36056_() { return f_35974_.get(f_35977_); }

    /** Merges into matching stacks, then fills empty slots; the given stack shrinks. True when all of it went in. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // The game offers the selected slot, then the offhand, before scanning in order; this loop
        // merges only into the main list from slot 0.
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack s = f_35974_.get(i);
            if (!s.m_41619_() && sameItemSameTag(s, stack) && s.m_41613_() < s.m_41741_()) {
                int move = Math.min(stack.m_41613_(), s.m_41741_() - s.m_41613_());
                s.m_41769_(move);
                stack.m_41774_(move);
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                int move = Math.min(stack.m_41613_(), stack.m_41741_());
                ItemStack part = stack.m_41777_();
                part.m_41764_(move);
                stack.m_41774_(move);
                f_35974_.set(i, part);
            }
        }
        return stack.m_41619_();
    }

    /** True when some stack holds the same item with the same tag. */
    public boolean m_36063_(ItemStack stack) {
        for (List<ItemStack> list : List.of(f_35974_, f_35975_, f_35976_)) {
            for (ItemStack s : list) if (!s.m_41619_() && sameItemSameTag(s, stack)) return true;
        }
        return false;
    }

    public void m_6211_() {
        for (List<ItemStack> list : List.of(f_35974_, f_35975_, f_35976_)) {
            for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.f_41583_);
        }
    }
}
