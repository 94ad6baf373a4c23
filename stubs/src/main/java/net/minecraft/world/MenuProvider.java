// Plain stand-in for Minecraft's MenuProvider (written from the mod's calls alone).
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** Makes a menu to open, with the title it shows. */
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
