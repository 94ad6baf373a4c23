// Plain stand-in for Minecraft's DefaultVertexFormat (written from the mod's calls alone).
package com.mojang.blaze3d.vertex;

import static com.mojang.blaze3d.vertex.VertexFormatElement.COLOR;
import static com.mojang.blaze3d.vertex.VertexFormatElement.NORMAL;
import static com.mojang.blaze3d.vertex.VertexFormatElement.POSITION;
import static com.mojang.blaze3d.vertex.VertexFormatElement.UV0;
import static com.mojang.blaze3d.vertex.VertexFormatElement.UV1;
import static com.mojang.blaze3d.vertex.VertexFormatElement.UV2;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color", POSITION, COLOR);
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("position_tex_color", POSITION, UV0, COLOR);
    /** Entity geometry: position, colour, texture, overlay, light and normal. */
    public static final VertexFormat NEW_ENTITY = new VertexFormat("new_entity", POSITION, COLOR, UV0, UV1, UV2, NORMAL);

    private DefaultVertexFormat() {
    }
}
