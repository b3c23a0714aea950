// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    /** broadcastChanges: syncs the slots to the client; nothing to send in the stand-in */
    public void m_38946_() {}
}
