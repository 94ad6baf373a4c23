// Plain stand-in for Minecraft's MultiPackResourceManager (written for the stand-in): resources from the classpath.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * Resources of every jar and folder on the class path: the id ns:path is the file
 * {directory}/ns/path ("assets" for client resources, "data" for server data).
 */
public class MultiPackResourceManager implements ResourceManager {
    private final String directory;
    private final ClassLoader classLoader;

    public MultiPackResourceManager(String directory, ClassLoader classLoader) {
        this.directory = directory;
        this.classLoader = classLoader;
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        URL url = classLoader.getResource(directory + "/" + location.getNamespace() + "/" + location.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }
}
