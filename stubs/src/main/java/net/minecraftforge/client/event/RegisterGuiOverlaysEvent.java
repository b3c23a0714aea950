// Stand-in for Forge's net.minecraftforge.client.event.RegisterGuiOverlaysEvent.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.IModBusEvent;

/** Mods add HUD overlays; the list is in drawing order (later on top), the game's own ones included without a body. */
public class RegisterGuiOverlaysEvent extends Event implements IModBusEvent {
    /** One overlay in the drawing order; {@code overlay} is null for the game's own. */
    public record Entry(ResourceLocation id, @Nullable IGuiOverlay overlay) {}

    private final List<Entry> order = new ArrayList<>();

    public RegisterGuiOverlaysEvent() {
        for (VanillaGuiOverlay v : VanillaGuiOverlay.values()) order.add(new Entry(v.id(), null));
    }

    /** Drawn right above {@code other} (after what was already put above it). */
    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        int at = order.size();
        for (int i = 0; i < order.size(); i++) {
            if (order.get(i).id().equals(other)) {
                at = i + 1;
                while (at < order.size() && order.get(at).overlay() != null) at++;
                break;
            }
        }
        order.add(at, new Entry(key(id), overlay));
    }

    /** Drawn above everything registered so far. */
    public void registerAboveAll(String id, IGuiOverlay overlay) { order.add(new Entry(key(id), overlay)); }

    private static ResourceLocation key(String id) {
        return new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id);
    }

    /** Stand-in's own: every overlay in drawing order. */
    public List<Entry> getOrder() { return Collections.unmodifiableList(order); }
}
