// Plain stand-in for NeoForge's IModBusEvent marker (written from the mod's calls alone).
package net.neoforged.fml.event;

/** Marks events that travel on a mod's own bus; the mod bus accepts only these, the game bus none of them. */
public interface IModBusEvent {
}
