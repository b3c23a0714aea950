// Stand-in for Forge's net.minecraftforge.event.entity.living.AnimalTameEvent.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;

/** Fired when a player tames an animal; cancelling keeps it wild. */
@Cancelable
public class AnimalTameEvent extends LivingEvent {
    private final Animal animal;
    private final Player tamer;

    public AnimalTameEvent(Animal animal, Player tamer) {
        super(animal);
        this.animal = animal;
        this.tamer = tamer;
    }

    public Animal getAnimal() { return animal; }

    public Player getTamer() { return tamer; }
}
