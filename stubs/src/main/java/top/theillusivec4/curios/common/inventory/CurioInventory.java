// Stand-in for Curios' curio inventory of an entity (the ICuriosItemHandler implementation).
package top.theillusivec4.curios.common.inventory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.event.DropRulesEvent;
import top.theillusivec4.curios.api.type.capability.ICurio;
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

    /** The wearer's death, as Curios handles it: DropRulesEvent, then each worn curio goes by the first override
     *  that matches it: ALWAYS_KEEP stays worn, DESTROY is gone, ALWAYS_DROP drops where the wearer died, and
     *  DEFAULT drops too unless the server keeps inventories. */
    public void dropOnDeath() {
        DropRulesEvent event = new DropRulesEvent(wearer, this);
        MinecraftForge.EVENT_BUS.post(event);
        MinecraftServer server = wearer.m_9236_().m_7654_();
        boolean keepInventory = server != null && server.keepInventory;
        for (ICurioStacksHandler handler : curios.values()) {
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack stack = handler.getStacks().getStackInSlot(i);
                if (stack.m_41619_()) continue;
                ICurio.DropRule rule = event.getOverrides().stream().filter(o -> o.predicate().test(stack))
                        .map(DropRulesEvent.DropOverride::rule).findFirst().orElse(ICurio.DropRule.DEFAULT);
                if (rule == ICurio.DropRule.ALWAYS_KEEP || rule == ICurio.DropRule.DEFAULT && keepInventory) continue;
                handler.getStacks().setStackInSlot(i, ItemStack.f_41583_);
                if (rule != ICurio.DropRule.DESTROY) wearer.m_9236_().m_7967_(
                        new ItemEntity(wearer.m_9236_(), wearer.m_20185_(), wearer.m_20186_(), wearer.m_20189_(), stack));
            }
        }
    }

    /** A respawned player takes over the curios its old self still wears (Curios does it on the player's clone). */
    public static void carryOver(LivingEntity from, LivingEntity to) {
        ICuriosItemHandler old = CuriosApi.getCuriosInventory(from).resolve().orElseThrow();
        ICuriosItemHandler fresh = CuriosApi.getCuriosInventory(to).resolve().orElseThrow();
        for (ICurioStacksHandler handler : old.getCurios().values())
            for (int i = 0; i < handler.getSlots(); i++)
                fresh.setEquippedCurio(handler.getIdentifier(), i, handler.getStacks().getStackInSlot(i));
    }

    @Override
    public void setEquippedCurio(String identifier, int index, ItemStack stack) {
        ICurioStacksHandler handler = curios.computeIfAbsent(identifier, CurioStacksHandler::new);
        if (index >= handler.getSlots()) handler.getStacks().grow(index + 1 - handler.getSlots());
        handler.getStacks().setStackInSlot(index, stack);
    }
}
