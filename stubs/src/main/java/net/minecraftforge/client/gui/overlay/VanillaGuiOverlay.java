// Stand-in for Forge's net.minecraftforge.client.gui.overlay.VanillaGuiOverlay.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/** The game's own HUD elements, by id. */
public enum VanillaGuiOverlay {
    PLAYER_HEALTH("player_health");

    private final ResourceLocation id;

    VanillaGuiOverlay(String id) { this.id = new ResourceLocation("minecraft", id); }

    public ResourceLocation id() { return id; }
}
