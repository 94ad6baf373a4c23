/*
 * Runs the stellar cannon on the server for each player, keeping one Firing record per UUID in
 * FIRING while the player is firing. Each post-tick, onPlayerTick checks isFiring and then charges
 * mana, or drains health when the mana runs short. It then traces the beam against blocks, erodes
 * the blocks on the beam's front, damages entities every DAMAGE_INTERVAL_TICKS, and publishes the
 * beam to nearby players. stop removes the record and sends a stopped packet to every player who
 * last received the beam; clone and logout events call it, and server stop clears the map.
 */
package com.bratebex.fatekaleidliner;

import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.item.RubyItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "fatekaleidliner")
public final class ServerCannonHandler {
    // Stellar cannon constants: charge time, damage cadence, mana upkeep, beam geometry and block erosion.
    public static final int CHARGE_TICKS = 60;
    /**
     * Damage lands when ticks % 10 == 1, so on firing ticks 1, 11, 21 and so on.
     */
    public static final int DAMAGE_INTERVAL_TICKS = 10;
    public static final float BASE_DAMAGE = 100.0f;
    /**
     * Charged once per 20 firing ticks, starting on tick 1; a failed charge costs
     * OVERDRAFT_HEALTH_PER_SECOND through StellarDrain instead.
     */
    public static final double MANA_PER_SECOND = 100.0;
    public static final float OVERDRAFT_HEALTH_PER_SECOND = 1.0f;
    public static final float OVERDRAFT_MIN_HEALTH = 1.0f;
    public static final double RANGE = 120.0;
    public static final double HALF_ANGLE_DEGREES = 22.0;
    public static final float MUZZLE_WIDTH = 0.18f;
    public static final float BEAM_WIDTH = 4.0f;
    public static final double NECK_LENGTH = 12.0;
    /**
     * A break pass runs only when erosionTicks is a multiple of this; it is also the minimum
     * contact count a block needs before it breaks.
     */
    private static final int BREAK_INTERVAL = 4;
    /**
     * Break attempts allowed per pass; an attempt counts even when its break event is cancelled.
     */
    private static final int BREAK_BUDGET = 24;
    /**
     * erode runs this many times per tick, so erosionTicks goes up by 3 each tick: 1–3, then 4–6,
     * giving a break pass on the second tick.
     */
    public static final int EROSION_SPEED = 3;

    /**
     * Holds an entry only while a player is firing; the state for a world is bound to that
     * player's level.
     */
    private static final Map<UUID, Firing> FIRING = new HashMap<>();

    private ServerCannonHandler() {
    }

    public static double beamHalfWidth(double distance) {
        return CannonBeamPath.baseRadius(distance);
    }

    /**
     * A null state marks a position that blocks or passes the beam but is never eroded, such as a
     * position outside the world border, unloaded, or outside the build height.
     */
    private record Obstacle(BlockPos pos, BlockState state, List<AABB> boxes) {
    }

    /**
     * Counts the erode passes in which a position stayed on the beam front with the same block
     * state.
     */
    private static final class Work {
        final BlockState state;
        int ticks;

        Work(BlockState state) {
            this.state = state;
        }
    }

    private record Trace(CannonBeamOcclusion.Profile profile, List<Obstacle> hits) {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // stop does nothing when no record exists, so calling it every idle tick costs little.
        if (!isFiring(player)) {
            stop(player.getUUID());
            return;
        }
        Firing state = FIRING.get(player.getUUID());
        // After a dimension change, the old record is stopped so its recipients get a stop packet,
        // and a fresh record is started.
        if (state != null && state.level != player.serverLevel()) {
            stop(player.getUUID());
            state = null;
        }
        if (state == null) {
            state = new Firing(player.serverLevel());
            FIRING.put(player.getUUID(), state);
        }
        // The first firing tick is 1, so tick-based checks using % n == 1 fire immediately.
        int ticks = ++state.ticks;

        if (!player.isCreative() && ticks % 20 == 1 && !PlayerMana.consume(player, MANA_PER_SECOND)) {
            StellarDrain.apply(player, OVERDRAFT_HEALTH_PER_SECOND);
        }

        CannonBeamPath path = CannonBeamPath.from(player);
        Trace trace = state.cachedTrace;
        // Tracing happens on odd ticks, and even ticks reuse the previous trace, which halves the
        // tracing cost.
        if (trace == null || (ticks & 1) == 1) trace = trace(player, path);
        for (int sub = 0; sub < EROSION_SPEED; sub++) {
            state.erosionTicks++;
            // When a block breaks, the trace is redone so that later sub-steps, damage and the
            // packet see the opened path.
            if (erode(player, state, trace)) trace = trace(player, path);
        }
        state.cachedTrace = trace;

        if (ticks % DAMAGE_INTERVAL_TICKS == 1) {
            damage(player, path, trace.profile);
        }
        publish(player, state, path, trace.profile);
    }

    private static boolean isFiring(ServerPlayer player) {
        // The charge time counts ticks of use: the bow use duration minus the ticks left, which
        // must reach CHARGE_TICKS (60).
        return player.isAlive() && !player.isSpectator()
            && RadiantWings.isActive(player)
            && player.isUsingItem()
            && player.getUseItem().getItem() instanceof RubyItem
            && RubyItem.BOW_USE_DURATION - player.getUseItemRemainingTicks() >= CHARGE_TICKS;
    }

    private static Trace trace(ServerPlayer player, CannonBeamPath path) {
        ServerLevel level = player.serverLevel();
        // A block between the eye and the muzzle closes the beam completely, and that block alone
        // becomes the front as a full cube.
        BlockHitResult guard = level.clip(new ClipContext(
            path.eye(), path.origin(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (guard.getType() != HitResult.Type.MISS) {
            BlockPos pos = guard.getBlockPos();
            return new Trace(CannonBeamOcclusion.CLOSED,
                List.of(new Obstacle(pos, level.getBlockState(pos), List.of(new AABB(pos)))));
        }
        // Each position is resolved once per trace; mapping front positions through the same cache
        // yields the same Obstacle objects.
        Map<BlockPos, Obstacle> cache = new HashMap<>();
        CannonBeamOcclusion.Contact contact = CannonBeamOcclusion.trace(path,
            pos -> cache.computeIfAbsent(pos, p -> obstacle(level, p)).boxes);
        return new Trace(contact.profile(), contact.front().stream().map(cache::get).toList());
    }

    private static Obstacle obstacle(ServerLevel level, BlockPos pos) {
        if (!level.getWorldBorder().isWithinBounds(pos)) {
            return new Obstacle(pos, null, List.of(new AABB(pos)));
        }
        // Positions outside the build height get no boxes, so the beam passes them.
        if (level.isOutsideBuildHeight(pos)) {
            return new Obstacle(pos, null, List.of());
        }
        if (!level.isLoaded(pos)) {
            return new Obstacle(pos, null, List.of(new AABB(pos)));
        }
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.liquid()) {
            return new Obstacle(pos, state, List.of());
        }
        VoxelShape shape = state.getCollisionShape(level, pos);
        // Blocks without collision still stop the beam through their outline shape.
        if (shape.isEmpty()) shape = state.getShape(level, pos);
        List<AABB> boxes = new ArrayList<>();
        for (AABB box : shape.toAabbs()) boxes.add(box.move(pos));
        return new Obstacle(pos, state, boxes);
    }

    /**
     * Returns true when any block was destroyed. Contact counts build only over consecutive
     * passes, because positions that leave the front lose their Work.
     */
    private static boolean erode(ServerPlayer player, Firing firing, Trace trace) {
        if (!ModConfig.breakBlocks()) {
            firing.work.clear();
            firing.erosionTicks = 0;
            return false;
        }

        Set<BlockPos> front = new HashSet<>();
        for (Obstacle hit : trace.hits) {
            if (hit.state == null) continue;
            front.add(hit.pos);
            Work work = firing.work.get(hit.pos);
            // Block states are compared by identity; a changed state restarts the count.
            if (work == null || work.state != hit.state) {
                work = new Work(hit.state);
                firing.work.put(hit.pos, work);
            }
            work.ticks++;
        }
        firing.work.keySet().retainAll(front);

        if (firing.erosionTicks % BREAK_INTERVAL != 0 || !player.mayBuild() || player.isSpectator()) {
            return false;
        }

        boolean changed = false;
        int budget = BREAK_BUDGET;
        ServerLevel level = player.serverLevel();
        for (Obstacle hit : trace.hits) {
            if (budget == 0) break;
            if (hit.state == null || !level.isLoaded(hit.pos)) continue;
            BlockState current = level.getBlockState(hit.pos);
            Work work = firing.work.get(hit.pos);
            // The block changed after the trace, or its contact count was dropped, so it is
            // skipped.
            if (work == null || current != hit.state) continue;
            float hardness = current.getDestroySpeed(level, hit.pos);
            // Negative hardness means the block is unbreakable.
            if (hardness < 0.0f) continue;
            if (!level.mayInteract(player, hit.pos)
                || !CommonHooks.canEntityDestroy(level, hit.pos, player)
                // Harder blocks need longer sustained contact before they break.
                || work.ticks < Math.max((double) BREAK_INTERVAL, Math.ceil(hardness * 2.5))) continue;

            budget--;
            if (CommonHooks.fireBlockBreak(level, player.gameMode.getGameModeForPlayer(), player,
                    hit.pos, current).isCanceled()) continue;
            if (level.destroyBlock(hit.pos, false, player, 512)) {
                firing.work.remove(hit.pos);
                changed = true;
            }
        }
        return changed;
    }

    private static void damage(ServerPlayer player, CannonBeamPath path, CannonBeamOcclusion.Profile profile) {
        // A beam whose occlusion profile is closed to near zero deals no damage.
        if (profile.maximum(path) <= 0.001) return;
        float damage = cannonDamage(player);
        for (LivingEntity target : player.level().getEntitiesOfClass(LivingEntity.class, path.bounds())) {
            if (target == player || !target.isAlive() || target.isSpectator()) continue;
            if (!profile.intersects(path, target.getBoundingBox())) continue;
            target.hurt(player.damageSources().indirectMagic(player, player), damage);
        }
    }

    private static float cannonDamage(ServerPlayer player) {
        // Power from both hands is summed before it becomes a multiplier, so two rubies stack.
        int mainPower = RubyItem.powerLevel(player.registryAccess(), player.getMainHandItem());
        int offPower = RubyItem.powerLevel(player.registryAccess(), player.getOffhandItem());
        int power = mainPower + offPower;
        double mult = RubyItem.bladeDamageMultiplier(power);
        return (float) (BASE_DAMAGE * mult);
    }

    private static void publish(ServerPlayer player, Firing firing, CannonBeamPath path,
                                CannonBeamOcclusion.Profile profile) {
        // The owner always receives the beam. Other players receive it only when their eye lies
        // within 48 blocks of the nearest core point of the beam.
        CannonBeamSync.Beam packet = new CannonBeamSync.Beam(player.getUUID(), path.origin(), path.eye(),
            path.direction(), path.length(), firing.ticks, true, profile);
        Set<UUID> recipients = new HashSet<>();
        for (ServerPlayer listener : firing.level.players()) {
            if (listener != player && profile.nearestCore(path, listener.getEyePosition())
                    .distanceToSqr(listener.getEyePosition()) > 48.0 * 48.0) {
                // A player who leaves range after receiving the beam gets one stop packet so the
                // beam does not linger on their screen.
                if (firing.recipients.contains(listener.getUUID())) {
                    PacketDistributor.sendToPlayer(listener, stopped(player.getUUID()));
                }
                continue;
            }
            recipients.add(listener.getUUID());
            PacketDistributor.sendToPlayer(listener, packet);
        }
        // The set is replaced every tick, and stop uses it to decide who must be told.
        firing.recipients = recipients;
    }

    private static CannonBeamSync.Beam stopped(UUID owner) {
        // The beam is marked inactive, with zeroed geometry and a closed profile.
        return new CannonBeamSync.Beam(owner, Vec3.ZERO, Vec3.ZERO, new Vec3(0.0, 0.0, 1.0),
            0.0, 0, false, CannonBeamOcclusion.CLOSED);
    }

    private static void stop(UUID owner) {
        Firing firing = FIRING.remove(owner);
        if (firing == null) return;
        for (ServerPlayer player : firing.level.players()) {
            if (firing.recipients.contains(player.getUUID())) {
                PacketDistributor.sendToPlayer(player, stopped(owner));
            }
        }
    }

    private static final class Firing {
        final ServerLevel level;
        int ticks;
        int erosionTicks;
        Set<UUID> recipients = new HashSet<>();
        final Map<BlockPos, Work> work = new HashMap<>();

        /**
         * The trace from the last tick, reused by the next even tick.
         */
        Trace cachedTrace;

        Firing(ServerLevel level) {
            this.level = level;
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // The original entity's UUID is stopped, so a respawn starts firing anew.
        stop(event.getOriginal().getUUID());
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        stop(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onServerStop(ServerStoppedEvent event) {
        // The map is cleared without sending stop packets.
        FIRING.clear();
    }

}
