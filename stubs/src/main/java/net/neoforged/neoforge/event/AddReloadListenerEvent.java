// Plain stand-in for NeoForge's AddReloadListenerEvent (written from the mod's calls alone).
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

/** Posted on the game bus when a server loads its data: at start and on /reload. */
public class AddReloadListenerEvent extends Event {
}
