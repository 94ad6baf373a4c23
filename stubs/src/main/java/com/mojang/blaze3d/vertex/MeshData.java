// Plain stand-in for Minecraft's MeshData (written from the mod's calls alone).
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

/** A finished batch of vertices, ready to draw once. */
public class MeshData implements AutoCloseable {
    private final ByteBuffer vertexBuffer;
    private final DrawState drawState;
    private boolean closed;

    MeshData(ByteBuffer vertexBuffer, DrawState drawState) {
        this.vertexBuffer = vertexBuffer;
        this.drawState = drawState;
    }

    /** The vertex bytes, laid out by the draw state's format. */
    public ByteBuffer vertexBuffer() {
        if (closed) {
            throw new IllegalStateException("MeshData is closed");
        }
        return vertexBuffer;
    }

    public DrawState drawState() {
        return drawState;
    }

    boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    public record DrawState(VertexFormat format, int vertexCount, VertexFormat.Mode mode) {
    }
}
