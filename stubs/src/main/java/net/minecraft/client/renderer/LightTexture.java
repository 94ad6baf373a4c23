// Plain stand-in for Minecraft's LightTexture (written from the mod's calls alone).
package net.minecraft.client.renderer;

/** Packed light values: block light in the low 16 bits, sky light in the high 16 bits. */
public final class LightTexture {
    /** Block light 15 and sky light 15, each stored as level << 4. */
    public static final int FULL_BRIGHT = (15 << 4) << 16 | 15 << 4;

    private LightTexture() {
    }
}
