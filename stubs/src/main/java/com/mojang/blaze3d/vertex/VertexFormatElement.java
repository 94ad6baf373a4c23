// Plain stand-in for Minecraft's VertexFormatElement (written from the mod's calls alone).
package com.mojang.blaze3d.vertex;

/** One attribute of a vertex, with its size in bytes. */
public enum VertexFormatElement {
    /** Three floats. */
    POSITION(12),
    /** Four unsigned bytes: red, green, blue, alpha. */
    COLOR(4),
    /** Two floats: texture u, v. */
    UV0(8),
    /** Two shorts: overlay u, v. */
    UV1(4),
    /** Two shorts: block light, sky light. */
    UV2(4),
    /** Three signed bytes plus one byte of padding. */
    NORMAL(4);

    private final int byteSize;

    VertexFormatElement(int byteSize) {
        this.byteSize = byteSize;
    }

    public int byteSize() {
        return byteSize;
    }
}
