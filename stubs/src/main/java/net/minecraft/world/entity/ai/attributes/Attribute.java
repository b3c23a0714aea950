// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attribute.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class Attribute {
    static final Map<String, Attribute> BY_ID = new LinkedHashMap<>();
    private final String descriptionId;
    private final double defaultValue, min, max;

    protected Attribute(String descriptionId, double defaultValue, double min, double max) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
        BY_ID.put(descriptionId, this);
    }

    // Stand-in helpers (the mod calls none of these).
    public String id() { return descriptionId; }
    public double defaultValue() { return defaultValue; }
    /**
     * The game clamps like this only in RangedAttribute; its base Attribute returns the value
     * unchanged.
     */
    public double sanitize(double value) { return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value)); }
    static Attribute byId(String id) { return BY_ID.get(id); }

    @Override public String toString() { return descriptionId; }
}
