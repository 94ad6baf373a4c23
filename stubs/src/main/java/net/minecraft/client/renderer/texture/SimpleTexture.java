// Plain stand-in for Minecraft's SimpleTexture (written from the mod's calls alone).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/** A texture read from one image file of the resources. */
public class SimpleTexture extends AbstractTexture {
    protected final ResourceLocation location;

    public SimpleTexture(ResourceLocation location) {
        this.location = location;
    }

    /** Decodes the image (there is no GPU to upload it to); fails when it is missing or unreadable. */
    public void load(ResourceManager resources) throws IOException {
        try (InputStream in = resources.getResource(location)
                .orElseThrow(() -> new FileNotFoundException(location.toString())).open();
             NativeImage image = NativeImage.read(in)) {
            if (image.getWidth() == 0 || image.getHeight() == 0) {
                throw new IOException("Empty image: " + location);
            }
        }
    }
}
