// Plain stand-in for Minecraft's Zombie (written for the stand-in: a plain hostile mob for targets).
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A zombie: on the server it picks the nearest player in survival within its follow range as its
 * target, turns to face it, walks up to it and hits it (its attack damage, as a mob attack) once per
 * attack interval while within reach.
 */
public class Zombie extends Monster {
    private static final double FOLLOW_RANGE = 35.0;
    private static final int ATTACK_INTERVAL = 20;
    private int attackCooldown;

    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMobAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.23)
                .add(Attributes.ATTACK_DAMAGE, 3.0);
    }

    @Override
    public void aiStep() {
        if (!level().isClientSide && !isNoAi() && isAlive()) think();
        super.aiStep();
    }

    private void think() {
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive() || target.level() != level()
                || target instanceof Player p && (p.isCreative() || p.isSpectator())) {
            target = nearestPlayer();
            setTarget(target);
        }
        if (attackCooldown > 0) attackCooldown--;
        zza = 0.0F;
        if (target == null) return;
        double dx = target.getX() - getX(), dz = target.getZ() - getZ();
        setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
        setYHeadRot(getYRot());
        if (!isWithinReach(target)) {
            zza = 1.0F;
        } else if (attackCooldown == 0) {
            doHurtTarget(target);
            attackCooldown = ATTACK_INTERVAL;
        }
    }

    private LivingEntity nearestPlayer() {
        Player best = null;
        for (Player player : level().players()) {
            if (!player.isAlive() || player.isCreative() || player.isSpectator()) continue;
            if (player.distanceToSqr(this) > FOLLOW_RANGE * FOLLOW_RANGE) continue;
            if (best == null || player.distanceToSqr(this) < best.distanceToSqr(this)) best = player;
        }
        return best;
    }

    /** Within reach when the distance is at most twice its width, plus the target's width, squared. */
    private boolean isWithinReach(LivingEntity target) {
        double reach = getBbWidth() * 2.0;
        return distanceToSqr(target) <= reach * reach + target.getBbWidth();
    }

    /** Hits the target with its attack damage as a mob attack; true when the hit was taken. */
    public boolean doHurtTarget(LivingEntity target) {
        return target.hurt(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("AttackCooldown", attackCooldown);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        attackCooldown = tag.getInt("AttackCooldown");
    }
}
