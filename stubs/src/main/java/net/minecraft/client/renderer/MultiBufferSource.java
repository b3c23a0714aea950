// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** Hands out one vertex buffer per render type. */
public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    /** Buffers per render type; ending a batch records its vertices as drawn and empties the buffer. */
    class BufferSource implements MultiBufferSource {
        /** One batch drawn: its render type and vertices. */
        public record Batch(RenderType type, List<BufferBuilder.Vertex> vertices) {}

        private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();
        private final List<Batch> drawn = new ArrayList<>();

        public BufferSource() {}

        @Override
        public VertexConsumer m_6299_(RenderType type) { return buffers.computeIfAbsent(type, t -> new BufferBuilder()); }

        /** endBatch(type) */
        public void m_109912_(RenderType type) {
            BufferBuilder b = buffers.get(type);
            if (b == null || b.vertices().isEmpty()) return;
            drawn.add(new Batch(type, List.copyOf(b.vertices())));
            b.clear();
        }

        /** Stand-in's own: the batches drawn so far. */
        public List<Batch> drawn() { return Collections.unmodifiableList(drawn); }
    }
}
