// Plain stand-in for Minecraft's ResourceManager (written from the mod's calls alone).
package net.minecraft.server.packs.resources;

/** The resources of the loaded packs (see MultiPackResourceManager). */
public interface ResourceManager extends ResourceProvider {
}
