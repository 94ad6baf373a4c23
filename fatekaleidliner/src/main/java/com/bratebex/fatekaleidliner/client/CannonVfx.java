package com.bratebex.fatekaleidliner.client;

import com.bratebex.fatekaleidliner.CannonBeamPath;
import com.bratebex.fatekaleidliner.CannonBeamSync;
import com.bratebex.fatekaleidliner.FateKaleidLiner;
import com.bratebex.fatekaleidliner.ModParticles;
import com.bratebex.fatekaleidliner.RadiantWings;
import com.bratebex.fatekaleidliner.ServerCannonHandler;
import com.bratebex.fatekaleidliner.item.RubyItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side cannon beam particle effects, driven once per client tick
 * for every player that is currently firing.
 */
@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT)
public final class CannonVfx {
	private CannonVfx() {
	}

	private static final int PARTICLES_PER_TICK = 120;
	private static final int MUZZLE_STREAM_PARTICLES = 22;
	private static final int MUZZLE_FLASH_PARTICLES = 48;
	private static final double MUZZLE_FLASH_SPEED_MIN = 0.45D;
	private static final double MUZZLE_FLASH_SPEED_MAX = 1.30D;
	private static final double MUZZLE_FLASH_SPREAD = 0.42D;

	private static final double RAINDROP_RADIUS_MIN = 0.86D;
	private static final double RAINDROP_RADIUS_MAX = 1.00D;
	private static final double JET_RADIUS_MIN = 0.06D;
	private static final double JET_RADIUS_MAX = 0.58D;
	private static final double SPARK_RADIUS_MIN = 0.94D;
	private static final double SPARK_RADIUS_MAX = 1.02D;
	private static final double VIOLET_RADIUS_MIN = 0.30D;
	private static final double VIOLET_RADIUS_MAX = 0.88D;
	private static final double ALONG_SPEED = 2.6D;
	private static final double HELIX_PITCH = 7.0D;
	private static final double HELIX_TURNS_PER_SECOND = 1.6D;
	static final boolean PARTICLES_ENABLED = false;

	// Firing state per player from the previous tick, used to detect the
	// tick on which firing starts.
	private static final Map<UUID, Boolean> WAS_FIRING = new HashMap<>();
	private static boolean loggedRound = false;

	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event) {
		ClientLevel level = Minecraft.getInstance().level;
		if (level == null) {
			return;
		}

		// Entries for players who left the level are dropped, so the map does not grow and a
		// returning player counts as starting afresh.
		Iterator<Map.Entry<java.util.UUID, Boolean>> iterator = WAS_FIRING.entrySet().iterator();
		while (iterator.hasNext()) {
			if (level.getPlayerByUUID(iterator.next().getKey()) == null) {
				iterator.remove();
			}
		}

		for (AbstractClientPlayer player : level.players()) {
			boolean firing = isFiring(player);
			// True only on the first firing tick; a missing entry reads as not firing.
			boolean started = firing && !WAS_FIRING.getOrDefault(player.getUUID(), false);
			if (firing) {
				emit(level, player, started);
				WAS_FIRING.put(player.getUUID(), true);
			} else {
				// Removing rather than storing false keeps the map limited to players who are
				// firing.
				WAS_FIRING.remove(player.getUUID());
			}
		}
	}

	/**
	 * Requires active wings and a RubyItem in use. Example: 71940 remaining ticks means 60 used,
	 * so the player is firing.
	 */
	static boolean isFiring(AbstractClientPlayer player) {
		if (!RadiantWings.isActive(player) || !player.isUsingItem()) {
			return false;
		}
		if (!(player.getUseItem().getItem() instanceof RubyItem)) {
			return false;
		}
		// Firing once the item has been used for at least 60 ticks of its 72000-tick use duration.
		return RubyItem.BOW_USE_DURATION - player.getUseItemRemainingTicks() >= ServerCannonHandler.CHARGE_TICKS;
	}

	/** Half-width of the particle envelope around the axis at axial distance {@code along}. */
	static double envelopeHalfWidth(double along) {
		// The envelope is 25% wider than the server beam: a half-width of 0.8 becomes 1.0.
		return CannonRayRenderer.envelopeHalfWidth(along);
	}

	private static void emit(ClientLevel level, AbstractClientPlayer player, boolean started) {
		if (!PARTICLES_ENABLED) {
			return;
		}
		RandomSource random = player.getRandom();
		Vec3 muzzle = CannonMuzzle.origin(player, 1.0F);
		Vec3 forward = player.getLookAngle().normalize();
		// Looking straight up or down, X stands in for the up reference, as in CannonMuzzle.hand.
		Vec3 up = Math.abs(forward.y) > 0.99D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
		Vec3 side = forward.cross(up).normalize();
		Vec3 vertical = side.cross(forward).normalize();
		if (started) {
			muzzleFlash(level, muzzle, forward, side, vertical, random);
		}
		// Particles stay within the synced beam, which ends at the first block it cannot pass.
		CannonBeamSync.Beam beam = CannonBeamSync.get(level, player.getUUID());
		double length = beam != null ? beam.length() : CannonBeamPath.MAX_LENGTH;
		CannonBeamPath path = new CannonBeamPath(muzzle, player.getEyePosition(1.0F), forward, length);
		// Two strands wind around the axis, one turn per HELIX_PITCH blocks, and the whole helix
		// spins 1.6 turns per second.
		double spin = level.getGameTime() / 20.0D * HELIX_TURNS_PER_SECOND * Math.PI * 2.0D;
		for (int i = 0; i < PARTICLES_PER_TICK; i++) {
			ParticleOptions kind = pick(random);
			double along = random.nextDouble() * length;
			double theta = spin + along / HELIX_PITCH * Math.PI * 2.0D + (i & 1) * Math.PI
					+ (random.nextDouble() - 0.5D) * 0.6D;
			double radius = envelopeHalfWidth(along) * radiusFactor(kind, random);
			Vec3 pos = path.center(along).add(side.scale(Math.cos(theta) * radius))
					.add(vertical.scale(Math.sin(theta) * radius));
			Vec3 velocity = forward.scale(ALONG_SPEED);
			level.addParticle(kind, pos.x, pos.y, pos.z, velocity.x, velocity.y, velocity.z);
		}
		// The muzzle stream: violet filling the neck's disc over the first blocks of the beam.
		for (int i = 0; i < MUZZLE_STREAM_PARTICLES; i++) {
			double along = random.nextDouble() * Math.min(length, CannonBeamPath.NECK);
			Vec3 pos = path.center(along).add(disc(side, vertical, random, envelopeHalfWidth(along)));
			Vec3 velocity = forward.scale(ALONG_SPEED * (0.5D + 0.5D * random.nextDouble()));
			level.addParticle(ModParticles.CANNON_VIOLET.get(), pos.x, pos.y, pos.z, velocity.x, velocity.y,
					velocity.z);
		}
		// Logged once per firing round, on its first emit.
		if (started) {
			loggedRound = false;
		}
		if (!loggedRound) {
			loggedRound = true;
			FateKaleidLiner.LOGGER.info("[FKL-CANNON-VFX] player={} started={} length={} particles={}",
					player.getName().getString(), started, String.format("%.1f", length),
					PARTICLES_PER_TICK + MUZZLE_STREAM_PARTICLES + (started ? MUZZLE_FLASH_PARTICLES : 0));
		}
	}

	/**
	 * One-shot muzzle burst: sparks and jets spraying outward and forward
	 * from the muzzle.
	 */
	private static void muzzleFlash(ClientLevel level, Vec3 muzzle, Vec3 forward, Vec3 side, Vec3 vertical,
			RandomSource random) {
		// When side and vertical are perpendicular unit vectors, outward has length 1. Speed stays
		// within 0.45 to 1.30, with 0.6 of it added along forward. 35% become sparks, the rest
		// jets.
		for (int i = 0; i < MUZZLE_FLASH_PARTICLES; i++) {
			double theta = random.nextDouble() * Math.PI * 2.0D;
			double speed = MUZZLE_FLASH_SPEED_MIN
					+ random.nextDouble() * (MUZZLE_FLASH_SPEED_MAX - MUZZLE_FLASH_SPEED_MIN);
			Vec3 outward = side.scale(Math.cos(theta)).add(vertical.scale(Math.sin(theta)));
			// Start points spread up to 0.42 out from the axis and up to 0.12 ahead of the muzzle.
			Vec3 pos = muzzle.add(outward.scale(MUZZLE_FLASH_SPREAD * random.nextDouble()))
					.add(forward.scale(0.12D * random.nextDouble()));
			Vec3 velocity = outward.scale(speed).add(forward.scale(speed * 0.6D));
			ParticleOptions kind = random.nextFloat() < 0.35F
					? ModParticles.CANNON_SPARK.get()
					: ModParticles.CANNON_JET.get();
			level.addParticle(kind, pos.x, pos.y, pos.z, velocity.x, velocity.y, velocity.z);
		}
	}

	private static Vec3 disc(Vec3 side, Vec3 vertical, RandomSource random, double radius) {
		double theta = random.nextDouble() * Math.PI * 2.0D;
		// The square root of a uniform value spreads points evenly over the disc's area; without
		// it they would cluster near the center.
		double r = radius * Math.sqrt(random.nextDouble());
		return side.scale(Math.cos(theta) * r).add(vertical.scale(Math.sin(theta) * r));
	}

	/**
	 * Sprite-specific radial placement: raindrops hug the outer rim, sparks
	 * sit at the very edge, violet fills the middle band and jets stay close
	 * to the axis.
	 */
	private static double radiusFactor(ParticleOptions kind, RandomSource random) {
		// The square root leans each band toward its outer end. Example: a raindrop with u = 0.5
		// sits at 0.86 + 0.14 * 0.5 = 0.93. Any kind not listed falls into the jet band.
		double u = Math.sqrt(random.nextDouble());
		if (kind == ModParticles.CANNON_RAINDROP_CYAN.get()
				|| kind == ModParticles.CANNON_RAINDROP_MAGENTA.get()) {
			return RAINDROP_RADIUS_MIN + (RAINDROP_RADIUS_MAX - RAINDROP_RADIUS_MIN) * u;
		} else if (kind == ModParticles.CANNON_SPARK.get()) {
			return SPARK_RADIUS_MIN + (SPARK_RADIUS_MAX - SPARK_RADIUS_MIN) * u;
		} else if (kind == ModParticles.CANNON_VIOLET.get()) {
			return VIOLET_RADIUS_MIN + (VIOLET_RADIUS_MAX - VIOLET_RADIUS_MIN) * u;
		}
		return JET_RADIUS_MIN + (JET_RADIUS_MAX - JET_RADIUS_MIN) * u;
	}

	private static ParticleOptions pick(RandomSource random) {
		// Weighted choice: 40% cyan raindrop, 40% magenta raindrop, 12% jet, 8% spark.
		float roll = random.nextFloat();
		// Thresholds are cumulative, so moving one shifts the weight of the next kind. pick never
		// returns violet.
		if (roll < 0.40F) {
			return ModParticles.CANNON_RAINDROP_CYAN.get();
		} else if (roll < 0.80F) {
			return ModParticles.CANNON_RAINDROP_MAGENTA.get();
		} else if (roll < 0.92F) {
			return ModParticles.CANNON_JET.get();
		}
		return ModParticles.CANNON_SPARK.get();
	}
}
