// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexConsumer.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Takes a vertex element by element; endVertex closes it. */
public interface VertexConsumer {
    /** vertex (position already transformed) */
    VertexConsumer m_5483_(double x, double y, double z);

    /** color */
    VertexConsumer m_6122_(int r, int g, int b, int a);

    /** uv */
    VertexConsumer m_7421_(float u, float v);

    /** overlayCoords */
    VertexConsumer m_86008_(int packedOverlay);

    /** uv2 (packed light) */
    VertexConsumer m_85969_(int packedLight);

    /** normal */
    VertexConsumer m_5601_(float x, float y, float z);

    /** endVertex */
    void m_5752_();

    /** vertex, transformed by the pose matrix */
    default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        Vector4f v = pose.transform(new Vector4f(x, y, z, 1f));
        return m_5483_(v.x, v.y, v.z);
    }

    /** normal, transformed by the normal matrix */
    default VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) {
        Vector3f n = normal.transform(new Vector3f(x, y, z));
        return m_5601_(n.x, n.y, n.z);
    }
}
