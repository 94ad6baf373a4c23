/*
 * Measures a particle definition's average opacity. The definition JSON is read through the client
 * resource manager, every quoted namespaced id in it is taken as a sprite, and each sprite is
 * loaded from textures/particle/<path>.png. Each sprite's alpha is averaged over every pixel, and
 * then those per-sprite means are averaged. Any failure along the way yields -1.0 instead of an
 * exception.
 */
package com.bratebex.fatekaleidliner.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.bratebex.fatekaleidliner.FateKaleidLiner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/**
 * Measures the mean alpha of a particle definition's sprites from the packaged
 * textures.
 */
public final class SpriteAlpha {

    private SpriteAlpha() {
    }

    /**
     * Mean alpha over a full sprite square, transparent pixels included,
     * averaged across the sprites the named definition lists.
     *
     * @param definitionId a {@code namespace:path} whose matching particle-definition
     *                     JSON lists {@code textures}.
     * @return the mean on a 0..255 scale, or {@code -1.0} when the resources can't be read.
     */
    public static double meanAlpha(String definitionId) {
        ResourceLocation id = ResourceLocation.tryParse(definitionId);
        if (id == null) {
            return -1.0;
        }
        try {
            // An id such as ns:foo resolves to ns:particles/foo.json.
            String json = readText(ResourceLocation.fromNamespaceAndPath(id.getNamespace(),
                    "particles/" + id.getPath() + ".json"));
            if (json == null) {
                return -1.0;
            }
            List<String> textures = parseTextures(json);
            if (textures.isEmpty()) {
                return -1.0;
            }
            double sum = 0.0;
            for (String texture : textures) {
                ResourceLocation sprite = ResourceLocation.tryParse(texture);
                if (sprite == null) {
                    // A single unparsable entry fails the whole measurement rather than being
                    // skipped.
                    return -1.0;
                }
                double spriteMean = meanAlphaOfTexture(ResourceLocation.fromNamespaceAndPath(
                        sprite.getNamespace(), "textures/particle/" + sprite.getPath() + ".png"));
                if (spriteMean < 0.0) {
                    return -1.0;
                }
                sum += spriteMean;
            }
            // Each sprite weighs equally whatever its pixel size: means of 30 and 50 give 40.
            return sum / textures.size();
        } catch (Exception e) {
            FateKaleidLiner.LOGGER.warn("[FKL-VFX-ALPHA] could not measure {}: {}", definitionId, e.toString());
            return -1.0;
        }
    }

    private static double meanAlphaOfTexture(ResourceLocation texture) {
        try {
            var resource = Minecraft.getInstance().getResourceManager().getResource(texture).orElse(null);
            if (resource == null) {
                return -1.0;
            }
            // Both the stream and the native image are closed when the block exits.
            try (var in = resource.open(); NativeImage image = NativeImage.read(in)) {
                long sum = 0;
                long count = 0;
                for (int y = 0; y < image.getHeight(); y++) {
                    for (int x = 0; x < image.getWidth(); x++) {
                        // Alpha sits in the top eight bits of the packed pixel; the unsigned shift
                        // and mask give 0..255.
                        sum += (image.getPixelRGBA(x, y) >>> 24) & 0xFF;
                        count++;
                    }
                }
                // A zero count arises only from a zero-sized image, which is reported as
                // unreadable.
                return count == 0 ? -1.0 : (double) sum / (double) count;
            }
        } catch (Exception e) {
            FateKaleidLiner.LOGGER.warn("[FKL-VFX-ALPHA] could not read {}: {}", texture, e.toString());
            return -1.0;
        }
    }

    private static String readText(ResourceLocation id) {
        try {
            var resource = Minecraft.getInstance().getResourceManager().getResource(id).orElse(null);
            if (resource == null) {
                return null;
            }
            try (var stream = resource.open()) {
                return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // The exception is swallowed here, so an unreadable definition reaches meanAlpha as
            // null and is not logged.
            return null;
        }
    }

    private static List<String> parseTextures(String json) {
        List<String> found = new ArrayList<>();
        // Every quoted lowercase namespace:path string anywhere in the document matches, in order;
        // duplicates are kept and counted twice in the mean.
        Matcher matcher = Pattern.compile("\"([a-z0-9_.-]+:[a-z0-9_./-]+)\"").matcher(json);
        while (matcher.find()) {
            found.add(matcher.group(1));
        }
        return found;
    }
}
