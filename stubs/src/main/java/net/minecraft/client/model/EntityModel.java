// Stand-in for Minecraft's net.minecraft.client.model.EntityModel.
package net.minecraft.client.model;

import java.util.function.Function;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Unlike Minecraft, this keeps no attack time, riding or young fields.
 */
public abstract class EntityModel<T extends Entity> extends Model {
    protected EntityModel() { this(RenderType::m_110458_); }

    protected EntityModel(Function<ResourceLocation, RenderType> renderType) { super(renderType); }

    /** prepareMobModel */
    public void m_6839_(T entity, float limbSwing, float limbSwingAmount, float partialTick) {}

    /** setupAnim */
    public abstract void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                                 float headPitch);
}
