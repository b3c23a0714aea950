// Stand-in for Minecraft's net.minecraft.client.Minecraft.
package net.minecraft.client;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.phys.HitResult;

/** The client: its level, local player, options, font, the open screen and the render helpers. */
public class Minecraft {
    private static Minecraft instance;

    /** level */
    @Nullable public ClientLevel f_91073_;
    /** player */
    @Nullable public LocalPlayer f_91074_;
    /** options */
    public final Options f_91066_ = new Options();
    /** font */
    public final Font f_91062_ = new Font();
    /** hitResult: what the crosshair points at */
    @Nullable public HitResult f_91077_;
    /** screen: the open screen, or null in game */
    @Nullable public Screen f_91080_;

    /** Stand-in's own: the scaled GUI size screens and overlays are laid out in. */
    public int guiWidth = 427, guiHeight = 240;

    private final EntityModelSet entityModels = new EntityModelSet();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(itemRenderer, entityModels);
    private final RenderBuffers renderBuffers = new RenderBuffers();

    protected Minecraft() { instance = this; }

    /** getInstance (made on first use) */
    public static Minecraft m_91087_() {
        if (instance == null) new Minecraft();
        return instance;
    }

    /** setScreen: closes nothing, opens the given screen (null goes back to the game) and lays it out. */
    public void m_91152_(@Nullable Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, guiWidth, guiHeight);
    }

    /** renderBuffers */
    public RenderBuffers m_91269_() { return renderBuffers; }
    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }
    /** getBlockEntityRenderDispatcher */
    public BlockEntityRenderDispatcher m_167982_() { return blockEntityRenderDispatcher; }
    /** getEntityModels */
    public EntityModelSet m_167973_() { return entityModels; }
}
