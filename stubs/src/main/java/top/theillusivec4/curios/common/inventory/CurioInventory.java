// Stand-in for Curios' curio inventory of an entity (the ICuriosItemHandler implementation).
package top.theillusivec4.curios.common.inventory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/** Public, like its members: CuriosCompat looks them up reflectively on the runtime class. */
public class CurioInventory implements ICuriosItemHandler {
    private final LivingEntity wearer;
    private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

    public CurioInventory(LivingEntity wearer) { this.wearer = wearer; }

    @Override
    public LivingEntity getWearer() { return wearer; }

    @Override
    public Map<String, ICurioStacksHandler> getCurios() { return Collections.unmodifiableMap(curios); }

    @Override
    public Optional<ICurioStacksHandler> getStacksHandler(String identifier) { return Optional.ofNullable(curios.get(identifier)); }

    @Override
    public boolean isEquipped(Item item) {
        for (ICurioStacksHandler handler : curios.values())
            for (int i = 0; i < handler.getSlots(); i++)
                if (handler.getStacks().getStackInSlot(i).m_41720_() == item) return true;
        return false;
    }

    @Override
    public void growSlotType(String identifier, int amount) {
        curios.computeIfAbsent(identifier, CurioStacksHandler::new).getStacks().grow(amount);
    }

    @Override
    public void setEquippedCurio(String identifier, int index, ItemStack stack) {
        ICurioStacksHandler handler = curios.computeIfAbsent(identifier, CurioStacksHandler::new);
        if (index >= handler.getSlots()) handler.getStacks().grow(index + 1 - handler.getSlots());
        handler.getStacks().setStackInSlot(index, stack);
    }
}
