// Plain stand-in for Minecraft's SpriteSet (written from the mod's calls alone).
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

/** The sprites listed in a particle type's description file. */
public interface SpriteSet {
    /** The sprite for this point of a particle's life (first at age 0, last at the end). */
    TextureAtlasSprite get(int age, int lifetime);

    TextureAtlasSprite get(RandomSource random);
}
