// Plain stand-in for Minecraft's ByteBufferBuilder (written from the mod's calls alone).
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Growable memory that buffer builders write vertex bytes into. One builder uses it at a time;
 * building a mesh copies the bytes out and hands the space back.
 */
public class ByteBufferBuilder implements AutoCloseable {
    private ByteBuffer buffer;
    private int used;
    private boolean closed;

    public ByteBufferBuilder(int capacity) {
        this.buffer = ByteBuffer.allocate(capacity).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Reserves bytes at the end and returns their offset, doubling the memory when full. */
    int reserve(int bytes) {
        ensureOpen();
        if (used + bytes > buffer.capacity()) {
            int capacity = Math.max(buffer.capacity() * 2, used + bytes);
            ByteBuffer grown = ByteBuffer.allocate(capacity).order(ByteOrder.LITTLE_ENDIAN);
            grown.put(0, buffer, 0, used);
            buffer = grown;
        }
        int at = used;
        used += bytes;
        return at;
    }

    int used() {
        ensureOpen();
        return used;
    }

    ByteBuffer buffer() {
        return buffer;
    }

    /** Copies [from, used) out and releases that space. */
    ByteBuffer takeFrom(int from) {
        ensureOpen();
        ByteBuffer copy = ByteBuffer.allocate(used - from).order(ByteOrder.LITTLE_ENDIAN);
        copy.put(0, buffer, from, used - from);
        used = from;
        return copy;
    }

    private void ensureOpen() {
        if (closed) {
            throw new IllegalStateException("ByteBufferBuilder is closed");
        }
    }

    @Override
    public void close() {
        closed = true;
    }
}
