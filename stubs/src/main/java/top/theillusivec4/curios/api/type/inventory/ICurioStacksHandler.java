// Stand-in for Curios' top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler.
package top.theillusivec4.curios.api.type.inventory;

/**
 * Has only three methods; the Curios interface also has cosmetic stacks, render toggles and more.
 */
public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();

    int getSlots();

    String getIdentifier();
}
