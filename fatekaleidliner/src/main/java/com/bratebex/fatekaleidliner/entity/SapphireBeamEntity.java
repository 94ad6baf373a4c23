package com.bratebex.fatekaleidliner.entity;

import com.bratebex.fatekaleidliner.ModParticles;
import com.bratebex.fatekaleidliner.item.RubyItem;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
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
 * The Sapphire blade beam: a fast projectile that flies straight for up to
 * {@link #MAX_LIFETIME_TICKS} ticks and deals magic damage to the first entity it hits.
 * It is removed on hitting an entity or a block.
 */
public class SapphireBeamEntity extends Projectile {
    /** Ticks of flight before the beam is discarded. */
    public static final int MAX_LIFETIME_TICKS = 20;
    private static final String WEAPON_TAG = "Weapon";
    private static final String LIFE_TAG = "LifeTicks";
    /** Inflation applied to candidate hitboxes when tracing entity hits. */
    private static final double ENTITY_HIT_INFLATION = 0.30D;

    /**
     * Trail: dust and mote particles per tick, the streak interval, the scatter spread around the
     * body, and the backward drift factor against the flight velocity.
     */
    private static final int TRAIL_DUST_PER_TICK = 2;
    private static final int TRAIL_MOTES_PER_TICK = 2;
    private static final int STREAK_INTERVAL_TICKS = 1;
    private static final double TRAIL_SPREAD = 0.34D;
    private static final double TRAIL_BACKWARD_DRAG = 0.10D;

    /** Impact burst particle counts. */
    private static final int IMPACT_COUNT = 8;
    private static final int IMPACT_MOTE_COUNT = 14;

    /**
     * Stays EMPTY unless set by shoot or loaded; an empty stack gives power 0.
     */
    private ItemStack weaponStack = ItemStack.EMPTY;
    /**
     * Saved, unlike tickCount, so the flight limit survives a reload.
     */
    private int lifeTicks;

    public SapphireBeamEntity(EntityType<? extends SapphireBeamEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Creates a beam just below the shooter's eyes, aimed along its look direction at speed 3.0.
     * The weapon stack is copied so the hit damage can be derived from it.
     */
    public static SapphireBeamEntity shoot(Level level, LivingEntity shooter, ItemStack weapon) {
        SapphireBeamEntity beam = new SapphireBeamEntity(ModEntities.SAPPHIRE_BEAM.get(), level);
        beam.setOwner(shooter);
        beam.weaponStack = weapon.copy();
        beam.setPos(shooter.getX(), shooter.getEyeY() - 0.1D, shooter.getZ());
        // Zero inaccuracy, so the direction is exactly the shooter's look.
        beam.shootFromRotation(shooter, shooter.getXRot(), shooter.getYRot(), 0.0F, 3.0F, 0.0F);
        return beam;
    }

    @Override
    public void tick() {
        super.tick();
        // Pre-increment: the first tick gives 1 and tick 21 discards, so there are 20 moves of
        // about 3 blocks, about 60 blocks in all.
        if (++this.lifeTicks > MAX_LIFETIME_TICKS) {
            this.discard();
            return;
        }
        // Trace this tick's motion against entities, then blocks.
        Vec3 from = this.position();
        Vec3 to = from.add(this.getDeltaMovement());
        EntityHitResult entityHit = this.findEntityHit(from, to);
        if (entityHit != null) {
            this.onHitEntity(entityHit);
            this.discard();
            return;
        }
        BlockHitResult blockHit = this.level().clip(new ClipContext(
                from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (blockHit.getType() != HitResult.Type.MISS) {
            this.onHitBlock(blockHit);
            this.discard();
            return;
        }
        // Moved directly by its velocity with no gravity or drag, so flight stays straight at
        // constant speed.
        this.setPos(to.x, to.y, to.z);
        this.spawnTrailParticles();
    }

    /**
     * The nearest hittable entity whose inflated hitbox the motion segment crosses, or null.
     */
    private EntityHitResult findEntityHit(Vec3 from, Vec3 to) {
        AABB searchBox = this.getBoundingBox().expandTowards(this.getDeltaMovement()).inflate(1.0D);
        Entity nearest = null;
        Vec3 nearestHit = null;
        double nearestDist = Double.MAX_VALUE;
        for (Entity candidate : this.level().getEntities(this, searchBox, this::canHitEntity)) {
            AABB hitbox = candidate.getBoundingBox().inflate(ENTITY_HIT_INFLATION);
            Optional<Vec3> hit = hitbox.clip(from, to);
            if (hit.isEmpty()) {
                continue;
            }
            // Squared distance to the entry point picks the first body along the motion.
            double d = from.distanceToSqr(hit.get());
            if (d < nearestDist) {
                nearestDist = d;
                nearest = candidate;
                nearestHit = hit.get();
            }
        }
        return nearest == null ? null : new EntityHitResult(nearest, nearestHit);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        Entity target = result.getEntity();
        int power = 0;
        // The registry lookup needs a ServerLevel; on the client power stays 0.
        if (!this.weaponStack.isEmpty() && this.level() instanceof ServerLevel serverLevel) {
            power = RubyItem.powerLevel(serverLevel.registryAccess(), this.weaponStack);
        }
        DamageSource source = this.damageSources().indirectMagic(this, this.getOwner());
        target.hurt(source, RubyItem.bladeDamage(power));
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
    }

    /**
     * Client-side trail: dust and motes drifting backward against the motion, plus a streak every
     * {@link #STREAK_INTERVAL_TICKS} ticks, scattered around the body.
     */
    private void spawnTrailParticles() {
        if (!this.level().isClientSide) {
            return;
        }
        Vec3 motion = this.getDeltaMovement();
        // Backward drift: at speed 3 this is 0.3 blocks per tick against the motion; motes use
        // half.
        double bx = -motion.x * TRAIL_BACKWARD_DRAG;
        double by = -motion.y * TRAIL_BACKWARD_DRAG;
        double bz = -motion.z * TRAIL_BACKWARD_DRAG;
        for (int i = 0; i < TRAIL_DUST_PER_TICK; i++) {
            this.level().addParticle(ModParticles.SAPPHIRE_DUST.get(),
                    this.getX() + this.jitter(), this.getY() + this.jitter(), this.getZ() + this.jitter(),
                    bx, by, bz);
        }
        for (int i = 0; i < TRAIL_MOTES_PER_TICK; i++) {
            this.level().addParticle(ModParticles.SAPPHIRE_MOTE.get(),
                    this.getX() + this.jitter(), this.getY() + this.jitter(), this.getZ() + this.jitter(),
                    bx * 0.5D, by * 0.5D, bz * 0.5D);
        }
        // With an interval of 1, a streak spawns every tick.
        if (this.lifeTicks % STREAK_INTERVAL_TICKS == 0) {
            this.level().addParticle(ModParticles.SAPPHIRE_STREAK.get(),
                    this.getX() + this.jitter(), this.getY() + this.jitter(), this.getZ() + this.jitter(),
                    bx, by, bz);
        }
    }

    /**
     * Impact burst at the beam's position: impact particles plus a wider, faster scatter of motes.
     */
    private void spawnImpactBurst() {
        for (int i = 0; i < IMPACT_COUNT; i++) {
            // Offsets span ±0.068 and speeds ±0.102; motes below span ±0.085 and ±0.306.
            this.level().addParticle(ModParticles.SAPPHIRE_IMPACT.get(),
                    this.getX() + this.jitter() * 0.40D, this.getY() + this.jitter() * 0.40D,
                    this.getZ() + this.jitter() * 0.40D,
                    this.jitter() * 0.60D, this.jitter() * 0.60D, this.jitter() * 0.60D);
        }
        // Motes scatter faster than the impact particles.
        for (int i = 0; i < IMPACT_MOTE_COUNT; i++) {
            this.level().addParticle(ModParticles.SAPPHIRE_MOTE.get(),
                    this.getX() + this.jitter() * 0.50D, this.getY() + this.jitter() * 0.50D,
                    this.getZ() + this.jitter() * 0.50D,
                    this.jitter() * 1.80D, this.jitter() * 1.80D, this.jitter() * 1.80D);
        }
    }

    /** Random offset in {@code [-TRAIL_SPREAD / 2, TRAIL_SPREAD / 2)}. */
    private double jitter() {
        return (this.random.nextDouble() - 0.5D) * TRAIL_SPREAD;
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // On the client, a discarded beam that has ticked at least once spawns the impact burst.
        if (this.level().isClientSide && reason == Entity.RemovalReason.DISCARDED
                && this.lifeTicks > 0) {
            this.spawnImpactBurst();
        }
        super.remove(reason);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.lifeTicks = tag.getInt(LIFE_TAG);
        // 10 is the NBT compound type id.
        if (tag.contains(WEAPON_TAG, Tag.TAG_COMPOUND)) {
            this.weaponStack = ItemStack.parseOptional(this.registryAccess(), tag.getCompound(WEAPON_TAG));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt(LIFE_TAG, this.lifeTicks);
        // An empty stack is not written; on load the tag is absent and the stack stays EMPTY.
        if (!this.weaponStack.isEmpty()) {
            tag.put(WEAPON_TAG, this.weaponStack.save(this.registryAccess()));
        }
    }
}
