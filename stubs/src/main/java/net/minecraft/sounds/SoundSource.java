// Plain stand-in for Minecraft's SoundSource (written from the mod's calls alone).
package net.minecraft.sounds;

/** The volume category a sound plays in. */
public enum SoundSource {
    MASTER("master"),
    NEUTRAL("neutral"),
    PLAYERS("players");

    private final String name;

    SoundSource(String name) { this.name = name; }

    public String getName() { return name; }
}
