package com.bratebex.fatekaleidliner.entity;

import com.bratebex.fatekaleidliner.FateKaleidLiner;
import com.bratebex.fatekaleidliner.ModParticles;
import com.bratebex.fatekaleidliner.client.ClientImpactVfx;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A stationary beam spanning start to end. The server applies damage once and discards it after
 * LIFETIME_TICKS, while clients only draw particles. DATA_SAPPHIRE picks Ruby or Sapphire visuals.
 */
public class RubyBeamEntity extends Entity {
    /** Ticks the beam stays alive before it is discarded. */
    public static final int LIFETIME_TICKS = 30;
    /**
     * Damage lands on the tick whose tickCount equals this, which is the entity's first tick, and
     * only once.
     */
    private static final int DAMAGE_TICK = 1;
    /**
     * Broad-phase padding for the entity search. Keep it at least ENTITY_HIT_INFLATION, or
     * entities whose grown hitbox crosses the ray could be left out of the candidate list.
     */
    private static final double SEARCH_INFLATION = 2.0D;
    /**
     * Each target's box grows 1.2 blocks on every side, so the ray counts as a hit up to 1.2
     * blocks from a body, giving the beam its thickness.
     */
    private static final double ENTITY_HIT_INFLATION = 1.2D;
    /**
     * Distance past the owner's eye projection where the damage ray starts, so nothing just behind
     * the muzzle is hit.
     */
    private static final double SELF_HIT_CLEARANCE = 0.5D;
    private static final double RENDER_DISTANCE = 512.0D;

    private static final String START_TAG = "BeamStart";
    private static final String END_TAG = "BeamEnd";
    private static final String DAMAGE_TAG = "BeamDamage";
    private static final String FULL_CHARGE_TAG = "BeamFullCharge";
    private static final String SAPPHIRE_TAG = "BeamSapphire";
    /** Whether the beam ended on a block. */
    private static final String BLOCK_HIT_TAG = "BeamBlockHit";
    /** Which face of the hit block (a {@link Direction} 3D data value), or -1. */
    private static final String HIT_FACE_TAG = "BeamHitFace";

    /**
     * Start and end travel as float vectors, so getters, clients and save data all see float
     * precision, not the doubles given to shoot.
     */
    private static final EntityDataAccessor<Vector3f> DATA_START = SynchedEntityData.defineId(
            RubyBeamEntity.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Vector3f> DATA_END = SynchedEntityData.defineId(
            RubyBeamEntity.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Float> DATA_DAMAGE = SynchedEntityData.defineId(
            RubyBeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> DATA_FULL_CHARGE = SynchedEntityData.defineId(
            RubyBeamEntity.class, EntityDataSerializers.BOOLEAN);
    /** Variant select. false = Ruby, true = Sapphire. */
    private static final EntityDataAccessor<Boolean> DATA_SAPPHIRE = SynchedEntityData.defineId(
            RubyBeamEntity.class, EntityDataSerializers.BOOLEAN);
    /** Whether the beam ended on a block. */
    private static final EntityDataAccessor<Boolean> DATA_BLOCK_HIT = SynchedEntityData.defineId(
            RubyBeamEntity.class, EntityDataSerializers.BOOLEAN);
    /** A {@link Direction} 3D data value of the hit face ({@link #NO_FACE} = none). */
    private static final EntityDataAccessor<Integer> DATA_HIT_FACE = SynchedEntityData.defineId(
            RubyBeamEntity.class, EntityDataSerializers.INT);
    /**
     * Sentinel for "no block hit"; real 3D data values are 0 to 5.
     */
    private static final int NO_FACE = -1;

    /**
     * Set only by shoot on the server. It is neither synced nor saved, so it is null on clients
     * and after a load.
     */
    private Entity beamOwner;
    /**
     * Guards the single damage pass. It is set on load because tickCount restarts at 0 after a
     * reload and would reach DAMAGE_TICK again.
     */
    private boolean damageSettled;
    /** The impact effect is claimed at most once per beam instance. */
    private boolean impactVfxDone;

    /** Client tick on which the muzzle burst fires. */
    private static final int MUZZLE_BURST_TICK = 1;
    /** Prism halo size, reported in the burst log. */
    private static final float PRISM_SIZE = 0.95F;
    /** Flash size range, reported in the burst log. */
    private static final float FLASH_SIZE_FROM = 0.5F;
    private static final float FLASH_SIZE_TO = 0.8F;
    /** Number of flash particles in the muzzle burst. */
    private static final int FLASH_COUNT = 8;
    /** Ray size range, reported in the burst log. */
    private static final float RAY_SIZE_FROM = 0.5F;
    private static final float RAY_SIZE_TO = 0.85F;
    private static final int MUZZLE_RAY_COUNT = 10;
    /** Speed range of the muzzle burst particles. */
    private static final double BURST_SPEED_MIN = 0.05D;
    private static final double BURST_SPEED_MAX = 0.25D;

    /** Spiral filament particles emitted per client tick. */
    private static final int TRAIL_FILAMENTS_PER_TICK = 6;
    /** Glint particles scattered along the beam per client tick. */
    private static final int TRAIL_GLINTS_PER_TICK = 3;
    /** Spiral radius at the start vs. the end of the beam. */
    private static final double SPIRAL_RADIUS_NEAR = 0.22D;
    private static final double SPIRAL_RADIUS_FAR = 0.90D;
    /** Coil count over the whole beam length, and how fast the coil rotates (rad/tick). */
    private static final double SPIRAL_TURNS = 1.6D;
    private static final double SPIRAL_SPIN = 0.45D;
    /** Drift speeds for filaments and glints. */
    private static final double FILAMENT_DRIFT = 0.055D;
    private static final double GLINT_DRIFT = 0.06D;

    /** Whether the impact effect has been claimed. */
    public boolean isImpactVfxDone() {
        return impactVfxDone;
    }

    /** Claims the impact effect; returns false if it was already claimed. */
    public boolean claimImpactVfx() {
        if (impactVfxDone) {
            return false;
        }
        impactVfxDone = true;
        return true;
    }

    public RubyBeamEntity(EntityType<? extends RubyBeamEntity> type, Level level) {
        super(type, level);
        // No block collision when moved; the beam is placed, not flown.
        this.noPhysics = true;
    }

    /**
     * Builds the beam without adding it to the level. A null blockHit means the beam ended in the
     * air and stores NO_FACE.
     */
    public static RubyBeamEntity shoot(Level level, LivingEntity shooter, Vec3 start, Vec3 end, float damage,
            boolean fullCharge, BlockHitResult blockHit, boolean sapphire) {
        RubyBeamEntity beam = new RubyBeamEntity(ModEntities.RUBY_BEAM.get(), level);
        beam.beamOwner = shooter;
        beam.entityData.set(DATA_START, start.toVector3f());
        beam.entityData.set(DATA_END, end.toVector3f());
        beam.entityData.set(DATA_DAMAGE, damage);
        beam.entityData.set(DATA_FULL_CHARGE, fullCharge);
        beam.entityData.set(DATA_SAPPHIRE, sapphire);
        // Remember whether, and on which face, the beam ended on a block.
        beam.entityData.set(DATA_BLOCK_HIT, blockHit != null);
        beam.entityData.set(DATA_HIT_FACE, blockHit == null ? NO_FACE : blockHit.getDirection().get3DDataValue());
        // Midpoint position, e.g. start (0,64,0) and end (10,64,0) give (5,64,0). Culling uses the
        // full span in getBoundingBoxForCulling.
        beam.setPos(start.add(end.subtract(start).scale(0.5D)));
        return beam;
    }

    public Vec3 getBeamStart() {
        return new Vec3(this.entityData.get(DATA_START));
    }

    public Vec3 getBeamEnd() {
        return new Vec3(this.entityData.get(DATA_END));
    }

    public float getBeamDamage() {
        return this.entityData.get(DATA_DAMAGE);
    }

    public boolean isFullCharge() {
        return this.entityData.get(DATA_FULL_CHARGE);
    }

    /** True for Sapphire, false for Ruby. */
    public boolean isSapphire() {
        return this.entityData.get(DATA_SAPPHIRE);
    }

    /** True when the beam ended on a block. */
    public boolean isBlockHit() {
        return this.entityData.get(DATA_BLOCK_HIT);
    }

    /** The face of the block this beam ended on, or null if it did not end on a block. */
    public Direction getHitFace() {
        int value = this.entityData.get(DATA_HIT_FACE);
        return value == NO_FACE ? null : Direction.from3DDataValue(value);
    }

    /** The hit-face unit normal, or null when the beam did not end on a block. */
    public Vec3 getHitNormal() {
        Direction face = getHitFace();
        return face == null ? null : new Vec3(face.step());
    }

    @Override
    public void tick() {
        super.tick();
        // Clients only draw; damage and lifetime are decided on the server.
        if (this.level().isClientSide) {
            spawnBeamVfx();
            ClientImpactVfx.tick(this);
            return;
        }
        if (this.tickCount == DAMAGE_TICK && !this.damageSettled) {
            this.damageSettled = true;
            applyBeamDamage();
        }
        // Discarded on the first tick past LIFETIME_TICKS. After a reload the count restarts, so a
        // loaded beam lives a further full lifetime.
        if (this.tickCount > LIFETIME_TICKS) {
            discard();
        }
    }

    /**
     * Block trace along the given segment using collision shapes only and ignoring fluids.
     * Returns null on a miss.
     */
    public static BlockHitResult hitBlock(Level level, Entity source, Vec3 start, Vec3 end) {
        BlockHitResult result = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, source));
        // clip reports a miss as a MISS result, not null. It becomes null here, matching the null
        // blockHit that shoot accepts.
        return result.getType() == HitResult.Type.MISS ? null : result;
    }

    private void applyBeamDamage() {
        Vec3 start = this.getBeamStart();
        Vec3 end = this.getBeamEnd();
        // Damage runs from the muzzle point, not from start, so entities between start and the
        // owner's projected eye plus clearance are spared.
        Vec3 searchFrom = muzzle(start, end);
        AABB searchBox = new AABB(searchFrom, end).inflate(SEARCH_INFLATION);
        for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, searchBox, this::canBeamHit)) {
            AABB hitbox = target.getBoundingBox().inflate(ENTITY_HIT_INFLATION);
            // Precise test: the segment must cross the target's grown hitbox.
            if (hitbox.clip(searchFrom, end).isEmpty()) {
                continue;
            }
            // Every qualifying target takes the full damage; there is no falloff and no stop at
            // the first body.
            target.hurt(beamDamageSource(), getBeamDamage());
        }
    }

    /**
     * Start of the damage ray: the owner's eye position projected onto the beam, moved forward by
     * {@link #SELF_HIT_CLEARANCE} and clamped to the beam.
     */
    private Vec3 muzzle(Vec3 start, Vec3 end) {
        Vec3 delta = end.subtract(start);
        double length = delta.length();
        // A zero-length beam has no direction, so the ray starts and ends at start.
        if (length < 1.0E-6D) {
            return start;
        }
        Vec3 forward = delta.scale(1.0D / length);
        // The owner's eye is projected onto the beam axis, or taken as 0 with no owner. E.g. start
        // (0,64,0), end (20,64,0), eye (1,65.6,0): 1 + 0.5 = 1.5, giving muzzle (1.5,64,0).
        // Clamping keeps the muzzle between start and end.
        double ownerAlong = beamOwner == null ? 0.0D
                : beamOwner.getEyePosition().subtract(start).dot(forward);
        return start.add(forward.scale(Mth.clamp(ownerAlong + SELF_HIT_CLEARANCE, 0.0D, length)));
    }

    private DamageSource beamDamageSource() {
        // With an owner, the damage is credited to it as indirect magic; without one it is plain
        // magic.
        return beamOwner != null
                ? damageSources().indirectMagic(this, beamOwner)
                : damageSources().magic();
    }

    private boolean canBeamHit(LivingEntity entity) {
        if (entity instanceof ArmorStand) {
            return false;
        }
        if (entity.isSpectator() || !entity.isAlive() || entity.isInvulnerable()) {
            return false;
        }
        // The owner is matched by UUID, so it is never hit by its own beam.
        return beamOwner == null || !entity.getUUID().equals(beamOwner.getUUID());
    }

    /**
     * Client-side beam effects for this tick: the muzzle burst on the first tick, then the spiral
     * trail along the beam.
     */
    private void spawnBeamVfx() {
        Vec3 start = getBeamStart();
        Vec3 delta = getBeamEnd().subtract(start);
        double length = delta.length();
        // A degenerate beam draws nothing, not even the muzzle burst.
        if (length < 1.0E-6D) {
            return;
        }
        Vec3 axis = delta.scale(1.0D / length);
        if (tickCount == MUZZLE_BURST_TICK) {
            spawnMuzzleBurst(start, axis);
        }
        spawnBeamTrail(start, axis, length, perpendicularBasis(axis));
    }

    /**
     * A spiral of filaments around the beam axis that widens from start to end and rotates with
     * {@code tickCount}, plus glints scattered along the beam.
     */
    private void spawnBeamTrail(Vec3 start, Vec3 axis, double length, Vec3[] basis) {
        Level level = level();
        // At 0.45 rad per tick, one full spin takes about 14 ticks (2π / 0.45 ≈ 13.96).
        double phase = tickCount * SPIRAL_SPIN;

        // Spiral filaments spread evenly along the beam.
        for (int i = 0; i < TRAIL_FILAMENTS_PER_TICK; i++) {
            // Centres of equal slices: with 6 filaments t is 1/12, 3/12 … 11/12, never at either
            // end.
            double t = (i + 0.5D) / TRAIL_FILAMENTS_PER_TICK;
            double angle = phase + t * SPIRAL_TURNS * Math.PI * 2.0D;
            // E.g. t = 0.5 gives radius 0.22 + 0.5 × (0.90 − 0.22) = 0.56.
            double radius = Mth.lerp(t, SPIRAL_RADIUS_NEAR, SPIRAL_RADIUS_FAR);
            double cosA = Math.cos(angle);
            double sinA = Math.sin(angle);
            Vec3 offset = basis[0].scale(cosA * radius).add(basis[1].scale(sinA * radius));
            Vec3 pos = start.add(axis.scale(length * t)).add(offset);
            // Velocity drifts outward from the axis.
            Vec3 outward = basis[0].scale(cosA * FILAMENT_DRIFT).add(basis[1].scale(sinA * FILAMENT_DRIFT));
            level.addParticle(isSapphire() ? ModParticles.SAPPHIRE_BEAM_FILAMENT.get() : ModParticles.BEAM_FILAMENT.get(),
                    pos.x, pos.y, pos.z, outward.x + jitter(FILAMENT_DRIFT), outward.y + jitter(FILAMENT_DRIFT),
                    outward.z + jitter(FILAMENT_DRIFT));
        }

        // Glints at random points along the beam.
        for (int i = 0; i < TRAIL_GLINTS_PER_TICK; i++) {
            double randLen = random.nextDouble() * length;
            Vec3 pos = start.add(axis.scale(randLen));
            level.addParticle(isSapphire() ? ModParticles.SAPPHIRE_BEAM_GLINT.get() : ModParticles.BEAM_GLINT.get(),
                    pos.x, pos.y, pos.z, jitter(GLINT_DRIFT), jitter(GLINT_DRIFT), jitter(GLINT_DRIFT));
        }
    }

    /** A signed jitter in {@code [-amount, +amount]} for per-particle velocity variance. */
    private double jitter(double amount) {
        return (random.nextDouble() * 2.0D - 1.0D) * amount;
    }

    /**
     * Build two unit vectors perpendicular to {@code axis} (and to each other) — the swirl plane basis.
     * Picks a helper that isn't near-parallel to the axis so the cross product never degenerates.
     * Returned as {@code [u, v]} so the caller can scale them by the swirl cos/sin.
     */
    private static Vec3[] perpendicularBasis(Vec3 axis) {
        // Beyond |y| 0.9 the axis is near vertical, so the X axis is used as the helper instead of
        // Y.
        Vec3 helper = Math.abs(axis.y) > 0.9D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 u = axis.cross(helper).normalize();
        // axis and u are perpendicular unit vectors, so v is already unit; normalize only trims
        // float error.
        Vec3 v = axis.cross(u).normalize();
        return new Vec3[] {u, v};
    }

    /**
     * The muzzle burst at the beam start: one PRISM halo, {@code FLASH_COUNT} flashes moving along the
     * beam axis, and {@code MUZZLE_RAY_COUNT} rays in random directions.
     */
    private void spawnMuzzleBurst(Vec3 start, Vec3 axis) {
        Level level = level();

        // PRISM halo: one stationary particle at the muzzle.
        level.addParticle(isSapphire() ? ModParticles.SAPPHIRE_BEAM_PRISM.get() : ModParticles.BEAM_PRISM.get(),
                start.x, start.y, start.z, 0.0D, 0.0D, 0.0D);

        // FLASH particles: move forward along the beam axis at random speeds.
        for (int i = 0; i < FLASH_COUNT; i++) {
            // Speed is uniform in [0.05, 0.25).
            double speed = BURST_SPEED_MIN + random.nextDouble() * (BURST_SPEED_MAX - BURST_SPEED_MIN);
            double vx = axis.x * speed;
            double vy = axis.y * speed;
            double vz = axis.z * speed;
            level.addParticle(isSapphire() ? ModParticles.SAPPHIRE_BEAM_FLASH.get() : ModParticles.BEAM_FLASH.get(),
                    start.x, start.y, start.z, vx, vy, vz);
        }

        // RAY shards: random directions on the unit sphere at random speeds.
        for (int i = 0; i < MUZZLE_RAY_COUNT; i++) {
            double[] dir = randomUnitVector();
            double speed = BURST_SPEED_MIN + random.nextDouble() * (BURST_SPEED_MAX - BURST_SPEED_MIN);
            double vx = dir[0] * speed;
            double vy = dir[1] * speed;
            double vz = dir[2] * speed;
            level.addParticle(isSapphire() ? ModParticles.SAPPHIRE_BEAM_RAY_FIXED.get() : ModParticles.BEAM_RAY_FIXED.get(),
                    start.x, start.y, start.z, vx, vy, vz);
        }

        // Logs the burst parameters once per beam, on its first client tick.
        FateKaleidLiner.LOGGER.info(
                "[FKL-BEAM-BURST] muzzle burst spawned: id={} tick={} client={} prism={} flash={} rays={} "
                        + "prismSize={} flashSize={}->{} raySize={}->{} speedRange={}..{} at=({},{},{})",
                getId(), tickCount, level().isClientSide, 1, FLASH_COUNT, MUZZLE_RAY_COUNT,
                fmt(PRISM_SIZE), fmt(FLASH_SIZE_FROM), fmt(FLASH_SIZE_TO),
                fmt(RAY_SIZE_FROM), fmt(RAY_SIZE_TO), fmt(BURST_SPEED_MIN), fmt(BURST_SPEED_MAX),
                fmt(start.x), fmt(start.y), fmt(start.z));
    }

    /** Compact 2-dp double formatter for the burst log. */
    private static String fmt(double v) {
        return String.format("%.2f", v);
    }

    /** A uniformly-distributed random unit vector on the sphere, as a {@code {x, y, z}} triple. */
    private double[] randomUnitVector() {
        // A uniform z in [-1, 1) with a uniform angle gives a uniform point on the sphere.
        double z = random.nextDouble() * 2.0D - 1.0D;
        double theta = random.nextDouble() * Math.PI * 2.0D;
        double r = Math.sqrt(1.0D - z * z);
        return new double[] {r * Math.cos(theta), r * Math.sin(theta), z};
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_START, new Vector3f());
        builder.define(DATA_END, new Vector3f());
        builder.define(DATA_DAMAGE, 0.0F);
        builder.define(DATA_FULL_CHARGE, false);
        builder.define(DATA_SAPPHIRE, false);
        builder.define(DATA_BLOCK_HIT, false);
        builder.define(DATA_HIT_FACE, NO_FACE);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.entityData.set(DATA_START, new Vector3f(tag.getFloat("BeamStartX"), tag.getFloat("BeamStartY"), tag.getFloat("BeamStartZ")));
        this.entityData.set(DATA_END, new Vector3f(tag.getFloat("BeamEndX"), tag.getFloat("BeamEndY"), tag.getFloat("BeamEndZ")));
        this.entityData.set(DATA_DAMAGE, tag.getFloat(DAMAGE_TAG));
        this.entityData.set(DATA_FULL_CHARGE, tag.getBoolean(FULL_CHARGE_TAG));
        this.entityData.set(DATA_SAPPHIRE, tag.getBoolean(SAPPHIRE_TAG));
        this.entityData.set(DATA_BLOCK_HIT, tag.getBoolean(BLOCK_HIT_TAG));
        // A missing face tag reads as NO_FACE; missing floats read as 0.
        this.entityData.set(DATA_HIT_FACE, tag.contains(HIT_FACE_TAG) ? tag.getInt(HIT_FACE_TAG) : NO_FACE);
        // A loaded beam never deals damage.
        this.damageSettled = true;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        Vec3 start = getBeamStart();
        Vec3 end = getBeamEnd();
        tag.putFloat("BeamStartX", (float) start.x);
        tag.putFloat("BeamStartY", (float) start.y);
        tag.putFloat("BeamStartZ", (float) start.z);
        tag.putFloat("BeamEndX", (float) end.x);
        tag.putFloat("BeamEndY", (float) end.y);
        tag.putFloat("BeamEndZ", (float) end.z);
        tag.putFloat(DAMAGE_TAG, getBeamDamage());
        tag.putBoolean(FULL_CHARGE_TAG, isFullCharge());
        tag.putBoolean(SAPPHIRE_TAG, isSapphire());
        tag.putBoolean(BLOCK_HIT_TAG, isBlockHit());
        tag.putInt(HIT_FACE_TAG, this.entityData.get(DATA_HIT_FACE));
    }

    /** Beams render out to {@link #RENDER_DISTANCE} blocks. */
    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // The argument is a squared distance, so the limit is 512² = 262144.
        return distance < RENDER_DISTANCE * RENDER_DISTANCE;
    }

    /** View-frustum culling stays correct for a line that extends far past its position. */
    @Override
    public AABB getBoundingBoxForCulling() {
        // Spans both ends so the beam is not culled while its midpoint is off screen.
        return new AABB(getBeamStart(), getBeamEnd());
    }
}
