// Plain stand-in for Minecraft's PlayerSkin (written from the mod's calls alone).
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

/** A player's skin texture and the arm width it is drawn with. */
public record PlayerSkin(ResourceLocation texture, Model model) {
    /** WIDE is the classic 4-pixel arm, SLIM the 3-pixel one. */
    public enum Model {
        SLIM,
        WIDE
    }
}
