/*
 * Spawns client-side particle bursts where a ruby or sapphire beam hits a block, and logs one
 * diagnostic line per beam saying what was or was not spawned. tick checks the beam state and
 * claims the impact through the beam, then spawn emits four layers: flash, wave, spray and haze.
 * Each layer's count shrinks as the camera nears the impact, through nearScale and scaled.
 * onVanillaBurst and onBeamFireSound are network handlers that forward payload data to
 * VisibleImpactVfx and RubyItem. The particle counts, the logged size factor and the log lines are
 * all computed from the main camera's position.
 */
package com.bratebex.fatekaleidliner.client;

import com.bratebex.fatekaleidliner.FateKaleidLiner;
import com.bratebex.fatekaleidliner.ModParticles;
import com.bratebex.fatekaleidliner.entity.RubyBeamEntity;
import com.bratebex.fatekaleidliner.item.RubyItem;
import com.bratebex.fatekaleidliner.network.BeamFireSoundPayload;
import com.bratebex.fatekaleidliner.network.ImpactVfxPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ClientImpactVfx
{
    /**
     * Only written into the log lines as legacyImpactTick.
     */
    private static final int LEGACY_IMPACT_TICK = 1;

    private static final double NEAR_DISTANCE = 0.8D;
    private static final double NEAR_SCALE = 0.45D;

    /**
     * Floor passed to BeamVfxParticle.nearSizeScale; in this class the resulting size only appears
     * in the spawned log line.
     */
    public static final float SIZE_SCALE_FLOOR = 0.35F;

    private static final int FLASH_COUNT = 8;
    private static final float FLASH_SIZE_FROM = 1.0F;
    private static final float FLASH_SIZE_TO = 1.7F;
    private static final int FLASH_TICKS = 8;
    private static final int FLASH_EXTRA_TICKS = 4;
    private static final double FLASH_OFFSET = 0.04D;

    private static final int WAVE_COUNT = 6;
    private static final float WAVE_SIZE_FROM = 0.75F;
    private static final float WAVE_SIZE_TO = 1.45F;
    private static final int WAVE_TICKS = 12;
    private static final int WAVE_EXTRA_TICKS = 6;
    private static final float WAVE_SKIP_CHANCE = 0.15F;

    private static final int SPRAY_COUNT = 11;
    private static final float SPRAY_SIZE_FROM = 0.80F;
    private static final float SPRAY_SIZE_TO = 0.70F;
    private static final double SPRAY_SPEED_MIN = 0.06D;
    private static final double SPRAY_SPEED_MAX = 0.20D;
    private static final int SPRAY_TICKS = 14;
    private static final int SPRAY_EXTRA_TICKS = 8;
    private static final double SPRAY_OFFSET = 0.06D;
    private static final double SPRAY_RING_RADIUS = 0.14D;
    private static final double SPRAY_CONE = 0.45D;

    private static final int HAZE_COUNT = 9;
    private static final float HAZE_SIZE_FROM = 0.65F;
    private static final float HAZE_SIZE_TO = 1.25F;
    private static final double HAZE_SPEED_MIN = 0.015D;
    private static final double HAZE_SPEED_MAX = 0.07D;
    private static final int HAZE_TICKS = 16;
    private static final int HAZE_EXTRA_TICKS = 10;
    private static final double HAZE_OFFSET = 0.05D;

    private static final int MAX_LIFETIME_TICKS = 26;

    private ClientImpactVfx()
    {
    }

    /**
     * A beam whose start and end coincide does nothing. A miss or an under-charged hit claims the
     * impact and only logs why no particles spawned. A fully charged block hit spawns particles.
     * Each branch calls claimImpactVfx before logging, so a log line is written only when the
     * claim succeeds.
     */
    public static void tick(RubyBeamEntity beam)
    {
        Vec3 start = beam.getBeamStart();
        Vec3 end = beam.getBeamEnd();

        // Rejects a beam shorter than 0.001 (squared length under 1e-6) before anything is
        // claimed; this also keeps the fallback normal below from normalizing a zero vector.
        if (end.distanceToSqr(start) < 1.0E-6D)
        {
            return;
        }
        if (!beam.isBlockHit())
        {
            if (beam.claimImpactVfx())
            {
                logMissed(beam, end);
            }
            return;
        }
        if (!beam.isFullCharge())
        {
            if (beam.claimImpactVfx())
            {
                logNotFullCharge(beam, end);
            }
            return;
        }
        // For a full-charge block hit, particles and the spawned log line are produced only when
        // this claim succeeds.
        if (!beam.claimImpactVfx())
        {
            return;
        }

        Vec3 normal = beam.getHitNormal();

        // Without a stored hit normal, an axis-aligned one is derived from the beam direction;
        // e.g. a beam heading mostly downward gets (0, 1, 0).
        if (normal == null)
        {
            normal = faceNormal(end.subtract(start).normalize());
        }

        spawn(beam, end, normal);
        logSpawned(beam, end);
    }

    /**
     * Chooses the sapphire variant of each particle type when the beam is sapphire. One nearScale
     * value drives all counts: at 0.8 blocks or closer (scale 0.45) flash, wave, spray and haze
     * get 4, 3, 5 and 4 particles instead of 8, 6, 11 and 9.
     */
    private static void spawn(RubyBeamEntity beam, Vec3 point, Vec3 normal)
    {
        Level level = beam.level();
        RandomSource random = beam.getRandom();
        double scale = nearScale(point);

        // All flash particles share one point 0.04 off the surface along the normal and have zero
        // velocity.
        Vec3 flashPos = point.add(normal.scale(FLASH_OFFSET));

        for (int i = 0; i < scaled(FLASH_COUNT, scale); i++)
        {
            level.addParticle(beam.isSapphire()
                ? (ParticleOptions) ModParticles.SAPPHIRE_IMPACT_FLASH.get()
                : (ParticleOptions) ModParticles.IMPACT_FLASH.get(),
                flashPos.x, flashPos.y, flashPos.z,
                0.0D, 0.0D, 0.0D);
        }

        for (int i = 0; i < scaled(WAVE_COUNT, scale); i++)
        {
            // The first wave always spawns; later ones may be skipped at random
            if (i > 0 && random.nextFloat() < WAVE_SKIP_CHANCE)
            {
                continue;
            }
            level.addParticle(beam.isSapphire()
                ? (ParticleOptions) ModParticles.SAPPHIRE_IMPACT_WAVE.get()
                : (ParticleOptions) ModParticles.IMPACT_WAVE.get(),
                point.x, point.y, point.z,
                0.0D, 0.0D, 0.0D);
        }

        // Spray starts on a 0.14-radius ring in the surface plane, lifted 0.06 along the normal.
        // It moves along the normal with a sideways spread of 0.45 times its speed; e.g. speed
        // 0.10 gives 0.10 along the normal plus 0.045 along the ring direction.
        for (int i = 0; i < scaled(SPRAY_COUNT, scale); i++)
        {
            double[] ring = ringOffsets(random, normal);
            Vec3 pos = point
                .add(ring[0] * SPRAY_RING_RADIUS,
                     ring[1] * SPRAY_RING_RADIUS,
                     ring[2] * SPRAY_RING_RADIUS)
                .add(normal.scale(SPRAY_OFFSET));
            double speed = SPRAY_SPEED_MIN
                + random.nextDouble() * (SPRAY_SPEED_MAX - SPRAY_SPEED_MIN);
            Vec3 motion = normal.scale(speed)
                .add(ring[0] * speed * SPRAY_CONE,
                     ring[1] * speed * SPRAY_CONE,
                     ring[2] * speed * SPRAY_CONE);

            level.addParticle(beam.isSapphire()
                ? (ParticleOptions) ModParticles.SAPPHIRE_IMPACT_SPRAY.get()
                : (ParticleOptions) ModParticles.IMPACT_SPRAY.get(),
                pos.x, pos.y, pos.z,
                motion.x, motion.y, motion.z);
        }

        // Haze starts 0.05 from the hit point in a random direction, shifted 0.025 along the
        // normal. It drifts that way at a speed in [0.015, 0.07), plus half that speed along the
        // normal.
        for (int i = 0; i < scaled(HAZE_COUNT, scale); i++)
        {
            double[] dir = unitVector(random);
            Vec3 pos = point
                .add(dir[0] * HAZE_OFFSET,
                     dir[1] * HAZE_OFFSET,
                     dir[2] * HAZE_OFFSET)
                .add(normal.scale(HAZE_OFFSET * 0.5D));
            double speed = HAZE_SPEED_MIN
                + random.nextDouble() * (HAZE_SPEED_MAX - HAZE_SPEED_MIN);
            double vx = dir[0] * speed + normal.x * speed * 0.5D;
            double vy = dir[1] * speed + normal.y * speed * 0.5D;
            double vz = dir[2] * speed + normal.z * speed * 0.5D;

            level.addParticle(beam.isSapphire()
                ? (ParticleOptions) ModParticles.SAPPHIRE_IMPACT_HAZE.get()
                : (ParticleOptions) ModParticles.IMPACT_HAZE.get(),
                pos.x, pos.y, pos.z,
                vx, vy, vz);
        }
    }

    /**
     * Passes the payload's position and normal straight to VisibleImpactVfx.burst; the context is
     * not read.
     */
    public static void onVanillaBurst(
        ImpactVfxPayload payload,
        IPayloadContext context)
    {
        VisibleImpactVfx.burst(
            new Vec3(payload.x(), payload.y(), payload.z()),
            new Vec3(payload.nx(), payload.ny(), payload.nz()));
    }

    /**
     * Plays the fire sound for the payload's shooter id. Nothing happens when no client level is
     * loaded or the id does not resolve to a player there.
     */
    public static void onBeamFireSound(
        BeamFireSoundPayload payload,
        IPayloadContext context)
    {
        Level level = Minecraft.getInstance().level;
        if (level != null
            && level.getEntity(payload.shooterId()) instanceof Player shooter)
        {
            RubyItem.playBeamFireSound(shooter);
        }
    }

    /**
     * Recomputes the near scale from the current camera position. The logged wave count is the
     * loop bound, so waves skipped at random are still counted.
     */
    private static void logSpawned(RubyBeamEntity beam, Vec3 point)
    {
        double scale = nearScale(point);
        FateKaleidLiner.LOGGER.info(
            "[FKL-BEAM-IMPACT] entry: id={} tick={} "
                + "legacyImpactTick={} "
                + "start=({},{},{}) end=({},{},{}) "
                + "blockHit={} face={} fullCharge={} impactPlayed=true "
                + "flash={} wave={} spray={} haze={} "
                + "maxLife={} sizeScale={} reason=spawned "
                + "explosion={} "
                + "visible={} visibleScale={}",
            beam.getId(),
            beam.tickCount, LEGACY_IMPACT_TICK,
            fmt(beam.getBeamStart().x), fmt(beam.getBeamStart().y), fmt(beam.getBeamStart().z),
            fmt(point.x), fmt(point.y), fmt(point.z),
            beam.isBlockHit(), faceName(beam), beam.isFullCharge(),
            scaled(FLASH_COUNT, scale), scaled(WAVE_COUNT, scale),
            scaled(SPRAY_COUNT, scale), scaled(HAZE_COUNT, scale),
            MAX_LIFETIME_TICKS, fmt(sizeScale(point)),
            explosionField(beam, point),
            VisibleImpactVfx.lastSpawned(), fmt(VisibleImpactVfx.lastSizeScale()));
    }

    /**
     * Builds the log's explosion field only and causes no explosion. A full-charge block hit gives
     * "power" with RubyItem.BEAM_EXPLOSION_POWER at one decimal plus the point; anything else
     * gives "none".
     */
    private static String explosionField(RubyBeamEntity beam, Vec3 point)
    {
        if (beam.isBlockHit() && beam.isFullCharge())
        {
            return "power" + String.format("%.1f", RubyItem.BEAM_EXPLOSION_POWER)
                + "@(" + fmt(point.x) + "," + fmt(point.y) + "," + fmt(point.z) + ")";
        }

        return "none";
    }

    /**
     * Turns camera distance into a size factor through BeamVfxParticle.nearSizeScale with floor
     * 0.35; used here only for the log.
     */
    private static float sizeScale(Vec3 point)
    {
        double distance = cameraPosition().distanceTo(point);
        return BeamVfxParticle.nearSizeScale(distance, SIZE_SCALE_FLOOR);
    }

    private static void logNotFullCharge(RubyBeamEntity beam, Vec3 end)
    {
        FateKaleidLiner.LOGGER.info(
            "[FKL-BEAM-IMPACT] entry: id={} tick={} "
                + "legacyImpactTick={} "
                + "start=({},{},{}) end=({},{},{}) "
                + "blockHit=true face={} fullCharge=false "
                + "impactPlayed=false flash=0 wave=0 spray=0 haze=0 "
                + "reason=not-fully-charged "
                + "explosion={}",
            beam.getId(),
            beam.tickCount, LEGACY_IMPACT_TICK,
            fmt(beam.getBeamStart().x), fmt(beam.getBeamStart().y), fmt(beam.getBeamStart().z),
            fmt(end.x), fmt(end.y), fmt(end.z),
            faceName(beam),
            explosionField(beam, end));
    }

    private static void logMissed(RubyBeamEntity beam, Vec3 end)
    {
        Vec3 start = beam.getBeamStart();
        FateKaleidLiner.LOGGER.info(
            "[FKL-BEAM-IMPACT] entry: id={} tick={} "
                + "legacyImpactTick={} "
                + "start=({},{},{}) end=({},{},{}) "
                + "blockHit=false face=none fullCharge={} "
                + "impactPlayed=false flash=0 wave=0 spray=0 haze=0 "
                + "reason=miss "
                + "explosion={}",
            beam.getId(),
            beam.tickCount, LEGACY_IMPACT_TICK,
            fmt(start.x), fmt(start.y), fmt(start.z),
            fmt(end.x), fmt(end.y), fmt(end.z),
            beam.isFullCharge(),
            explosionField(beam, end));
    }

    /**
     * Uses the hit face's Direction name, or "none" when the beam has no face.
     */
    private static String faceName(RubyBeamEntity beam)
    {
        Direction face = beam.getHitFace();
        return face == null ? "none" : face.getName();
    }

    // Reduces particle counts when the impact is close to the camera
    private static double nearScale(Vec3 point)
    {
        double distance = cameraPosition().distanceTo(point);
        // t rises linearly from 0 at 0.8 blocks to 1 at 1.6 blocks, so the scale runs from 0.45 to
        // 1.0; e.g. 1.2 blocks gives t = 0.5 and scale 0.725.
        double t = Mth.clamp((distance - NEAR_DISTANCE) / NEAR_DISTANCE, 0.0D, 1.0D);
        return NEAR_SCALE + 0.55D * t;
    }

    /**
     * Rounds count times scale and never returns less than 1, so every layer's loop runs at least
     * once; e.g. 11 * 0.45 = 4.95 rounds to 5.
     */
    private static int scaled(int count, double scale)
    {
        return Math.max(1, (int) Math.round(count * scale));
    }

    /**
     * All distance checks use the main camera rather than the player's position.
     */
    private static Vec3 cameraPosition()
    {
        return Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
    }

    // Axis-aligned normal facing against the dominant component of the incoming direction
    static Vec3 faceNormal(Vec3 incoming)
    {
        double ax = Math.abs(incoming.x);
        double ay = Math.abs(incoming.y);
        double az = Math.abs(incoming.z);

        // Ties go to x before y and y before z; e.g. incoming (0.6, -0.6, 0.5) gives (-1, 0, 0),
        // since x wins the tie and is positive.
        if (ax >= ay && ax >= az)
        {
            return new Vec3(incoming.x > 0.0D ? -1.0D : 1.0D, 0.0D, 0.0D);
        }
        if (ay >= az)
        {
            return new Vec3(0.0D, incoming.y > 0.0D ? -1.0D : 1.0D, 0.0D);
        }

        return new Vec3(0.0D, 0.0D, incoming.z > 0.0D ? -1.0D : 1.0D);
    }

    /**
     * Uniform random direction on the unit sphere: z is uniform in [-1, 1) and the angle is
     * uniform around the z axis, with r = sqrt(1 - z*z) keeping the length at 1.
     */
    private static double[] unitVector(RandomSource random)
    {
        double z = random.nextDouble() * 2.0D - 1.0D;
        double theta = random.nextDouble() * Math.PI * 2.0D;
        double r = Math.sqrt(1.0D - z * z);
        return new double[] { r * Math.cos(theta), r * Math.sin(theta), z };
    }

    // Random unit direction in the plane perpendicular to the normal
    private static double[] ringOffsets(RandomSource random, Vec3 normal)
    {
        // Uses the x axis as the helper when the normal is nearly vertical, since a cross product
        // with a near-parallel vector is near zero and can't be normalized. t1 and t2 then span
        // the surface plane; e.g. normal (0, 1, 0) gives t1 = (0, 0, -1) and t2 = (-1, 0, 0).
        Vec3 helper = Math.abs(normal.y) > 0.9D
            ? new Vec3(1.0D, 0.0D, 0.0D)
            : new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 t1 = normal.cross(helper).normalize();
        Vec3 t2 = normal.cross(t1).normalize();

        double theta = random.nextDouble() * Math.PI * 2.0D;
        double cos = Math.cos(theta);
        double sin = Math.sin(theta);

        return new double[]
        {
            t1.x * cos + t2.x * sin,
            t1.y * cos + t2.y * sin,
            t1.z * cos + t2.z * sin
        };
    }

    private static String fmt(double value)
    {
        return String.format("%.2f", value);
    }
}
