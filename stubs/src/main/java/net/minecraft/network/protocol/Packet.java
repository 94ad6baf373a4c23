// Plain stand-in for Minecraft's Packet (written from the mod's calls alone).
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** A game packet, handled by the receiving side's listener. */
public interface Packet<T extends PacketListener> {
    void handle(T handler);
}
