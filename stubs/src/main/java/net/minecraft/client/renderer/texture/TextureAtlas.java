// Plain stand-in for Minecraft's TextureAtlas (written from the mod's calls alone).
package net.minecraft.client.renderer.texture;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Many sprites packed into one texture; sprites are looked up by name. */
public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");
    private static final ResourceLocation MISSING = ResourceLocation.withDefaultNamespace("missingno");

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();
    private TextureAtlasSprite missing;

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
        upload(List.of());
    }

    public ResourceLocation location() {
        return location;
    }

    /**
     * Replaces the atlas contents: sprites (plus a 16x16 missing sprite) are packed tallest first
     * into rows of a square-ish power-of-two atlas, and each gets its UV rectangle.
     */
    public void upload(List<SpriteContents> contents) {
        List<SpriteContents> all = new ArrayList<>(contents);
        SpriteContents missingContents = new SpriteContents(MISSING, 16, 16);
        all.add(missingContents);
        all.sort(Comparator.comparingInt(SpriteContents::height).reversed());
        long area = 0;
        int widest = 1;
        for (SpriteContents sprite : all) {
            area += (long) sprite.width() * sprite.height();
            widest = Math.max(widest, sprite.width());
        }
        int width = powerOfTwoAtLeast(Math.max(widest, (int) Math.ceil(Math.sqrt(area))));
        int[] xs = new int[all.size()];
        int[] ys = new int[all.size()];
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < all.size(); i++) {
            SpriteContents sprite = all.get(i);
            if (x + sprite.width() > width) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            xs[i] = x;
            ys[i] = y;
            x += sprite.width();
            rowHeight = Math.max(rowHeight, sprite.height());
        }
        int height = powerOfTwoAtLeast(y + rowHeight);
        sprites.clear();
        for (int i = 0; i < all.size(); i++) {
            TextureAtlasSprite sprite = new TextureAtlasSprite(all.get(i), width, height, xs[i], ys[i]);
            if (all.get(i) == missingContents) {
                missing = sprite;
            } else {
                sprites.put(all.get(i).name(), sprite);
            }
        }
    }

    private static int powerOfTwoAtLeast(int value) {
        return value <= 1 ? 1 : Integer.highestOneBit(value - 1) << 1;
    }

    /** The sprite of that name, or the missing sprite. */
    public TextureAtlasSprite getSprite(ResourceLocation name) {
        return sprites.getOrDefault(name, missing);
    }
}
