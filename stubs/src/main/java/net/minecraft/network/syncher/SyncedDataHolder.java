// Plain stand-in for Minecraft's SyncedDataHolder (written from the mod's calls alone).
package net.minecraft.network.syncher;

/** Something that owns a SynchedEntityData (an entity); data ids are handed out per holder class. */
public interface SyncedDataHolder {
}
