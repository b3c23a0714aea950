// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private static final int NEVER = 32767;
    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;
    public int lifespan = 6000;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        m_32045_(stack);
    }

    @Override protected void m_8097_() {}

    public ItemStack m_32055_() { return item; }
    public void m_32045_(ItemStack stack) { this.item = stack; }
    public void m_32010_(int ticks) { this.pickupDelay = ticks; }
    public void m_32062_() { this.pickupDelay = NEVER; }  // never picked up

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != NEVER) pickupDelay--;
        // No terrain to rest on in the stand-in: the item drifts by its own motion with drag.
        m_6034_(m_20185_() + m_20184_().f_82479_, m_20186_() + m_20184_().f_82480_, m_20189_() + m_20184_().f_82481_);
        // Unlike the game, no gravity is added and nearby item entities never merge.
        m_20256_(m_20184_().m_82490_(0.98));
        if (!m_9236_().f_46443_ && ++age >= lifespan) m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // The stack itself is not saved or loaded here, unlike the game, which stores it under
        // Item.
        tag.m_128405_("Age", age);
        tag.m_128405_("PickupDelay", pickupDelay);
        tag.m_128405_("Lifespan", lifespan);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        age = tag.m_128451_("Age");
        if (tag.m_128441_("PickupDelay")) pickupDelay = tag.m_128451_("PickupDelay");
        if (tag.m_128441_("Lifespan")) lifespan = tag.m_128451_("Lifespan");
    }
}
