// Stand-in for Minecraft's net.minecraft.world.item.SpawnEggItem.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class SpawnEggItem extends Item {
    private static final List<SpawnEggItem> EGGS = new ArrayList<>();
    @Nullable private final EntityType<?> defaultType;

    public SpawnEggItem(@Nullable EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        this.defaultType = defaultType;
        EGGS.add(this);
    }

    // Forge's hook: the type this egg spawns (ForgeSpawnEggItem resolves its supplier here).
    @Nullable
    protected EntityType<?> getDefaultType() { return defaultType; }

    /** useOn: the egg's entity spawns on the clicked face (centred, random yaw); one egg used. */
    @Override
    public net.minecraft.world.InteractionResult m_6225_(net.minecraft.world.item.context.UseOnContext context) {
        // Unlike Minecraft's useOn, no spawner is reconfigured, the stack's EntityTag and name are
        // ignored, and the mob is not finalized. It always spawns beside the clicked face, and a
        // failed spawn gives PASS rather than CONSUME.
        net.minecraft.world.level.Level level = context.m_43725_();
        if (level.f_46443_) return net.minecraft.world.InteractionResult.SUCCESS;
        EntityType<?> type = getDefaultType();
        net.minecraft.world.entity.Entity entity = type == null ? null : type.m_20615_(level);
        if (entity == null) return net.minecraft.world.InteractionResult.PASS;
        net.minecraft.core.BlockPos pos = context.m_8083_();
        int dx = 0, dy = 0, dz = 0;
        switch (context.m_43719_()) {
            case DOWN -> dy = -1; case UP -> dy = 1; case NORTH -> dz = -1;
            case SOUTH -> dz = 1; case WEST -> dx = -1; case EAST -> dx = 1;
        }
        entity.m_7678_(pos.m_123341_() + dx + 0.5, pos.m_123342_() + dy, pos.m_123343_() + dz + 0.5,
                level.m_213780_().m_188501_() * 360F, 0F);
        level.m_7967_(entity);
        context.m_43722_().m_41774_(1);
        return net.minecraft.world.InteractionResult.CONSUME;
    }

    @Nullable
    public static SpawnEggItem m_43213_(@Nullable EntityType<?> type) {
        for (SpawnEggItem egg : EGGS) if (type != null && egg.getDefaultType() == type) return egg;
        return null;
    }
}
