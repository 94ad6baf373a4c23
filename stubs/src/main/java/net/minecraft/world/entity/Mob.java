// Plain stand-in for Minecraft's Mob (written from the mod's calls alone).
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/**
 * A living entity with a mind: the entity it is after (its target), whether it thinks and moves at
 * all (no AI: it neither moves nor falls) and whether it may despawn.
 */
public abstract class Mob extends LivingEntity {
    @Nullable private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        registerGoals();
    }

    /** The attributes every mob has. */
    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes();
    }

    /** Sets up the mob's behaviour; called once when it is made. */
    protected void registerGoals() {
    }

    @Nullable
    public LivingEntity getTarget() { return target; }

    public void setTarget(@Nullable LivingEntity target) { this.target = target; }

    public void setNoAi(boolean noAi) { this.noAi = noAi; }

    public boolean isNoAi() { return noAi; }

    public void setPersistenceRequired() { this.persistenceRequired = true; }

    /** The sound the mob makes now and then, or null for none. */
    @Nullable
    protected SoundEvent getAmbientSound() { return null; }

    @Override
    public boolean isPickable() { return !isRemoved(); }

    @Override
    public void aiStep() {
        if (noAi) return;
        super.aiStep();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("NoAI", noAi);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        noAi = tag.getBoolean("NoAI");
        persistenceRequired = tag.getBoolean("PersistenceRequired");
    }
}
