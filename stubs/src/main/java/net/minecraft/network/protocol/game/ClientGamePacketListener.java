// Plain stand-in for Minecraft's ClientGamePacketListener (written from the mod's calls alone).
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/** The client's handler for game packets from the server. */
public interface ClientGamePacketListener extends PacketListener {
    void handleStopSoundEvent(ClientboundStopSoundPacket packet);
}
