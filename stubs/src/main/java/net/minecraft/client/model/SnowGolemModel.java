// Stand-in for Minecraft's net.minecraft.client.model.SnowGolemModel.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class SnowGolemModel<T extends Entity> extends HierarchicalModel<T> {
    private final ModelPart root;
    private final ModelPart head;

    public SnowGolemModel(ModelPart root) {
        this.root = root;
        this.head = root.m_171324_("head");
    }

    /** getHead */
    public ModelPart m_103851_() { return head; }

    @Override
    public ModelPart m_142109_() { return root; }

    /**
     * Empty here; Minecraft's version turns the head and upper body with the look.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                        float headPitch) {}
}
