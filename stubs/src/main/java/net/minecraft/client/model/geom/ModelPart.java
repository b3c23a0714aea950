// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelPart.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.NoSuchElementException;

import javax.annotation.Nullable;

import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** A named part of a model: pivot, rotation, visibility and its child parts; has no cubes here. */
public final class ModelPart {
    /** x, y, z: the pivot, in pixels */
    public float f_104200_, f_104201_, f_104202_;
    /** xRot, yRot, zRot, in radians */
    public float f_104203_, f_104204_, f_104205_;
    /** visible */
    public boolean f_104207_ = true;
    /** Stand-in's own: how many times this part was drawn while visible. */
    public int timesRendered;
    /** Stand-in's own: the pose matrix this part was last drawn with (null before the first draw). */
    @Nullable public Matrix4f lastPose;

    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) { this.children = children; }

    /** hasChild */
    public boolean m_233562_(String name) { return children.containsKey(name); }

    /** getChild */
    public ModelPart m_171324_(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new NoSuchElementException("Can't find part " + name);
        return part;
    }

    /** render: draws this part and its children if visible (here: counts it) */
    public void m_104301_(PoseStack pose, VertexConsumer consumer, int packedLight, int packedOverlay) {
        if (!f_104207_) return;
        timesRendered++;
        lastPose = new Matrix4f(pose.m_85850_().m_252922_());
        pose.m_85836_();
        pose.m_252880_(f_104200_ / 16f, f_104201_ / 16f, f_104202_ / 16f);
        for (ModelPart child : children.values()) child.m_104301_(pose, consumer, packedLight, packedOverlay);
        pose.m_85849_();
    }

    /** Stand-in's own: copies pivot and rotation from another part. */
    public void copyFrom(ModelPart other) {
        f_104200_ = other.f_104200_; f_104201_ = other.f_104201_; f_104202_ = other.f_104202_;
        f_104203_ = other.f_104203_; f_104204_ = other.f_104204_; f_104205_ = other.f_104205_;
    }
}
