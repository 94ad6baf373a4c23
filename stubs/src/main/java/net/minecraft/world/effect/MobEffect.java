// Plain stand-in for Minecraft's MobEffect (written from the mod's calls alone).
package net.minecraft.world.effect;

/** A kind of status effect: its category and the colour of its particles. */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() { return category; }

    /** Packed 0xRRGGBB. */
    public int getColor() { return color; }
}
