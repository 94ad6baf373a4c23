// Plain stand-in for Minecraft's AxeItem (written from the mod's calls alone).
package net.minecraft.world.item;

/** An axe: held by an attacker, its hit knocks a shield out of use. */
public class AxeItem extends Item {
    public AxeItem(Properties properties) {
        super(properties);
    }
}
