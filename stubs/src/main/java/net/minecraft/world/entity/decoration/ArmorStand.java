// Stand-in for Minecraft's net.minecraft.world.entity.decoration.ArmorStand.
package net.minecraft.world.entity.decoration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    /**
     * A plain field rather than synced entity data as in vanilla, and the only flag this class
     * saves.
     */
    private boolean showArms;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) { super(type, level); }

    public void m_31675_(boolean showArms) { this.showArms = showArms; }  // setShowArms

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("ShowArms", showArms);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        showArms = tag.m_128471_("ShowArms");
    }
}
