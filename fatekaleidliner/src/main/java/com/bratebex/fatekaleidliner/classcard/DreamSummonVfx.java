/*
 * Keeps one summon visual per player UUID on the client and drives it from three sources. The
 * first is local input: begin, finish and cancel change the local entry and send an Input packet
 * to the server. The second is server snapshots through receive, and the third is the per-tick
 * advance. render then draws the entries after the level stage. All of these share the static map,
 * the cached level, the local owner and the token counter. Each entry point first calls
 * ensureLevel, so a level change wipes every entry before anything else runs.
 */
package com.bratebex.fatekaleidliner.classcard;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.bratebex.fatekaleidliner.assassinoutfit.OutfitFormClient;
import com.bratebex.fatekaleidliner.dreamsync.DreamChargeNetwork;
import com.bratebex.fatekaleidliner.dreamsync.DreamChargeState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;

/**
 * Client visual orchestrator for every live casting. Each owner has exactly one current visual chain,
 * keyed by a token so stale phases can never make a later summon vanish.
 */
@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT)
public final class DreamSummonVfx {
    /**
     * Keyed by owner UUID, so putting a new Visual for the same owner replaces the previous one
     * outright.
     */
    private static final Map<UUID, Visual> VISUALS = new HashMap<>();
    /**
     * Compared by reference with mc.level; any new level object counts as a change.
     */
    private static ClientLevel level;
    private static UUID localOwner;
    /**
     * Starts at 0, so the first cast gets token 1; receive rejects tokens of 0 or below.
     */
    private static int nextToken;

    /**
     * silence counts ticks since the last accepted snapshot and drops the entry past 160;
     * confirmationTicks counts ticks spent waiting for the form.
     */
    private static final class Visual {
        final UUID owner; final int entityId; final int token; final Vec3 anchor;
        final DreamSummonAnimation animation = new DreamSummonAnimation();
        int phase;
        int silence;
        int confirmationTicks;
        boolean followOwner;
        boolean awaitingForm;

        Visual(Player player, int token, Vec3 anchor) {
            this.owner = player.getUUID();
            this.entityId = player.getId();
            this.token = token;
            this.anchor = anchor;
            this.animation.begin();
        }
    }

    private DreamSummonVfx() {
    }

    /**
     * Leaving or switching level calls clear(), which also forgets the local owner, so finish and
     * cancel do nothing until the next begin.
     */
    private static void ensureLevel(Minecraft mc) {
        if (level == mc.level) {
            return;
        }
        clear();
        level = mc.level;
    }

    private static Visual own() {
        return localOwner == null ? null : VISUALS.get(localOwner);
    }

    /**
     * Starts the local cast visual immediately and tells the server.
     */
    public static void begin(Minecraft mc, int cardIndex) {
        ensureLevel(mc);
        if (mc.player == null || mc.level == null) {
            return;
        }
        // Wraps from Integer.MAX_VALUE straight to 1, skipping 0 and negatives; e.g. 5 becomes 6,
        // and MAX_VALUE becomes 1.
        nextToken = nextToken == Integer.MAX_VALUE ? 1 : nextToken + 1;
        localOwner = mc.player.getUUID();
        // The anchor is frozen at the cast position; it is used for drawing until followOwner is
        // set.
        Visual visual = new Visual(mc.player, nextToken, mc.player.position());
        VISUALS.put(localOwner, visual);
        PacketDistributor.sendToServer(new DreamChargeNetwork.Input(DreamChargeNetwork.BEGIN, visual.token, cardIndex));
    }

    /**
     * Commits the local charge, follows the owner and waits for the form to be confirmed; tells the server.
     */
    public static void finish() {
        Visual visual = own();
        if (visual == null) {
            return;
        }
        // From here tick counts confirmationTicks and cancels the visual if no confirmed form
        // arrives within CONFIRM_LIMIT ticks.
        visual.phase = DreamChargeNetwork.AWAITING;
        visual.followOwner = true;
        visual.awaitingForm = true;
        visual.confirmationTicks = 0;
        PacketDistributor.sendToServer(new DreamChargeNetwork.Input(DreamChargeNetwork.WAIT, visual.token, -1));
    }

    /**
     * Cancels the local visual immediately and tells the server.
     */
    public static void cancel() {
        Visual visual = own();
        if (visual == null) {
            return;
        }
        visual.phase = DreamChargeNetwork.CANCELED;
        visual.awaitingForm = false;
        // The entry is not removed here; tick removes it once the cancelled animation reports
        // inactive.
        visual.animation.cancel();
        PacketDistributor.sendToServer(new DreamChargeNetwork.Input(DreamChargeNetwork.CANCEL, visual.token, -1));
    }

    /**
     * Matches the exact player instance and current level so a different in-flight visual is not reported.
     */
    public static boolean isCharging(Player player) {
        Visual visual = VISUALS.get(player.getUUID());
        // A respawned player gets a new entity id, so an old visual under the same UUID is not
        // reported as charging.
        return visual != null && visual.entityId == player.getId() && player.level() == level
            && player.isAlive() && !player.isSpectator() && visual.phase == DreamChargeNetwork.CHARGING;
    }

    /**
     * Applies a server snapshot. The local player's own visual only takes lifecycle phases for its current
     * token; other players' visuals are created or synchronized from the packet.
     */
    public static void receive(DreamChargeNetwork.Visual packet) {
        Minecraft mc = Minecraft.getInstance();
        ensureLevel(mc);
        // Snapshots for another dimension are ignored, so an entity id is never looked up in the
        // wrong level.
        if (mc.level == null || mc.player == null || !mc.level.dimension().location().equals(packet.dimension())) {
            return;
        }
        // Out-of-range phases, ages or tokens are dropped; summing the coordinates rejects the
        // anchor if any of them is NaN or infinite.
        if (packet.phase() < 0 || packet.phase() > DreamChargeNetwork.CLEAR || packet.token() <= 0
                || packet.age() < 0 || packet.age() > DreamChargeState.DURATION
                || packet.tailAge() < 0 || packet.tailAge() > DreamChargeState.CONFIRM_LIMIT
                || !Double.isFinite(packet.anchor().x + packet.anchor().y + packet.anchor().z)) {
            return;
        }
        Visual previous = VISUALS.get(packet.owner());
        // The local client runs its own charge, so it only accepts SUCCESS while awaiting the
        // form, or a cancel or clear, and only for its current token.
        if (mc.player.getUUID().equals(packet.owner())) {
            if (previous == null || previous.token != packet.token()) {
                return;
            }
            if (packet.phase() == DreamChargeNetwork.SUCCESS && previous.awaitingForm) {
                previous.phase = DreamChargeNetwork.SUCCESS;
            } else if (packet.phase() == DreamChargeNetwork.CANCELED || packet.phase() == DreamChargeNetwork.CLEAR) {
                previous.awaitingForm = false;
                previous.phase = packet.phase();
                previous.animation.cancel();
            }
            return;
        }
        // A clear carrying an older token leaves a newer cast of the same owner in place.
        if (packet.phase() == DreamChargeNetwork.CLEAR) {
            if (previous != null && previous.token == packet.token()) {
                VISUALS.remove(packet.owner());
            }
            return;
        }
        if (mc.level.getEntity(packet.entityId()) instanceof AbstractClientPlayer player
            && player.getUUID().equals(packet.owner())) {
            // A changed token or entity id, such as a new cast or a respawn, starts a fresh
            // animation instead of reusing the old one.
            if (previous == null || previous.token != packet.token() || previous.entityId != packet.entityId()) {
                previous = new Visual(player, packet.token(), packet.anchor());
                VISUALS.put(packet.owner(), previous);
            }
            previous.silence = 0;
            previous.phase = packet.phase();
            previous.followOwner = packet.phase() == DreamChargeNetwork.AWAITING || packet.phase() == DreamChargeNetwork.SUCCESS;
            // If SUCCESS arrives before the client sees the form, the animation is held as
            // AWAITING until tick sees the form active.
            previous.awaitingForm = packet.phase() == DreamChargeNetwork.SUCCESS && !OutfitFormClient.active(player);
            previous.animation.synchronize(packet.age(), previous.awaitingForm ? DreamChargeNetwork.AWAITING : packet.phase(), packet.tailAge());
        }
    }

    /**
     * Advances visuals and removes those whose owner is gone, dead or spectating, or that stayed silent for
     * more than 160 ticks.
     */
    public static void tick(Minecraft mc) {
        ensureLevel(mc);
        if (mc.level == null || mc.player == null) {
            clear();
            return;
        }
        // Returning while paused also stops silence from growing, so pausing never expires
        // visuals.
        if (mc.isPaused()) {
            return;
        }
        Iterator<Visual> iterator = VISUALS.values().iterator();
        while (iterator.hasNext()) {
            Visual visual = iterator.next();
            // Because of short-circuiting, silence is only incremented for live, matching players;
            // an entry goes on the 161st silent tick.
            if (!(mc.level.getEntity(visual.entityId) instanceof AbstractClientPlayer player)
                || !player.getUUID().equals(visual.owner) || !player.isAlive() || player.isSpectator()
                || ++visual.silence > 160) {
                iterator.remove();
                continue;
            }
            // A success still waits for the form to be visible before finishing; otherwise the
            // visual cancels after CONFIRM_LIMIT ticks.
            if (visual.awaitingForm) {
                if (visual.phase == DreamChargeNetwork.SUCCESS && OutfitFormClient.active(player)) {
                    visual.awaitingForm = false;
                    visual.animation.finish();
                } else if (++visual.confirmationTicks >= DreamChargeState.CONFIRM_LIMIT) {
                    visual.awaitingForm = false;
                    visual.phase = DreamChargeNetwork.CANCELED;
                    visual.animation.cancel();
                }
            }
            visual.animation.tick();
            if (!visual.animation.active()) {
                iterator.remove();
            }
        }
    }

    public static void clear() {
        VISUALS.clear();
        level = null;
        localOwner = null;
    }

    /**
     * Draws the visuals after the level, back-to-front, with the ink render type.
     */
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Every other stage of the event is ignored, so each visual is drawn once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ensureLevel(mc);
        if (mc.level == null || mc.player == null || !DreamSummonRenderTypes.ready()) {
            return;
        }
        Vec3 camera = event.getCamera().getPosition();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        List<Visual> ordered = new ArrayList<>(VISUALS.values());
        // Sorts farthest first by the stored anchor, so nearer translucent visuals blend over
        // farther ones.
        ordered.sort(Comparator.comparingDouble((Visual visual) -> camera.distanceToSqr(visual.anchor)).reversed());
        for (Visual visual : ordered) {
            if (!(mc.level.getEntity(visual.entityId) instanceof AbstractClientPlayer player)
                || !player.getUUID().equals(visual.owner) || !player.isAlive() || player.isSpectator() || player.isInvisible()) {
                continue;
            }
            // Following visuals use the interpolated player position, so they track smoothly
            // between ticks.
            Vec3 anchor = visual.followOwner ? player.getPosition(partial) : visual.anchor;
            // Skipped beyond 64 blocks (squared distance 4096) or when an 8 by 5 by 8 box around
            // the anchor is outside the frustum.
            if (!visual.animation.active() || camera.distanceToSqr(anchor) > 64.0 * 64.0
                || !event.getFrustum().isVisible(new AABB(
                    anchor.add(-4, -1, -4), anchor.add(4, 4, 4)))) {
                continue;
            }
            DreamSummonAnimation.Frame frame = visual.animation.frame(partial);
            // Runs before getBuffer so the ink buffer is drawn with this visual's frame values.
            DreamSummonRenderTypes.prepare(frame);
            MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
            VertexConsumer consumer = buffers.getBuffer(DreamSummonRenderTypes.INK);
            Matrix4f pose = event.getModelViewMatrix();
            // Negating the camera's left vector gives its right vector for the mesh's
            // screen-facing axes.
            Vec3 camX = new Vec3(event.getCamera().getLeftVector()).scale(-1);
            Vec3 camY = new Vec3(event.getCamera().getUpVector());
            Vec3 relative = anchor.subtract(camera);
            // True only in first person on this visual's own player.
            boolean local = event.getCamera().getEntity() == player && !event.getCamera().isDetached();
            // More than four visuals, or any particle setting below ALL, switches to the reduced
            // mesh.
            boolean reduced = mc.options.particles().get() != ParticleStatus.ALL || ordered.size() > 4;
            try {
                // Mesh points come relative to the anchor; adding the anchor minus the camera
                // makes them camera-relative. The colour channels carry mode, seed, 0 and alpha,
                // with the clamped alpha scaled to a byte, so 0.5 becomes 128.
                DreamSummonMesh.emit((point, u, v, mode, seed, alpha) -> {
                Vec3 world = point.add(relative);
                consumer.addVertex(pose, (float) world.x, (float) world.y, (float) world.z)
                    .setUv(u, v).setColor(mode, seed, 0,
                        (int) Math.round(DreamSummonAnimation.clamp(alpha) * 255.0));
                }, frame, camera.subtract(anchor), camX, camY, local, reduced);
            } finally {
                // Flushing inside finally ends each visual's batch before the next prepare, even
                // if emitting throws.
                buffers.endBatch(DreamSummonRenderTypes.INK);
            }
        }
    }
}
