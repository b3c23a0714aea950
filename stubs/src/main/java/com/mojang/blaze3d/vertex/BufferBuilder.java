// Stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferBuilder.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Collects the vertices given to it (already transformed); draws nothing. */
public class BufferBuilder implements VertexConsumer {
    /** One finished vertex: position, ARGB colour, texture uv, overlay and light, normal. */
    public record Vertex(double x, double y, double z, int color, float u, float v, int overlay, int light,
                         float nx, float ny, float nz) {}

    private final List<Vertex> vertices = new ArrayList<>();
    private double x, y, z;
    private int color = 0xFFFFFFFF, overlay, light;
    private float u, v, nx, ny, nz;

    @Override public VertexConsumer m_5483_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; return this; }

    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) {
        color = (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | b & 0xFF;
        return this;
    }

    @Override public VertexConsumer m_7421_(float u, float v) { this.u = u; this.v = v; return this; }

    @Override public VertexConsumer m_86008_(int packedOverlay) { overlay = packedOverlay; return this; }

    @Override public VertexConsumer m_85969_(int packedLight) { light = packedLight; return this; }

    @Override public VertexConsumer m_5601_(float x, float y, float z) { nx = x; ny = y; nz = z; return this; }

    @Override public void m_5752_() {
        vertices.add(new Vertex(x, y, z, color, u, v, overlay, light, nx, ny, nz));
        color = 0xFFFFFFFF;
    }

    /** Stand-in's own: the vertices finished so far. */
    public List<Vertex> vertices() { return Collections.unmodifiableList(vertices); }

    /** Stand-in's own: forgets the vertices. */
    public void clear() { vertices.clear(); }
}
