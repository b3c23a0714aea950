// Stand-in for Curios' top.theillusivec4.curios.api.CuriosApi.
package top.theillusivec4.curios.api;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.util.LazyOptional;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.common.inventory.CurioInventory;

/** Every living entity gets an in-memory curio inventory on first request (no slots until grown or filled). */
public final class CuriosApi {
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = Collections.synchronizedMap(new WeakHashMap<>());

    private CuriosApi() {}

    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity livingEntity) {
        if (livingEntity == null) return LazyOptional.empty();
        ICuriosItemHandler handler = INVENTORIES.computeIfAbsent(livingEntity, CurioInventory::new);
        return LazyOptional.of(() -> handler);
    }
}
