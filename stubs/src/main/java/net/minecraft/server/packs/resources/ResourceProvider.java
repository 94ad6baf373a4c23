// Plain stand-in for Minecraft's ResourceProvider (written from the mod's calls alone).
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** Looks resources up by id. */
public interface ResourceProvider {
    Optional<Resource> getResource(ResourceLocation location);

    /** Opens the resource as UTF-8 text; fails when it is missing. */
    default BufferedReader openAsReader(ResourceLocation location) throws IOException {
        Resource resource = getResource(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
        return new BufferedReader(new InputStreamReader(resource.open(), StandardCharsets.UTF_8));
    }
}
