// Plain stand-in for Minecraft's SoundEvent (written from the mod's calls alone).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A named sound; it is heard 16 blocks away, further when louder than 1. */
public final class SoundEvent {
    private static final float DEFAULT_RANGE = 16.0F;

    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location);
    }

    public ResourceLocation getLocation() { return location; }

    /** How far away the sound is heard at the given volume. */
    public float getRange(float volume) {
        return volume > 1.0F ? DEFAULT_RANGE * volume : DEFAULT_RANGE;
    }

    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
