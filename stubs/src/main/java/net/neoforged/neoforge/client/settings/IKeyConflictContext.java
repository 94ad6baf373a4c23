// Plain stand-in for NeoForge's IKeyConflictContext (written from the mod's calls alone).
package net.neoforged.neoforge.client.settings;

/** Decides when a key mapping is allowed to report presses. */
public interface IKeyConflictContext {
    boolean isActive();
}
