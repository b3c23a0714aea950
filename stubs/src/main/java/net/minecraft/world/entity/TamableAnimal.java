// Stand-in for Minecraft's net.minecraft.world.entity.TamableAnimal.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    @Nullable private UUID owner;
    private boolean tame;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    public boolean m_21824_() { return tame; }                     // isTame
    @Nullable @Override public UUID m_21805_() { return owner; }   // getOwnerUUID
    public void m_21828_(Player player) { tame = true; owner = player.m_20148_(); } // tame

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128379_("Tame", tame);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        // The game saves no Tame flag, deriving tameness from the owner, and also saves a Sitting
        // flag.
        tame = tag.m_128471_("Tame") || owner != null;
    }
}
