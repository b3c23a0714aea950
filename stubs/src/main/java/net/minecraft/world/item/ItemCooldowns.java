// Stand-in for Minecraft's net.minecraft.world.item.ItemCooldowns.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> endTicks = new HashMap<>();
    private int tickCount;

    public boolean m_41519_(Item item) { return endTicks.containsKey(item); }

    public void m_41524_(Item item, int ticks) { endTicks.put(item, tickCount + ticks); }

    public void m_41527_(Item item) { endTicks.remove(item); }

    // One game tick: cooldowns whose end has come are dropped.
    public void m_41518_() {
        tickCount++;
        endTicks.values().removeIf(end -> end <= tickCount);
    }
}
