// Stand-in for Minecraft's net.minecraft.world.entity.npc.AbstractVillager.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends AgeableMob {
    private MerchantOffers offers;  // plain: empty until something adds to it

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) { super(type, level); }

    public MerchantOffers m_6616_() {  // getOffers
        // Unlike the game, no trades are generated on first call.
        if (offers == null) offers = new MerchantOffers();
        return offers;
    }
}
