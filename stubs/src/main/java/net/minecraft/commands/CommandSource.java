// Plain stand-in for Minecraft's CommandSource (written from the mod's calls alone).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Where command feedback goes (a player's chat, the server console). */
public interface CommandSource {
    void sendSystemMessage(Component message);
}
