// Plain stand-in for Minecraft's InteractionResult (written from the mod's calls alone).
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL
}
