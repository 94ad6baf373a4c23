// Plain stand-in for NeoForge's ClientTickEvent (written from the mod's calls alone).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted on the game bus around each client tick. */
public abstract class ClientTickEvent extends Event {
    protected ClientTickEvent() {
    }

    /** Posted after the client tick (input, level, particles, sounds) ran. */
    public static class Post extends ClientTickEvent {
        public Post() {
        }
    }
}
