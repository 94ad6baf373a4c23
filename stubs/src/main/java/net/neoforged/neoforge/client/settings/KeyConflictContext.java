// Plain stand-in for NeoForge's KeyConflictContext (written from the mod's calls alone).
package net.neoforged.neoforge.client.settings;

import net.minecraft.client.Minecraft;

/** UNIVERSAL keys always work; IN_GAME keys only while no screen is open. */
public enum KeyConflictContext implements IKeyConflictContext {
    UNIVERSAL {
        @Override
        public boolean isActive() {
            return true;
        }
    },
    IN_GAME {
        @Override
        public boolean isActive() {
            return Minecraft.getInstance().screen == null;
        }
    }
}
