// Plain stand-in for Minecraft's RenderBuffers (written from the mod's calls alone).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;

/** The buffers the level is drawn through. */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource =
            MultiBufferSource.immediate(new ByteBufferBuilder(786_432));

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}
