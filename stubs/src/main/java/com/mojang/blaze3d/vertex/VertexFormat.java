// Plain stand-in for Minecraft's VertexFormat (written from the mod's calls alone).
package com.mojang.blaze3d.vertex;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** An ordered list of vertex elements; each element sits at a fixed byte offset in the vertex. */
public class VertexFormat {
    private final String name;
    private final List<VertexFormatElement> elements;
    private final Map<VertexFormatElement, Integer> offsets = new EnumMap<>(VertexFormatElement.class);
    private final int vertexSize;

    VertexFormat(String name, VertexFormatElement... elements) {
        this.name = name;
        this.elements = List.of(elements);
        int offset = 0;
        for (VertexFormatElement element : elements) {
            offsets.put(element, offset);
            offset += element.byteSize();
        }
        this.vertexSize = offset;
    }

    public List<VertexFormatElement> getElements() {
        return elements;
    }

    public boolean contains(VertexFormatElement element) {
        return offsets.containsKey(element);
    }

    public int getOffset(VertexFormatElement element) {
        Integer offset = offsets.get(element);
        if (offset == null) {
            throw new IllegalArgumentException(element + " is not part of " + name);
        }
        return offset;
    }

    public int getVertexSize() {
        return vertexSize;
    }

    @Override
    public String toString() {
        return name + elements;
    }

    /** How vertices group into primitives. */
    public enum Mode {
        /** Four vertices per quad. */
        QUADS
    }
}
