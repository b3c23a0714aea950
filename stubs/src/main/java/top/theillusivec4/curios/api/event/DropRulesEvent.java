// Stand-in for Curios' top.theillusivec4.curios.api.event.DropRulesEvent.
package top.theillusivec4.curios.api.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEvent;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/** Fired when a wearer dies, before its curios drop: listeners add per-stack drop rules. */
public class DropRulesEvent extends LivingEvent {
    public record DropOverride(Predicate<ItemStack> predicate, ICurio.DropRule rule) {}

    private final ICuriosItemHandler curioHandler;
    private final List<DropOverride> overrides = new ArrayList<>();

    /**
     * Takes only the wearer and handler, unlike Curios, whose event also carries the damage
     * source, looting level and recently-hit flag.
     */
    public DropRulesEvent(LivingEntity entity, ICuriosItemHandler curioHandler) {
        super(entity);
        this.curioHandler = curioHandler;
    }

    public ICuriosItemHandler getCurioHandler() { return curioHandler; }

    public void addOverride(Predicate<ItemStack> predicate, ICurio.DropRule dropRule) {
        overrides.add(new DropOverride(predicate, dropRule));
    }

    public List<DropOverride> getOverrides() { return Collections.unmodifiableList(overrides); }
}
