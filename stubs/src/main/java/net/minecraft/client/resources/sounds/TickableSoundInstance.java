// Plain stand-in for Minecraft's TickableSoundInstance (written from the mod's calls alone).
package net.minecraft.client.resources.sounds;

/** A sound the sound manager ticks while it plays; it ends once it reports stopped. */
public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
