// Plain stand-in for Minecraft's MultiBufferSource (written from the mod's calls alone).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SequencedMap;

/** Hands out one vertex consumer per render type. */
@FunctionalInterface
public interface MultiBufferSource {
    /** A source where every render type shares the given memory, one batch at a time. */
    static BufferSource immediate(ByteBufferBuilder sharedBuffer) {
        return new BufferSource(sharedBuffer, new LinkedHashMap<>());
    }

    VertexConsumer getBuffer(RenderType renderType);

    /**
     * Batches per render type. Types with a fixed buffer keep their batch open until flushed;
     * the others share one buffer, so asking for a different shared type draws the open one first.
     */
    class BufferSource implements MultiBufferSource {
        protected final ByteBufferBuilder sharedBuffer;
        protected final SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers;
        protected final Map<RenderType, BufferBuilder> startedBuilders = new HashMap<>();
        protected RenderType lastSharedType;

        protected BufferSource(ByteBufferBuilder sharedBuffer, SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers) {
            this.sharedBuffer = sharedBuffer;
            this.fixedBuffers = fixedBuffers;
        }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            BufferBuilder started = startedBuilders.get(renderType);
            if (started != null) {
                return started;
            }
            ByteBufferBuilder memory = fixedBuffers.get(renderType);
            if (memory == null) {
                if (lastSharedType != null) {
                    endBatch(lastSharedType);
                }
                memory = sharedBuffer;
                lastSharedType = renderType;
            }
            BufferBuilder builder = new BufferBuilder(memory, renderType.mode(), renderType.format());
            startedBuilders.put(renderType, builder);
            return builder;
        }

        /** Draws every open batch. */
        public void endBatch() {
            if (lastSharedType != null) {
                endBatch(lastSharedType);
            }
            for (RenderType renderType : new ArrayList<>(fixedBuffers.keySet())) {
                endBatch(renderType);
            }
        }

        /** Draws the open batch of this type, if any. */
        public void endBatch(RenderType renderType) {
            BufferBuilder builder = startedBuilders.remove(renderType);
            if (builder == null) {
                return;
            }
            if (renderType == lastSharedType) {
                lastSharedType = null;
            }
            MeshData mesh = builder.build();
            if (mesh != null) {
                renderType.draw(mesh);
            }
        }
    }
}
