// Stand-in for Forge's net.minecraftforge.event.entity.player.EntityItemPickupEvent.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.HasResult;

/** Fired when a player is about to pick up an item entity; cancelling leaves it on the ground. */
@Cancelable
@HasResult
public class EntityItemPickupEvent extends PlayerEvent {
    private final ItemEntity item;

    public EntityItemPickupEvent(Player player, ItemEntity item) {
        super(player);
        this.item = item;
    }

    public ItemEntity getItem() { return item; }
}
