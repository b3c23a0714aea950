// Stand-in for Curios' top.theillusivec4.curios.api.type.capability.ICuriosItemHandler.
package top.theillusivec4.curios.api.type.capability;

import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public interface ICuriosItemHandler {
    /** Slot type id -> its stacks, in the order the types were added. */
    Map<String, ICurioStacksHandler> getCurios();

    Optional<ICurioStacksHandler> getStacksHandler(String identifier);

    boolean isEquipped(Item item);

    /** Adds {@code amount} slots to a slot type, creating the type if needed. */
    void growSlotType(String identifier, int amount);

    /** Puts a stack in a slot; the stand-in creates or grows the slot type so the index exists. */
    void setEquippedCurio(String identifier, int index, ItemStack stack);

    LivingEntity getWearer();
}
