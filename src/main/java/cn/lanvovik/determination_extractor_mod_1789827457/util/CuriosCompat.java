/*
 * Reaches a living entity's Curios inventory only through reflection, so the class loads and runs
 * whether or not Curios is present. A static initializer resolves two Method handles once. Each
 * public method checks them for null, invokes getCuriosInventory, and unwraps the returned
 * LazyOptional to a handler object. It then either calls isEquipped or walks the values of
 * getCurios, each one's getStacks object and its slots. Every failure is caught as Throwable and
 * becomes false, null or a silent return, so callers never see an exception from this class.
 */
package cn.lanvovik.determination_extractor_mod_1789827457.util;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fml.ModList;

/**
 * 安全访问 Curios API 的反射辅助类。
 * 若 Curios 未加载或方法缺失，方法返回 false / null 或什么都不做，不抛异常。
 */
public final class CuriosCompat {

    /**
     * Mod id passed to ModList.isLoaded; the inventory lookup is resolved only when this id is
     * loaded.
     */
    private static final String CURIOS_MODID = "curios";

    /**
     * Null when Curios is not loaded or the class or method cannot be found; every public method
     * returns early on that null.
     */
    private static final Method GET_CURIOS_INVENTORY;
    /**
     * Resolved without the mod check, so it can be non-null while GET_CURIOS_INVENTORY is null;
     * isEquipped needs both.
     */
    private static final Method IS_EQUIPPED;

    static {
        // Runs once at class initialization; if ModList.get() or the lookup throws then, the field
        // stays null for the life of the class.
        GET_CURIOS_INVENTORY = resolveInventoryMethod();
        IS_EQUIPPED = resolveIsEquipped();
    }

    private CuriosCompat() {}

    private static Method resolveInventoryMethod() {
        try {
            // Checking the mod list first keeps Class.forName from ever being tried for an absent
            // mod.
            if (!ModList.get().isLoaded(CURIOS_MODID)) return null;
            Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            return api.getMethod("getCuriosInventory", LivingEntity.class);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Method resolveIsEquipped() {
        try {
            // With Curios absent this throws ClassNotFoundException, which the catch turns into
            // null.
            Class<?> handler = Class.forName("top.theillusivec4.curios.api.type.capability.ICuriosItemHandler");
            return handler.getMethod("isEquipped", Item.class);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** 检查指定实体的 Curios 任意插槽是否装备了指定物品。Curios 未加载时返回 false。 */
    @SuppressWarnings("unchecked")
    public static boolean isEquipped(LivingEntity entity, Item item) {
        // Either handle missing means Curios cannot be queried, reported as not equipped.
        if (GET_CURIOS_INVENTORY == null || IS_EQUIPPED == null) return false;
        try {
            Object lazy = GET_CURIOS_INVENTORY.invoke(null, entity);
            // The pattern match also rejects a null return, which instanceof treats as false.
            if (!(lazy instanceof LazyOptional<?> optional)) return false;
            // An entity without the Curios capability gives an empty Optional here, treated the
            // same as Curios being absent.
            Optional<?> maybe = optional.resolve();
            if (maybe.isEmpty()) return false;
            Object handler = maybe.get();
            Object result = IS_EQUIPPED.invoke(handler, item);
            // A null or non-Boolean result counts as not equipped.
            return result instanceof Boolean b && b;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * 向指定的 Curios 插槽类型增加容量。Curios 未加载时什么都不做。
     */
    public static void growSlot(LivingEntity entity, String slotType, int amount) {
        if (GET_CURIOS_INVENTORY == null) return;
        try {
            Object lazy = GET_CURIOS_INVENTORY.invoke(null, entity);
            if (!(lazy instanceof LazyOptional<?> optional)) return;
            Optional<?> maybe = optional.resolve();
            if (maybe.isEmpty()) return;
            Object handler = maybe.get();
            // Curios API: ICuriosItemHandler.growSlotType(String slotType, int size)
            Class<?> handlerInterface = Class.forName("top.theillusivec4.curios.api.type.capability.ICuriosItemHandler");
            // amount is passed as is, with no check on zero or sign.
            handlerInterface.getMethod("growSlotType", String.class, int.class)
                    .invoke(handler, slotType, amount);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 在 Curios 所有插槽中查找指定物品的第一个 ItemStack。未找到或 Curios 未加载时返回 null。
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public static ItemStack findEquipped(LivingEntity entity, Item item) {
        if (GET_CURIOS_INVENTORY == null) return null;
        try {
            Object lazy = GET_CURIOS_INVENTORY.invoke(null, entity);
            if (!(lazy instanceof LazyOptional<?> optional)) return null;
            Optional<?> maybe = optional.resolve();
            if (maybe.isEmpty()) return null;
            Object handler = maybe.get();
            // ICurioStacksHandler map: getCurios() -> Map<String, ICurioStacksHandler>
            Object curios = handler.getClass().getMethod("getCurios").invoke(handler);
            if (!(curios instanceof Map<?, ?> map)) return null;
            // Iteration follows the map's own order, so the first match in that order is the one
            // returned.
            for (Object stacksHandler : map.values()) {
                if (stacksHandler == null) continue;
                Object stacks;
                // A failure here skips only this slot type instead of ending the whole search.
                try {
                    stacks = stacksHandler.getClass().getMethod("getStacks").invoke(stacksHandler);
                } catch (Throwable ignored) {
                    continue;
                }
                if (stacks == null) continue;
                int slots;
                try {
                    slots = (int) stacks.getClass().getMethod("getSlots").invoke(stacks);
                } catch (Throwable ignored) {
                    continue;
                }
                // IDynamicStackHandler.getStackInSlot(int) returns ItemStack
                java.lang.reflect.Method getStack = null;
                // Matched by name and parameter count only; the first such public method is used.
                for (Method m : stacks.getClass().getMethods()) {
                    if (m.getName().equals("getStackInSlot") && m.getParameterCount() == 1) {
                        getStack = m;
                        break;
                    }
                }
                if (getStack == null) continue;
                // Example: if a slot type reports 3 slots and index 1 holds a stack whose
                // m_41720_() is the item, that stack is returned and index 2 and later slot types
                // are not read.
                for (int i = 0; i < slots; i++) {
                    Object stackObj = getStack.invoke(stacks, i);
                    // Items are compared by reference, so only the exact same Item instance
                    // matches.
                    if (stackObj instanceof ItemStack stack && stack.m_41720_() == item) {
                        return stack;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * 清空 Curios 中指定物品的所有槽位（setStackInSlot → EMPTY）。
     * Curios 未加载时什么都不做。
     */
    @SuppressWarnings("unchecked")
    public static void clearItem(LivingEntity entity, Item item) {
        if (GET_CURIOS_INVENTORY == null) return;
        try {
            Object lazy = GET_CURIOS_INVENTORY.invoke(null, entity);
            if (!(lazy instanceof LazyOptional<?> optional)) return;
            Optional<?> maybe = optional.resolve();
            if (maybe.isEmpty()) return;
            Object handler = maybe.get();
            Object curios = handler.getClass().getMethod("getCurios").invoke(handler);
            if (!(curios instanceof Map<?, ?> map)) return;
            for (Object stacksHandler : map.values()) {
                if (stacksHandler == null) continue;
                Object stacks;
                try {
                    stacks = stacksHandler.getClass().getMethod("getStacks").invoke(stacksHandler);
                } catch (Throwable ignored) { continue; }
                if (stacks == null) continue;
                int slots;
                try {
                    slots = (int) stacks.getClass().getMethod("getSlots").invoke(stacks);
                } catch (Throwable ignored) { continue; }
                // Unlike findEquipped this loop never breaks, so for each name the last matching
                // method wins.
                Method getStack = null, setStack = null;
                for (Method m : stacks.getClass().getMethods()) {
                    if (m.getName().equals("getStackInSlot") && m.getParameterCount() == 1) getStack = m;
                    if (m.getName().equals("setStackInSlot") && m.getParameterCount() == 2) setStack = m;
                }
                // Both accessors are needed; a stacks object that lacks either one is skipped.
                if (getStack == null || setStack == null) continue;
                // Every matching slot is cleared, not just the first: two slots holding the item
                // both end up as ItemStack.f_41583_.
                for (int i = 0; i < slots; i++) {
                    Object stackObj = getStack.invoke(stacks, i);
                    if (stackObj instanceof ItemStack stack && stack.m_41720_() == item) {
                        setStack.invoke(stacks, i, ItemStack.f_41583_);
                    }
                }
            }
        } catch (Throwable ignored) { }
    }

    /**
     * 强制清空实体 Curios 全部插槽，不保留任何装备。
     */
    @SuppressWarnings("unchecked")
    public static void clearAll(LivingEntity entity) {
        if (GET_CURIOS_INVENTORY == null) return;
        try {
            Object lazy = GET_CURIOS_INVENTORY.invoke(null, entity);
            if (!(lazy instanceof LazyOptional<?> optional)) return;
            Optional<?> maybe = optional.resolve();
            if (maybe.isEmpty()) return;
            Object handler = maybe.get();
            // getCurios() → Map<String, ICurioStacksHandler>
            Method getCurios = handler.getClass().getMethod("getCurios");
            Object curios = getCurios.invoke(handler);
            if (!(curios instanceof Map<?, ?> map)) return;
            for (Object stacksHandler : map.values()) {
                if (stacksHandler == null) continue;
                Object stacks;
                try {
                    stacks = stacksHandler.getClass().getMethod("getStacks").invoke(stacksHandler);
                } catch (Throwable ignored) { continue; }
                if (stacks == null) continue;
                int slots;
                try {
                    slots = (int) stacks.getClass().getMethod("getSlots").invoke(stacks);
                } catch (Throwable ignored) { continue; }
                // Only the setter is needed here, because slots are overwritten without being
                // read.
                Method setStack = null;
                for (Method m : stacks.getClass().getMethods()) {
                    // IDynamicStackHandler.setStackInSlot(int, ItemStack)
                    if (m.getName().equals("setStackInSlot") && m.getParameterCount() == 2) {
                        setStack = m;
                        break;
                    }
                }
                if (setStack == null) continue;
                // Every index from 0 to slots - 1 is set to ItemStack.f_41583_, whatever it held,
                // including slots that hold nothing.
                for (int i = 0; i < slots; i++) {
                    setStack.invoke(stacks, i, ItemStack.f_41583_);
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
