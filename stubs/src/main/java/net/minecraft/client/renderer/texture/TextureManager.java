// Plain stand-in for Minecraft's TextureManager (written from the mod's calls alone).
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Textures by id: registered ones (atlases) and image files loaded on first request. */
public class TextureManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(TextureManager.class);

    private final ResourceManager resources;
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public TextureManager(ResourceManager resources) {
        this.resources = resources;
    }

    public void register(ResourceLocation location, AbstractTexture texture) {
        textures.put(location, texture);
    }

    /** The texture for the id; an unknown id is loaded from its image file (a missing file is logged). */
    public AbstractTexture getTexture(ResourceLocation location) {
        AbstractTexture texture = textures.get(location);
        if (texture == null) {
            SimpleTexture loaded = new SimpleTexture(location);
            try {
                loaded.load(resources);
            } catch (IOException e) {
                LOGGER.warn("Failed to load texture {}: {}", location, e.toString());
            }
            textures.put(location, loaded);
            texture = loaded;
        }
        return texture;
    }
}
