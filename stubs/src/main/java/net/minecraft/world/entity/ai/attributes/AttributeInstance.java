// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeInstance.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<UUID> permanent = new LinkedHashSet<>();

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public double m_22115_() { return baseValue; }
    public void m_22100_(double value) { baseValue = value; }
    @Nullable public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }

    public void m_22118_(AttributeModifier modifier) { // addTransientModifier
        if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null)
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    }
    public void m_22125_(AttributeModifier modifier) { // addPermanentModifier
        m_22118_(modifier);
        permanent.add(modifier.m_22209_());
    }
    public void m_22120_(UUID id) { // removeModifier
        modifiers.remove(id);
        permanent.remove(id);
    }

    /**
     * Recomputes on every call; vanilla caches the value and recomputes only after a change, such
     * as a new base value, marks the instance dirty.
     */
    public double m_22135_() { // getValue
        double v = baseValue;
        for (AttributeModifier m : modifiers.values())
            if (m.m_22217_() == AttributeModifier.Operation.ADDITION) v += m.m_22218_();
        double result = v;
        for (AttributeModifier m : modifiers.values())
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) result += v * m.m_22218_();
        for (AttributeModifier m : modifiers.values())
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) result *= 1.0 + m.m_22218_();
        return attribute.sanitize(result);
    }

    // Stand-in save/load of the base value and the permanent modifiers.
    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", attribute.id());
        tag.m_128347_("Base", baseValue);
        ListTag list = new ListTag();
        for (UUID id : permanent) {
            AttributeModifier m = modifiers.get(id);
            CompoundTag mt = new CompoundTag();
            mt.m_128362_("UUID", id);
            mt.m_128359_("Name", m.m_22214_());
            mt.m_128347_("Amount", m.m_22218_());
            mt.m_128405_("Operation", m.m_22217_().ordinal());
            list.add(mt);
        }
        tag.m_128365_("Modifiers", list);
        return tag;
    }

    void load(CompoundTag tag) {
        baseValue = tag.m_128459_("Base");
        for (UUID id : new ArrayList<>(permanent)) m_22120_(id);
        ListTag list = tag.m_128437_("Modifiers", 10);
        List<AttributeModifier> loaded = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag mt = list.m_128728_(i);
            // An Operation index out of range throws here, while vanilla logs a warning and skips
            // that modifier.
            loaded.add(new AttributeModifier(mt.m_128342_("UUID"), mt.m_128461_("Name"), mt.m_128459_("Amount"),
                    AttributeModifier.Operation.values()[mt.m_128451_("Operation")]));
        }
        for (AttributeModifier m : loaded) {
            modifiers.remove(m.m_22209_());
            m_22125_(m);
        }
    }
}
