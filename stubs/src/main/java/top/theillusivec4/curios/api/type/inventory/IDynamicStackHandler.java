// Stand-in for Curios' top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler.
package top.theillusivec4.curios.api.type.inventory;

import net.minecraft.world.item.ItemStack;

/**
 * Extends nothing and has no shrink, unlike Curios, whose handler is a Forge
 * IItemHandlerModifiable.
 */
public interface IDynamicStackHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    void setStackInSlot(int slot, ItemStack stack);

    void grow(int amount);
}
