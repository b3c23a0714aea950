// Stand-in for Minecraft's net.minecraft.client.renderer.entity.ItemRenderer.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Draws items; here it records which stack was drawn in which display context. */
public class ItemRenderer {
    /** One item drawn: a copy of the stack and its display context. */
    public record Drawn(ItemStack stack, ItemDisplayContext context) {}

    private final List<Drawn> drawn = new ArrayList<>();

    /** getFoilBuffer: the buffer of the type (the glint is not drawn here) */
    public static VertexConsumer m_115222_(MultiBufferSource buffer, RenderType type, boolean isItem, boolean foil) {
        return buffer.m_6299_(type);
    }

    /** renderStatic */
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay,
                          PoseStack pose, MultiBufferSource buffer, @Nullable Level level, int seed) {
        drawn.add(new Drawn(stack.m_41777_(), context));
    }

    /** Stand-in's own: the items drawn so far. */
    public List<Drawn> drawn() { return Collections.unmodifiableList(drawn); }
}
