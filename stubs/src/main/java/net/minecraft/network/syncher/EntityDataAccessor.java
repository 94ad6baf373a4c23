// Plain stand-in for Minecraft's EntityDataAccessor (written from the mod's calls alone).
package net.minecraft.network.syncher;

/** The id of one synched entity value together with how its values are copied. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
