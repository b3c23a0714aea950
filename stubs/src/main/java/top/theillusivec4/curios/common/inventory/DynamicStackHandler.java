// Stand-in for Curios' top.theillusivec4.curios.common.inventory.DynamicStackHandler.
package top.theillusivec4.curios.common.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/** A growable list of stacks; empty slots hold ItemStack.EMPTY. */
public class DynamicStackHandler implements IDynamicStackHandler {
    private final List<ItemStack> stacks = new ArrayList<>();

    @Override
    public int getSlots() { return stacks.size(); }

    @Override
    public ItemStack getStackInSlot(int slot) { return stacks.get(slot); }

    /**
     * Sets the stack with no contents-changed callback, unlike Curios' ItemStackHandler-based
     * handler.
     */
    @Override
    public void setStackInSlot(int slot, ItemStack stack) { stacks.set(slot, stack); }

    @Override
    public void grow(int amount) {
        for (int i = 0; i < amount; i++) stacks.add(ItemStack.f_41583_);
    }
}
