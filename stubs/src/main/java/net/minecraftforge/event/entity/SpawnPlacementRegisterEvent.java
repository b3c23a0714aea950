// Stand-in for Forge's net.minecraftforge.event.entity.SpawnPlacementRegisterEvent.
package net.minecraftforge.event.entity;

import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/**
 * Records each type's spawn rule into the given map. An AND/OR rule keeps the rule it combines
 * with as {@code previous}; REPLACE drops it.
 */
public class SpawnPlacementRegisterEvent extends Event implements IModBusEvent {
    public enum Operation { OR, AND, REPLACE }

    public record Placement(SpawnPlacements.Type placementType, Heightmap.Types heightmap,
                            SpawnPlacements.SpawnPredicate<?> predicate, Operation operation, Placement previous) {}

    private final Map<EntityType<?>, Placement> map;

    public SpawnPlacementRegisterEvent(Map<EntityType<?>, Placement> map) { this.map = map; }

    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacements.Type placementType, Heightmap.Types heightmap,
                                            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        Placement previous = operation == Operation.REPLACE ? null : map.get(entityType);
        map.put(entityType, new Placement(placementType, heightmap, predicate, operation, previous));
    }
}
