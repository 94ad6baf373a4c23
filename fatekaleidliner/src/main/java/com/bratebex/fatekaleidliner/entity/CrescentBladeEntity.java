/*
 * A straight-flying projectile that lives at most twenty ticks and ends at the first entity or
 * block on its path. shoot builds it from a shooter and a copy of the weapon stack, places it and
 * sets its velocity. Each tick then counts down the lifetime, tests entities before blocks along
 * that tick's motion, and otherwise moves and, on clients only, emits trail particles. An entity
 * hit deals damage from the stored weapon's power level. The weapon and tick count persist through
 * save data, and a random roll reaches clients through synced data.
 */
package com.bratebex.fatekaleidliner.entity;

import com.bratebex.fatekaleidliner.ModParticles;
import com.bratebex.fatekaleidliner.item.RubyItem;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A short-lived crescent projectile. Single-target damage scales with
 * the power level of the weapon it was shot from.
 */
public class CrescentBladeEntity extends Projectile {

    /**
     * tick increments before comparing, so the blade travels on ticks 1 through 20 and is
     * discarded on tick 21.
     */
    public static final int MAX_LIFETIME_TICKS = 20;

    /** Sideways offset from the shooter for the blade spawn. */
    public static final double BLADE_SPAWN_SIDE_OFFSET = 0.4;

    /**
     * Keys shared by the save and load methods; changing one without the other loses the stored
     * value.
     */
    private static final String WEAPON_TAG = "Weapon";
    private static final String LIFE_TAG = "LifeTicks";

    /**
     * Grows every side of a target's box before the path test, so a path passing within 0.3 blocks
     * of a target still hits it.
     */
    private static final double ENTITY_HIT_INFLATION = 0.3;

    private static final int TRAIL_PARTICLES_PER_TICK = 2;
    private static final double TRAIL_SPREAD = 0.4;
    /**
     * Fraction of the blade's motion given, reversed, to each particle: for motion (2, 0, 0) each
     * particle starts at (-0.3, 0, 0).
     */
    private static final double TRAIL_DRAG = 0.15;

    // Random starting roll, synced to clients so every viewer sees the same tilt.
    private static final EntityDataAccessor<Integer> DATA_ROLL =
            SynchedEntityData.defineId(CrescentBladeEntity.class, EntityDataSerializers.INT);
    /**
     * Degrees; shoot picks one by a uniform random index.
     */
    private static final int[] ROLL_CHOICES = {0, -45, -90};

    /**
     * EMPTY unless shoot or loaded data supplied a weapon; an empty stack makes onHitEntity use
     * power level 0.
     */
    private ItemStack weaponStack = ItemStack.EMPTY;
    /**
     * Saved, so a reloaded blade keeps only its remaining lifetime.
     */
    private int lifeTicks;

    public CrescentBladeEntity(EntityType<? extends CrescentBladeEntity> type, Level level) {
        super(type, level);
    }

    /** Spawns a blade slightly to the shooter's right and just below eye level, flying along the shooter's look direction */
    public static CrescentBladeEntity shoot(Level level, LivingEntity shooter, ItemStack weapon) {
        CrescentBladeEntity blade = new CrescentBladeEntity(ModEntities.CRESCENT_BLADE.get(), level);
        blade.setOwner(shooter);
        // A copy, so later changes to the held stack do not alter this blade's damage.
        blade.weaponStack = weapon.copy();
        Vec3 right = lookRight(shooter.getLookAngle());
        Vec3 spawn = new Vec3(
                shooter.getX() + right.x * BLADE_SPAWN_SIDE_OFFSET,
                shooter.getEyeY() - 0.1,
                shooter.getZ() + right.z * BLADE_SPAWN_SIDE_OFFSET);
        blade.setPos(spawn.x, spawn.y, spawn.z);
        // Zero inaccuracy, so the blade follows the shooter's pitch and yaw exactly.
        blade.shootFromRotation(shooter, shooter.getXRot(), shooter.getYRot(), 0.0F, RubyItem.BLADE_VELOCITY_MULTIPLIER, 0.0F);
        blade.entityData.set(DATA_ROLL, ROLL_CHOICES[blade.random.nextInt(ROLL_CHOICES.length)]);
        return blade;
    }

    /** The player's right given their look, or zero when looking straight up or down */
    private static Vec3 lookRight(Vec3 look) {
        // look × up is (-lz, 0, lx): always horizontal, with length equal to the cosine of the
        // pitch. Looking due south (0, 0, 1) gives (-1, 0, 0), the player's right.
        Vec3 right = look.cross(new Vec3(0.0, 1.0, 0.0));
        // Near straight up or down the length nears zero and normalizing would be unstable, so the
        // sideways offset is dropped.
        if (right.lengthSqr() < 1.0e-6) {
            return Vec3.ZERO;
        }
        return right.normalize();
    }

    /** The blade's roll in degrees. Clients read it to orient the sprite. */
    public int getRollDegrees() {
        return entityData.get(DATA_ROLL);
    }

    @Override
    public void tick() {
        super.tick();

        if (++lifeTicks > MAX_LIFETIME_TICKS) {
            discard();
            return;
        }

        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());

        // Entities are tested first; blocks are checked only when no entity lies on this tick's
        // segment.
        EntityHitResult entityHit = findEntityHit(from, to);
        if (entityHit != null) {
            onHitEntity(entityHit);
            discard();
            return;
        }

        // Uses collision shapes and ignores fluids, so the blade passes through water.
        BlockHitResult blockHit = level().clip(new ClipContext(
                from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (blockHit.getType() != HitResult.Type.MISS) {
            onHitBlock(blockHit);
            discard();
            return;
        }

        // The motion is never changed here, so the blade flies in a straight line at constant
        // speed.
        setPos(to.x, to.y, to.z);
        spawnTrailParticles();
    }

    /** The nearest entity whose inflated bounding box intersects the path from {@code from} to {@code to} */
    private EntityHitResult findEntityHit(Vec3 from, Vec3 to) {
        // Broad phase: the box swept along this tick's motion, grown by one block, covers the 0.3
        // growth applied to candidates below.
        AABB searchBox = getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0);
        Entity closest = null;
        Vec3 closestPoint = null;
        double closestDistance = Double.MAX_VALUE;
        for (Entity candidate : level().getEntities(this, searchBox, this::canHitEntity)) {
            Optional<Vec3> hit = candidate.getBoundingBox().inflate(ENTITY_HIT_INFLATION).clip(from, to);
            if (hit.isEmpty()) {
                continue;
            }
            // Squared distance is enough to compare and avoids a square root.
            double distance = from.distanceToSqr(hit.get());
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = candidate;
                closestPoint = hit.get();
            }
        }
        // Null when no candidate's grown box meets the segment.
        return closest == null ? null : new EntityHitResult(closest, closestPoint);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        Entity target = result.getEntity();
        int powerLevel = 0;
        // The power level is read only on the server with a stored weapon; otherwise damage uses
        // level 0.
        if (!weaponStack.isEmpty() && level() instanceof ServerLevel serverLevel) {
            powerLevel = RubyItem.powerLevel(serverLevel.registryAccess(), weaponStack);
        }
        // The blade is the direct source and the owner the cause; getOwner may be null.
        DamageSource source = damageSources().indirectMagic(this, getOwner());
        target.hurt(source, RubyItem.bladeDamage(powerLevel));
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        // Only defers to super; tick discards the blade right after.
        super.onHitBlock(result);
    }

    /** Client-side trail particles, drifting backward against the blade's motion */
    private void spawnTrailParticles() {
        if (!level().isClientSide) {
            return;
        }
        Vec3 motion = getDeltaMovement();
        for (int i = 0; i < TRAIL_PARTICLES_PER_TICK; i++) {
            // Each offset lies in [-0.2, 0.2) around the blade's position.
            double x = getX() + (random.nextDouble() - 0.5) * TRAIL_SPREAD;
            double y = getY() + (random.nextDouble() - 0.5) * TRAIL_SPREAD;
            double z = getZ() + (random.nextDouble() - 0.5) * TRAIL_SPREAD;
            level().addParticle(ModParticles.PINK_SPARK.get(), x, y, z,
                    -motion.x * TRAIL_DRAG, -motion.y * TRAIL_DRAG, -motion.z * TRAIL_DRAG);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Roll 0 applies until shoot picks one.
        builder.define(DATA_ROLL, 0);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key reads as 0, giving a full lifetime.
        lifeTicks = tag.getInt(LIFE_TAG);
        if (tag.contains(WEAPON_TAG, Tag.TAG_COMPOUND)) {
            // Without a stored compound the field stays EMPTY.
            weaponStack = ItemStack.parseOptional(registryAccess(), tag.getCompound(WEAPON_TAG));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt(LIFE_TAG, lifeTicks);
        // An empty weapon is not written, matching the check on load.
        if (!weaponStack.isEmpty()) {
            tag.put(WEAPON_TAG, weaponStack.save(registryAccess()));
        }
    }
}
