// Plain stand-in for Minecraft's ArmorStand (written from the mod's calls alone).
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A stand that shows armor; a living entity that never moves on its own and can't be pushed. */
public class ArmorStand extends LivingEntity {
    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    @Override
    public void aiStep() {
        // A stand stays where it is placed.
    }
}
