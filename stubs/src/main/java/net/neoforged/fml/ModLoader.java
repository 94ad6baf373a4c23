// Plain stand-in for NeoForge's ModLoader (written from the mod's calls alone).
package net.neoforged.fml;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posts mod-bus events to every loaded mod, in load order (the game calls this at its fixed points). */
public final class ModLoader {
    private ModLoader() {}

    public static <T extends Event & IModBusEvent> T postEvent(T event) {
        for (ModContainer container : ModList.get().getMods()) container.getEventBus().post(event);
        return event;
    }
}
