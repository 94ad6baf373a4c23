// Plain stand-in for Minecraft's ServerGamePacketListenerImpl (written from the mod's calls alone).
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.PacketListener;
import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

/**
 * The server's end of one player's connection. Every packet sent is kept, and handed to the
 * client's packet listener once one is attached ({@link #setReceiver}; client and server share one
 * process here).
 */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final List<Packet<?>> sentPackets = new ArrayList<>();
    @Nullable private PacketListener receiver;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    @SuppressWarnings("unchecked")
    public void send(Packet<?> packet) {
        sentPackets.add(packet);
        if (receiver != null) ((Packet<PacketListener>) packet).handle(receiver);
    }

    /** Every packet sent to this player, oldest first. */
    public List<Packet<?>> getSentPackets() { return Collections.unmodifiableList(sentPackets); }

    /** Attaches the client's listener that handles the packets sent from now on. */
    public void setReceiver(@Nullable PacketListener receiver) { this.receiver = receiver; }
}
