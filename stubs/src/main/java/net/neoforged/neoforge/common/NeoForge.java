// Plain stand-in for NeoForge's NeoForge class (written from the mod's calls alone).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

/** Holds the game bus: every event that is not a mod-bus event is posted here. */
public final class NeoForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder()
            .classChecker(type -> {
                if (IModBusEvent.class.isAssignableFrom(type))
                    throw new IllegalArgumentException(type.getName() + " is a mod-bus event and cannot go on the game bus");
            })
            .build();

    private NeoForge() {}
}
