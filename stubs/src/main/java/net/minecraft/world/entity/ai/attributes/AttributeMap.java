// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeMap.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    /**
     * Creates every instance up front, so save writes every attribute the supplier lists; vanilla
     * creates instances on first lookup and saves only those.
     */
    public AttributeMap(AttributeSupplier supplier) {
        for (Map.Entry<Attribute, Double> e : supplier.baseValues().entrySet())
            instances.put(e.getKey(), new AttributeInstance(e.getKey(), e.getValue()));
    }

    // Stand-in helpers: the entity's instance of an attribute (null when the type has none), save and load.
    @Nullable public AttributeInstance instance(Attribute attribute) { return instances.get(attribute); }

    public ListTag save() {
        ListTag list = new ListTag();
        for (AttributeInstance inst : instances.values()) list.add(inst.save());
        return list;
    }

    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            Attribute attribute = Attribute.byId(tag.m_128461_("Name"));
            AttributeInstance inst = attribute == null ? null : instances.get(attribute);
            if (inst != null) inst.load(tag);
        }
    }
}
