// Plain stand-in for Minecraft's BakedQuad (written from the mod's calls alone).
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

/** One baked face: four corners (positions in blocks, UVs on the atlas), its direction and sprite. */
public class BakedQuad {
    private final float[] positions;
    private final float[] uvs;
    private final Direction direction;
    private final TextureAtlasSprite sprite;

    /**
     * @param positions 12 floats: x, y, z of the four corners, in blocks
     * @param uvs       8 floats: u, v of the four corners on the atlas
     */
    public BakedQuad(float[] positions, float[] uvs, Direction direction, TextureAtlasSprite sprite) {
        if (positions.length != 12 || uvs.length != 8) {
            throw new IllegalArgumentException("A quad needs 4 corners");
        }
        this.positions = positions.clone();
        this.uvs = uvs.clone();
        this.direction = direction;
        this.sprite = sprite;
    }

    public float[] positions() {
        return positions.clone();
    }

    public float[] uvs() {
        return uvs.clone();
    }

    public Direction getDirection() {
        return direction;
    }

    public TextureAtlasSprite getSprite() {
        return sprite;
    }
}
