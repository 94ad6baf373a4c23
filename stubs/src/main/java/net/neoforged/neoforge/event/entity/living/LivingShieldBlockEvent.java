// Plain stand-in for NeoForge's LivingShieldBlockEvent (written from the mod's calls alone).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Posted on the game bus when a hit reaches a living entity, saying whether its shield would
 * block it; listeners may decide it blocks and how much the shield item is damaged.
 */
public class LivingShieldBlockEvent extends LivingEvent {
    private final DamageSource source;
    private final boolean originalBlock;
    private boolean blocked;
    private float shieldDamage;

    public LivingShieldBlockEvent(LivingEntity entity, DamageSource source, float damage, boolean originalBlock) {
        super(entity);
        this.source = source;
        this.originalBlock = originalBlock;
        this.blocked = originalBlock;
        this.shieldDamage = damage;
    }

    public DamageSource getDamageSource() {
        return source;
    }

    /** Whether the game itself would block the hit. */
    public boolean getOriginalBlock() {
        return originalBlock;
    }

    public boolean getBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    /** Damage passed to the blocking shield item. */
    public float getShieldDamage() {
        return shieldDamage;
    }

    public void setShieldDamage(float shieldDamage) {
        this.shieldDamage = shieldDamage;
    }
}
