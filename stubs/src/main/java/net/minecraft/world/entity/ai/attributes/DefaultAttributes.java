// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.DefaultAttributes.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    // Any living type without its own entry (vanilla mobs) gets the living attributes.
    private static final AttributeSupplier LIVING = new AttributeSupplier.Builder()
            .m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_)
            .m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_).m_22265_();

    static {
        SUPPLIERS.put(EntityType.f_20532_, new AttributeSupplier.Builder() // player
                .m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_).m_22268_(Attributes.f_22279_, 0.1)
                .m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_).m_22268_(Attributes.f_22281_, 1.0)
                .m_22266_(Attributes.f_22283_).m_22265_());
        AttributeSupplier monster = Monster.m_33035_().m_22265_(); // the vanilla monsters the stand-in can spawn
        for (EntityType<?> type : new EntityType<?>[] {EntityType.f_20524_, EntityType.f_20497_, EntityType.f_20501_, EntityType.f_20526_, EntityType.f_20468_})
            SUPPLIERS.put(type, monster);
    }

    // Stand-in helpers: the host's EntityAttributeCreationEvent puts the mod's suppliers here.
    public static void register(EntityType<?> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }
    public static AttributeSupplier supplierFor(EntityType<?> type) { return SUPPLIERS.getOrDefault(type, LIVING); }
}
