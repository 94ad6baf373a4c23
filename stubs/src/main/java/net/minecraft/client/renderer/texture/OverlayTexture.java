// Plain stand-in for Minecraft's OverlayTexture (written from the mod's calls alone).
package net.minecraft.client.renderer.texture;

/**
 * Packed overlay coordinates: u (0..15, white flash strength) in the low 16 bits and v in the high
 * bits, where a low v row tints red for hurt and the row at 10 leaves colours untouched.
 */
public final class OverlayTexture {
    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
