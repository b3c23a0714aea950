// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeSupplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> baseValues;

    AttributeSupplier(Map<Attribute, Double> baseValues) { this.baseValues = new LinkedHashMap<>(baseValues); }

    // Stand-in helper: the attributes and base values the entity starts with.
    Map<Attribute, Double> baseValues() { return baseValues; }

    public static class Builder {
        private final Map<Attribute, Double> baseValues = new LinkedHashMap<>();

        /**
         * Adding after build still works and leaves built suppliers unchanged; vanilla's builder
         * throws once built.
         */
        public Builder m_22268_(Attribute attribute, double value) { baseValues.put(attribute, value); return this; } // add
        public Builder m_22266_(Attribute attribute) { return m_22268_(attribute, attribute.defaultValue()); }      // add
        public AttributeSupplier m_22265_() { return new AttributeSupplier(baseValues); }                         // build
    }
}
