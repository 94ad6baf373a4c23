// Plain stand-in for Minecraft's StreamEncoder (written from the mod's calls alone).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
