// Plain stand-in for Minecraft's PreparableReloadListener (written from the mod's calls alone).
package net.minecraft.server.packs.resources;

/** Something that reloads its state whenever the resources are (re)loaded. */
public interface PreparableReloadListener {
    void reload(ResourceManager resourceManager);
}
