// Plain stand-in for Minecraft's Mth (written from the mod's calls alone).
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static int floor(double v) { return (int) Math.floor(v); }

    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    public static double lerp(double t, double a, double b) { return a + t * (b - a); }

    /**
     * Exact here; the game's Mth.cos reads a precomputed sine table, so its results differ
     * slightly.
     */
    public static float cos(float v) { return (float) Math.cos(v); }
}
