// Plain stand-in for Minecraft's LootTable (written from the mod's calls alone); only named as a key type.
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
