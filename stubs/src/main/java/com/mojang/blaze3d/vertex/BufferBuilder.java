// Plain stand-in for Minecraft's BufferBuilder (written from the mod's calls alone).
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.util.EnumSet;
import java.util.Set;

/**
 * Writes vertices into a ByteBufferBuilder in the byte layout of its format. Setters for elements
 * the format lacks are ignored; a vertex missing one of the format's elements is an error.
 */
public class BufferBuilder implements VertexConsumer {
    private final ByteBufferBuilder memory;
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final int start;
    private final Set<VertexFormatElement> missing = EnumSet.noneOf(VertexFormatElement.class);
    private int vertices;
    private int current = -1;
    private boolean building = true;

    public BufferBuilder(ByteBufferBuilder memory, VertexFormat.Mode mode, VertexFormat format) {
        this.memory = memory;
        this.mode = mode;
        this.format = format;
        this.start = memory.used();
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        ensureBuilding();
        endVertex();
        current = memory.reserve(format.getVertexSize());
        vertices++;
        missing.addAll(format.getElements());
        missing.remove(VertexFormatElement.POSITION);
        int at = current + format.getOffset(VertexFormatElement.POSITION);
        ByteBuffer buffer = memory.buffer();
        buffer.putFloat(at, x);
        buffer.putFloat(at + 4, y);
        buffer.putFloat(at + 8, z);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        int at = element(VertexFormatElement.COLOR);
        if (at >= 0) {
            ByteBuffer buffer = memory.buffer();
            buffer.put(at, (byte) red);
            buffer.put(at + 1, (byte) green);
            buffer.put(at + 2, (byte) blue);
            buffer.put(at + 3, (byte) alpha);
        }
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        int at = element(VertexFormatElement.UV0);
        if (at >= 0) {
            memory.buffer().putFloat(at, u).putFloat(at + 4, v);
        }
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return shorts(VertexFormatElement.UV1, u, v);
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        return shorts(VertexFormatElement.UV2, u, v);
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        int at = element(VertexFormatElement.NORMAL);
        if (at >= 0) {
            ByteBuffer buffer = memory.buffer();
            buffer.put(at, normalByte(x));
            buffer.put(at + 1, normalByte(y));
            buffer.put(at + 2, normalByte(z));
        }
        return this;
    }

    /** Finishes the batch; null when no vertex was written. */
    public MeshData build() {
        ensureBuilding();
        endVertex();
        building = false;
        ByteBuffer bytes = memory.takeFrom(start);
        if (vertices == 0) {
            return null;
        }
        return new MeshData(bytes, new MeshData.DrawState(format, vertices, mode));
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        return mesh;
    }

    private VertexConsumer shorts(VertexFormatElement element, int u, int v) {
        int at = element(element);
        if (at >= 0) {
            memory.buffer().putShort(at, (short) u).putShort(at + 2, (short) v);
        }
        return this;
    }

    /** Byte position of the element in the current vertex, or -1 when the format lacks it. */
    private int element(VertexFormatElement element) {
        ensureBuilding();
        if (current < 0) {
            throw new IllegalStateException("Not building a vertex: call addVertex first");
        }
        if (!format.contains(element)) {
            return -1;
        }
        // Setting the same element twice in one vertex writes over the first value here.
        // Minecraft's BufferBuilder ignores an element already filled for the current vertex and
        // keeps the first value.
        missing.remove(element);
        return current + format.getOffset(element);
    }

    private void endVertex() {
        if (current >= 0 && !missing.isEmpty()) {
            throw new IllegalStateException("Missing elements in vertex: " + missing);
        }
    }

    private void ensureBuilding() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
    }

    private static byte normalByte(float value) {
        return (byte) ((int) (Math.max(-1.0F, Math.min(1.0F, value)) * 127.0F) & 0xFF);
    }
}
