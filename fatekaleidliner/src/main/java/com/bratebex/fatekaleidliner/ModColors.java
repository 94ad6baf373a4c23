/*
 * Holds three RGB colors as float channels in 0–1, each an 8-bit value divided by 255, e.g. 0xCD /
 * 255 ≈ 0.804.
 */
package com.bratebex.fatekaleidliner;

public final class ModColors {
    public static final float PINK_RED = 0xF3 / 255f;
    public static final float PINK_GREEN = 0x8B / 255f;
    public static final float PINK_BLUE = 0xAA / 255f;

    public static final float GLOW_RED = 0xB4 / 255f;
    public static final float GLOW_GREEN = 0x68 / 255f;
    public static final float GLOW_BLUE = 0xFF / 255f;

    public static final float SAPPHIRE_RED = 0x00 / 255f;
    public static final float SAPPHIRE_GREEN = 0x00 / 255f;
    public static final float SAPPHIRE_BLUE = 0xCD / 255f;

    private ModColors() {}
}
