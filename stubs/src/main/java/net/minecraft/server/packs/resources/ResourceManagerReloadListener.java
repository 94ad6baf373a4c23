// Plain stand-in for Minecraft's ResourceManagerReloadListener (written from the mod's calls alone).
package net.minecraft.server.packs.resources;

/** A reload listener that simply runs against the new resource manager. */
@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager resourceManager);

    @Override
    default void reload(ResourceManager resourceManager) {
        onResourceManagerReload(resourceManager);
    }
}
