// Plain stand-in for Minecraft's ClientboundStopSoundPacket (written from the mod's calls alone).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import org.jetbrains.annotations.Nullable;

/** Tells the client to stop playing a sound (by name and/or source; null means any). */
public class ClientboundStopSoundPacket implements Packet<ClientGamePacketListener> {
    @Nullable private final ResourceLocation name;
    @Nullable private final SoundSource source;

    public ClientboundStopSoundPacket(@Nullable ResourceLocation name, @Nullable SoundSource source) {
        this.name = name;
        this.source = source;
    }

    @Nullable public ResourceLocation getName() { return name; }

    @Nullable public SoundSource getSource() { return source; }

    @Override public void handle(ClientGamePacketListener handler) { handler.handleStopSoundEvent(this); }
}
