// Plain stand-in for Minecraft's StreamDecoder (written from the mod's calls alone).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
