// Plain stand-in for Minecraft's Villager (written from the mod's calls alone).
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A peaceful villager: a mob with the common mob attributes and no behaviour of its own here. */
public class Villager extends PathfinderMob {
    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }
}
