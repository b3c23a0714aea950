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

    @Nullable
    public static SpawnEggItem m_43213_(@Nullable EntityType<?> type) {
        for (SpawnEggItem egg : EGGS) if (type != null && egg.getDefaultType() == type) return egg;
        return null;
    }
}
