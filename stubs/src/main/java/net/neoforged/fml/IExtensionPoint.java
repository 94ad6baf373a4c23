// Plain stand-in for NeoForge's IExtensionPoint (written from the mod's calls alone).
package net.neoforged.fml;

/** Marks the interfaces a mod can offer through ModContainer.registerExtensionPoint. */
public interface IExtensionPoint {
}
