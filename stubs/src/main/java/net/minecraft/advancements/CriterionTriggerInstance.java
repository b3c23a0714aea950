// Stand-in for Minecraft's net.minecraft.advancements.CriterionTriggerInstance.
package net.minecraft.advancements;

public interface CriterionTriggerInstance {
    /** The criterion as JSON: {"trigger": id, "conditions": {...}}. */
    String toJson();
}
