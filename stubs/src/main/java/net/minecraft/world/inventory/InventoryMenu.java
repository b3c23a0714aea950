// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/** The player's own inventory screen; the items stay in the Inventory. */
public class InventoryMenu extends AbstractContainerMenu {
    private final Inventory inventory;
    private final boolean active;
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        this.inventory = inventory; this.active = active; this.owner = owner;
    }
}
