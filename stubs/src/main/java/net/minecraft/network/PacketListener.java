// Plain stand-in for Minecraft's PacketListener (written from the mod's calls alone).
package net.minecraft.network;

/** Something that handles packets arriving on a connection. */
public interface PacketListener {
}
