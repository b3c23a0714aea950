// Stand-in for Minecraft's net.minecraft.advancements.critereon.InventoryChangeTrigger.
package net.minecraft.advancements.critereon;

import net.minecraft.advancements.CriterionTriggerInstance;

public class InventoryChangeTrigger {
    /** Met when the inventory holds an item matching the predicate (item ids or an item tag). */
    public static class TriggerInstance implements CriterionTriggerInstance {
        private final String itemPredicateJson;

        public TriggerInstance(String itemPredicateJson) { this.itemPredicateJson = itemPredicateJson; }

        @Override public String toJson() {
            return "{\"trigger\":\"minecraft:inventory_changed\",\"conditions\":{\"items\":[" + itemPredicateJson + "]}}";
        }

        @Override public String toString() { return toJson(); }
    }
}
