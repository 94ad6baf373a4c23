/*
 * Draws the cannon visuals on the client once per frame, after the level has rendered. Each frame
 * it builds a list of Frame records from three sources: players charging a RubyItem with
 * RadiantWings active, beams reported by CannonBeamSync, and fading copies of beams that have
 * stopped syncing, which are kept in the shared TRAILS map. Frames outside the view frustum are
 * dropped. The rest are drawn in three batched passes (core, glow, flare). Each pass wraps a frame
 * in a Mesh, which turns beam-local coordinates into camera-relative vertices, shifts the beam
 * start toward the first-person view, and clips quads against the occlusion profile.
 */
package com.bratebex.fatekaleidliner.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.bratebex.fatekaleidliner.CannonBeamClipper;
import com.bratebex.fatekaleidliner.CannonBeamOcclusion;
import com.bratebex.fatekaleidliner.CannonBeamPath;
import com.bratebex.fatekaleidliner.CannonBeamSync;
import com.bratebex.fatekaleidliner.RadiantWings;
import com.bratebex.fatekaleidliner.ServerCannonHandler;
import com.bratebex.fatekaleidliner.item.RubyItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Listens on the client event bus only, and all of its state is static.
 */
@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT)
public final class CannonRayRenderer {
    public static final float WIDTH_NEAR = 0.18F;
    public static final float BEAM_WIDTH = 4.0F;
    public static final double NECK_LENGTH = 12.0;
    /**
     * Scale applied by envelopeHalfWidth to the server half width, so a half width of 2.0 becomes
     * 2.5.
     */
    public static final float ENVELOPE_SCALE = 1.25F;
    public static final int FACES = 4;
    public static final int RIBBON_TURNS = 3;
    public static final double RIBBON_TURNS_SWING = 1.8;
    public static final double RIBBON_TURNS_RATE = 0.12;
    public static final double RIBBON_ENVELOPE_SCALE = 1.12;
    public static final int RIBBON_SEGMENTS = 110;

    private static final double RANGE = 120.0;
    /**
     * Distance ahead of the eye along the look direction where the drawn muzzle sits, used both
     * for the first-person offset and for Frame.correction.
     */
    private static final double MUZZLE_FORWARD = 1.2;
    /**
     * How far the first-person muzzle point is lowered along the camera's up vector, in blocks.
     */
    static final double FIRST_PERSON_DROP = 0.5;
    private static final double CORE_SCALE = 0.648;
    private static final double FLOW_SPEED = 2.5;
    /**
     * Multiplies the beam particle budget in drawStars: 28 × 6 = 168 when far and 58 × 6 = 348
     * when near.
     */
    private static final int STAR_MULTIPLIER = 6;
    /**
     * About 1.414. It enlarges the half-size of every star billboard.
     */
    private static final double STAR_SIZE_SCALE = Math.sqrt(2.0);
    private static final double TAU = Math.PI * 2.0;
    /**
     * Colours are packed as 0xRRGGBB and unpacked per channel in Mesh.emit.
     */
    private static final int CYAN = 0x52dfff;
    private static final int PINK = 0xff54d9;
    private static final int VIOLET = 0x9751ff;
    private static final int WHITE = 0xf3f5ff;

    /**
     * Keyed by beam owner. Each entry holds that owner's most recent synced frame and the game
     * time when it was stored.
     */
    private static final Map<UUID, Trail> TRAILS = new HashMap<>();
    /**
     * Used to detect a level change, and also as the level that drawStars queries for hit flashes.
     */
    private static ClientLevel previousLevel;

    private CannonRayRenderer() {
    }

    /**
     * Widens the server half width by ENVELOPE_SCALE: a half width of 2.0 at some distance gives
     * 2.5.
     */
    public static double envelopeHalfWidth(double along) {
        return ServerCannonHandler.beamHalfWidth(along) * ENVELOPE_SCALE;
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires for several stages each frame, so drawing at more than one stage would
        // duplicate the beams.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        // Runs before the null check, so leaving a world (level becomes null) also empties the
        // trails instead of carrying them into the next world.
        if (level != previousLevel) {
            TRAILS.clear();
            previousLevel = level;
        }
        if (level == null || event.getPoseStack() == null || !CannonRenderTypes.ready()) {
            return;
        }
        // Fraction of the current tick. Adding it to game time gives a smoothly increasing time in
        // ticks that drives every animation.
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        double time = level.getGameTime() + partial;
        double flowTime = time * FLOW_SPEED;
        Vec3 camera = event.getCamera().getPosition();
        // Negating the camera's left vector gives its right vector. Together with up, it orients
        // billboards so they face the camera.
        Vec3 right = new Vec3(event.getCamera().getLeftVector()).scale(-1.0);
        Vec3 up = new Vec3(event.getCamera().getUpVector());
        List<Frame> frames = new ArrayList<>();
        for (AbstractClientPlayer player : level.players()) {
            if (player.isAlive() && RadiantWings.isActive(player)
                    && player.isUsingItem() && player.getUseItem().getItem() instanceof RubyItem) {
                // Remaining use ticks count down from BOW_USE_DURATION, so this is ticks held plus
                // the partial tick. For example, 10 ticks held with partial 0.5 gives 10.5; a
                // negative value means the use has not yet counted down and is skipped.
                double used = RubyItem.BOW_USE_DURATION - player.getUseItemRemainingTicks() + partial;
                // A player who is firing or already has a synced beam is shown by that beam's
                // frame instead, so no charging frame is added.
                if (used < 0.0 || CannonVfx.isFiring(player)
                        || CannonBeamSync.get(level, player.getUUID()) != null) {
                    continue;
                }
                // Charging frame: charge is used / CHARGE_TICKS capped at 1 (half the charge time
                // held gives 0.5), not firing, age 0, full alpha, a UUID-based phase seed, a stub
                // length of 0.5 and an open occlusion profile.
                frames.add(new Frame(CannonMuzzle.origin(player, partial),
                        player.getLookAngle().normalize(), player.getEyePosition(partial),
                        Math.min(1.0, used / ServerCannonHandler.CHARGE_TICKS), false, 0.0, 1.0,
                        player.getUUID().hashCode() * 0.001, player.getUUID(), 0.5,
                        CannonBeamOcclusion.OPEN));
            }
        }
        // Owners of beams synced this frame. The trail pass uses it to tell which beams have
        // stopped.
        Set<UUID> active = new HashSet<>();
        for (CannonBeamSync.Beam beam : CannonBeamSync.current(level)) {
            // Synced beams are always drawn at full charge and alpha as firing frames, carrying
            // the server's age, length and occlusion profile.
            Frame frame = new Frame(beam.origin(), beam.direction(), beam.eye(), 1.0, true, beam.age(),
                    1.0, beam.owner().hashCode() * 0.001, beam.owner(), beam.length(), beam.profile());
            active.add(beam.owner());
            // Overwritten every frame while the beam syncs, so once syncing stops, the last frame
            // seen is what gets replayed.
            TRAILS.put(beam.owner(), new Trail(frame, time));
            frames.add(frame);
        }
        // Beams that stopped syncing linger briefly as fading trails.
        TRAILS.entrySet().removeIf(entry -> {
            Trail trail = entry.getValue();
            // Ticks since the trail was last refreshed. Entries older than 6 ticks, or with
            // negative age after game time went backwards, are dropped.
            double age = time - trail.time;
            if (age < 0.0 || age > 6.0) {
                return true;
            }
            // Skips owners still synced, and trails refreshed this very frame. A replayed trail is
            // non-firing with alpha (1 − age/6)² × 0.6; for example, age 3 gives 0.25 × 0.6 =
            // 0.15. Alpha below 1 is what marks it as a release in the draw passes.
            if (!active.contains(entry.getKey()) && age > 0.01) {
                Frame last = trail.frame;
                frames.add(new Frame(last.origin, last.direction, last.eye, 1.0, false, last.age,
                        Math.pow(1.0 - age / 6.0, 2.0) * 0.60, last.seed, last.owner, last.length,
                        last.profile));
            }
            return false;
        });
        // Culls against a box from beam origin to endpoint grown by 8 blocks, leaving room for
        // rings, sheets and stars that reach beyond the axis.
        frames.removeIf(frame -> !event.getFrustum().isVisible(
                new AABB(frame.origin, frame.endpoint()).inflate(8.0)));
        if (frames.isEmpty()) {
            return;
        }
        // The finally block pops the pose even if drawing throws, keeping the shared pose stack
        // balanced.
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        try {
            Matrix4f matrix = event.getModelViewMatrix();
            MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
            // Each pass fetches its own render type and ends that batch before the next begins, so
            // all cores are drawn before glow, and glow before flares. A fresh Mesh is built per
            // frame and pass because Mesh holds the consumer and the mutable constrain and pending
            // state.
            VertexConsumer core = buffers.getBuffer(CannonRenderTypes.CORE);
            // Only synced beams get a solid core. Trails and charging frames have none.
            for (Frame frame : frames) if (frame.firing) {
                Mesh mesh = new Mesh(core, matrix, frame, camera,
                        firstPersonOffset(minecraft, event, frame, up),
                        firstPersonView(minecraft, event, frame));
                drawCore(mesh, flowTime);
            }
            buffers.endBatch(CannonRenderTypes.CORE);
            VertexConsumer glow = buffers.getBuffer(CannonRenderTypes.GLOW);
            for (Frame frame : frames) {
                Mesh mesh = new Mesh(glow, matrix, frame, camera,
                        firstPersonOffset(minecraft, event, frame, up),
                        firstPersonView(minecraft, event, frame));
                // A release is a fading trail. The beam body is drawn for firing frames and
                // releases, and the muzzle only for firing and charging frames.
                boolean release = !frame.firing && frame.alpha < 1.0;
                if (frame.firing || release) {
                    drawBeam(mesh, flowTime);
                }
                if (!release) {
                    drawMuzzle(mesh, flowTime, right, up);
                }
            }
            buffers.endBatch(CannonRenderTypes.GLOW);
            VertexConsumer flare = buffers.getBuffer(CannonRenderTypes.FLARE);
            for (Frame frame : frames) {
                Mesh mesh = new Mesh(flare, matrix, frame, camera,
                        firstPersonOffset(minecraft, event, frame, up),
                        firstPersonView(minecraft, event, frame));
                // Stars run for every frame. drawStars itself chooses between charging motes, beam
                // particles and hit flashes.
                drawStars(mesh, flowTime, right, up);
            }
            buffers.endBatch(CannonRenderTypes.FLARE);
        } finally {
            pose.popPose();
        }
    }

    /**
     * True only when the frame belongs to the local player and the camera is that player's own
     * first-person view.
     */
    private static boolean firstPersonView(Minecraft minecraft, RenderLevelStageEvent event, Frame frame) {
        return minecraft.player != null
                && minecraft.player.getUUID().equals(frame.owner)
                && event.getCamera().getEntity() == minecraft.player
                && !event.getCamera().isDetached();
    }

    /**
     * Passes the frame's owner, origin, eye and direction on to the Camera-based overload.
     */
    private static Vec3 firstPersonOffset(Minecraft minecraft, RenderLevelStageEvent event,
                                          Frame frame, Vec3 up) {
        return firstPersonOffset(minecraft, event.getCamera(), frame.owner, frame.origin,
                frame.eye, frame.direction);
    }

    /**
     * Returns zero unless the beam is the local player's own, seen in first person. Otherwise it
     * returns the vector from the beam origin to the muzzle point, with an example: eye (0,0,0),
     * direction (0,0,1), origin (0.3,−0.4,0.5) and up (0,1,0) give muzzle (0,0,1.2), minus origin
     * (−0.3,0.4,0.7), minus 0.5·up = (−0.3,−0.1,0.7). Mesh.point weights it by 1 − neckBlend.
     */
    static Vec3 firstPersonOffset(Minecraft minecraft, Camera camera, UUID owner, Vec3 origin,
                                  Vec3 eye, Vec3 direction) {
        if (minecraft.player == null || !minecraft.player.getUUID().equals(owner)
                || camera.getEntity() != minecraft.player || camera.isDetached()) {
            return Vec3.ZERO;
        }
        Vec3 muzzle = eye.add(direction.scale(MUZZLE_FORWARD));
        return muzzle.subtract(origin).subtract(new Vec3(camera.getUpVector()).scale(FIRST_PERSON_DROP));
    }

    private static double coreRadius(double along) {
        return CannonBeamPath.coreRadius(along);
    }

    /**
     * Builds a white tube of 81 segments around the axis and then caps it where occlusion cells
     * end. The last segment runs from total − tipDepth to total with end radius 0, closing the tip
     * to a point. With total 100, tipDepth is 0.04 and each segment spans about 1.25. The texture
     * v scrolls with time, and the core is half-transparent in first person.
     */
    private static void drawCore(Mesh mesh, double time) {
        mesh.constrain = true;
        int length = 80;
        int sides = mesh.far ? 16 : 24;
        double total = mesh.f.length();
        if (total < 0.001) {
            return;
        }
        double tipDepth = Math.min(0.04, total * 0.10);
        double coreAlpha = mesh.firstPerson ? 0.5 : 1.0;
        for (int i = 0; i <= length; i++) {
            double a = (total - tipDepth) * i / length;
            // On the final iteration a = total − tipDepth and b = total, which forms the closing
            // tip.
            double b = i == length ? total : (total - tipDepth) * (i + 1) / length;
            double ra = coreRadius(a);
            double rb = i == length ? 0.0 : coreRadius(b);
            for (int s = 0; s < sides; s++) {
                double angle0 = TAU * s / sides;
                double angle1 = TAU * (s + 1) / sides;
                float u0 = (float) s / sides;
                float u1 = (float) (s + 1) / sides;
                mesh.vertex(mesh.point(a, ra * Math.cos(angle0), ra * Math.sin(angle0)), u0,
                        (float) (a * 0.17 - time * 0.19), WHITE, coreAlpha);
                mesh.vertex(mesh.point(a, ra * Math.cos(angle1), ra * Math.sin(angle1)), u1,
                        (float) (a * 0.17 - time * 0.19), WHITE, coreAlpha);
                mesh.vertex(mesh.point(b, rb * Math.cos(angle1), rb * Math.sin(angle1)), u1,
                        (float) (b * 0.17 - time * 0.19), WHITE, coreAlpha);
                mesh.vertex(mesh.point(b, rb * Math.cos(angle0), rb * Math.sin(angle0)), u0,
                        (float) (b * 0.17 - time * 0.19), WHITE, coreAlpha);
            }
        }
        // For each cell whose profile ends strictly inside the beam, the cap polygon at that depth
        // is scaled by the path radius there and fan-triangulated. Caps are emitted directly,
        // bypassing bounding and clipping.
        if (mesh.clipper != null) {
            for (CannonBeamOcclusion.Cell cell : CannonBeamOcclusion.CELLS) {
                double depth = mesh.f.profile.end(cell, mesh.f.path());
                if (depth <= 0.001 || depth >= total) {
                    continue;
                }
                List<Vec3> polygon = CannonBeamOcclusion.coreCap(cell, depth);
                double radius = CannonBeamPath.radius(depth);
                for (int v = 1; v + 1 < polygon.size(); v++) {
                    // Each fan triangle (0, v, v+1) is sent as four vertices with the last one
                    // repeated, matching the four-vertex groups every other draw here emits.
                    for (int index : new int[]{0, v, v + 1, v + 1}) {
                        Vec3 coordinate = polygon.get(index);
                        Vec3 point = mesh.point(depth, coordinate.x * radius, coordinate.y * radius);
                        mesh.emit(point, (float) (coordinate.x * 0.5 + 0.5),
                                (float) (depth * 0.17 - time * 0.19), WHITE, coreAlpha);
                    }
                }
            }
        }
    }

    /**
     * Draws the beam body in layers: three flat ribbons facing the viewer, eight helical sheets,
     * two thin strands, five travelling rings, and a launch burst during the first 12 ticks of
     * age. Every layer's alpha is scaled by the frame alpha, so trails fade as a whole.
     */
    private static void drawBeam(Mesh mesh, double time) {
        mesh.constrain = true;
        double length = mesh.f.length();
        if (length < 0.001) {
            return;
        }
        int samples = mesh.far ? 72 : 128;
        Vec3 centre = mesh.f.origin.add(mesh.f.direction.scale(length * 0.35));
        // The ribbon side is perpendicular both to the beam and to the direction toward the
        // camera, taken from a point 35% along, so the flat layers face the viewer. When the
        // camera lies on the axis, the cross product collapses and the check falls back to the
        // mesh's right vector.
        Vec3 side = mesh.f.direction.cross(mesh.camera.subtract(centre)).normalize();
        if (side.lengthSqr() < 0.001) {
            side = mesh.right;
        }
        for (int layer = 0; layer < 3; layer++) {
            // Each wider layer is fainter, from pink through violet to cyan.
            double width = new double[]{1.15, 1.65, 2.25}[layer];
            double strength = new double[]{0.38, 0.20, 0.075}[layer] * mesh.f.alpha;
            int colour = layer == 0 ? PINK : layer == 1 ? VIOLET : CYAN;
            for (int i = 0; i < 48; i++) {
                double a = length * i / 48.0;
                double b = length * (i + 1) / 48.0;
                Vec3 pa = mesh.point(a, 0.0, 0.0);
                Vec3 pb = mesh.point(b, 0.0, 0.0);
                Vec3 wa = side.scale(radius(a) * width * taper(a, length));
                Vec3 wb = side.scale(radius(b) * width * taper(b, length));
                mesh.strip(pa, pb, wa, wb, a * 0.11 - time * 0.16, b * 0.11 - time * 0.16,
                        colour, strength);
            }
        }
        // Sheets 0 to 3 are broad and spaced a quarter turn apart. Sheets 4 to 7 are narrow, at
        // steps of TAU/7, and twist the opposite way in time. Even sheets are cyan and odd ones
        // pink, and each broad sheet also gets a white inner strip at 16% of its width.
        for (int sheet = 0; sheet < 8; sheet++) {
            boolean broad = sheet < 4;
            int colour = (sheet & 1) == 0 ? CYAN : PINK;
            double phase = sheet * TAU / (broad ? 4 : 7) + mesh.f.seed;
            double direction = broad ? 0.105 : -0.16;
            double frequency = broad ? 0.18 : 0.33;
            double scaleY = broad ? 0.42 : 0.065;
            double spread = broad ? 1.06 : 0.83;
            for (int i = 0; i < samples; i++) {
                double a = length * i / samples;
                double b = length * (i + 1) / samples;
                // The helix angle advances with distance by the sheet's frequency, scrolls with
                // time, and wobbles by up to 0.14 rad.
                double aa = a * frequency - time * direction + phase
                        + 0.14 * Math.sin(a * 0.80 - time * 0.11);
                double ab = b * frequency - time * direction + phase
                        + 0.14 * Math.sin(b * 0.80 - time * 0.11);
                double ra = radius(a) * spread * taper(a, length);
                double rb = radius(b) * spread * taper(b, length);
                Vec3 pa = mesh.point(a, Math.cos(aa) * ra, Math.sin(aa) * ra);
                Vec3 pb = mesh.point(b, Math.cos(ab) * rb, Math.sin(ab) * rb);
                // Strip width lies along the helix tangent and is padded by 0.20, so strips keep
                // some width where the beam radius is small.
                Vec3 wa = mesh.radial(aa + Math.PI * 0.5).scale(scaleY * (0.20 + ra));
                Vec3 wb = mesh.radial(ab + Math.PI * 0.5).scale(scaleY * (0.20 + rb));
                double va = a * 0.32 - time * 0.32;
                double vb = b * 0.32 - time * 0.32;
                mesh.strip(pa, pb, wa, wb, va, vb, colour, mesh.f.alpha * (broad ? 0.80 : 0.95));
                if (broad) {
                    mesh.strip(pa, pb, wa.scale(0.16), wb.scale(0.16), va, vb, WHITE,
                            0.76 * mesh.f.alpha);
                }
            }
        }
        // Two strands half a turn apart, whose radius breathes between 1.20 and 1.40 times the
        // beam radius.
        for (int strand = 0; strand < 2; strand++) {
            int colour = strand == 0 ? CYAN : PINK;
            for (int i = 0; i < samples; i++) {
                double a = length * i / samples;
                double b = length * (i + 1) / samples;
                double aa = a * 0.105 - time * 0.045 + strand * Math.PI + mesh.f.seed;
                double ab = b * 0.105 - time * 0.045 + strand * Math.PI + mesh.f.seed;
                double ra = radius(a) * (1.30 + 0.10 * Math.sin(a * 0.41 - time * 0.12))
                        * taper(a, length);
                double rb = radius(b) * (1.30 + 0.10 * Math.sin(b * 0.41 - time * 0.12))
                        * taper(b, length);
                Vec3 pa = mesh.point(a, Math.cos(aa) * ra, Math.sin(aa) * ra);
                Vec3 pb = mesh.point(b, Math.cos(ab) * rb, Math.sin(ab) * rb);
                Vec3 wa = mesh.radial(aa + Math.PI * 0.5).scale(0.50 * (0.10 + ra));
                Vec3 wb = mesh.radial(ab + Math.PI * 0.5).scale(0.50 * (0.10 + rb));
                mesh.strip(pa, pb, wa, wb, a * 0.13 - time * 0.20, b * 0.13 - time * 0.20,
                        colour, 0.26 * mesh.f.alpha);
            }
        }
        for (int i = 0; i < 5; i++) {
            // Five rings spaced 23.7 apart that travel 0.75 per tick and wrap modulo length. With
            // length 50 and time 100, ring 0 sits at 75 mod 50 = 25. They fade in over the first 4
            // units and out over the last 8.
            double offset = positive(time * 0.75 + i * 23.7, length);
            double alpha = smooth(offset / 4.0) * smooth((length - offset) / 8.0)
                    * mesh.f.alpha * 0.48;
            mesh.ring(offset, radius(offset) * 1.08, 0.12,
                    (i & 1) == 0 ? CYAN : PINK, alpha, time * 0.02, TAU);
        }
        // Launch burst: three rings at 0.8, 1.3 and 1.8 grow from radius 0.5 and fade linearly. At
        // age 6, progress is 0.5, so ring 0 has radius 2.25 and alpha 0.40.
        if (mesh.f.firing && mesh.f.age < 12.0) {
            double progress = mesh.f.age / 12.0;
            for (int i = 0; i < 3; i++) {
                mesh.ring(0.8 + i * 0.5, 0.5 + progress * (3.5 + i * 0.7),
                        0.09 + progress * 0.06, (i & 1) == 0 ? CYAN : PINK,
                        (1.0 - progress) * 0.80, time * 0.04, TAU);
            }
        }
    }

    private static void drawMuzzle(Mesh mesh, double time, Vec3 right, Vec3 up) {
        // Unconstrained, so the charging arms can sit at a negative along (−0.30) without being
        // clamped to the beam start.
        mesh.constrain = false;
        double charge = mesh.f.charge;
        // Firing frames use a fixed 0.72. Charging alpha grows with the square of charge: charge
        // 0.5 gives 0.15 + 0.85 × 0.25 = 0.3625, and size grows from 0.50 to 1.22.
        double alpha = mesh.f.firing ? 0.72 : 0.15 + 0.85 * charge * charge;
        double size = 0.50 + charge * 0.72;
        mesh.ring(0.10, size, 0.065, CYAN, alpha, time * 0.055, TAU);
        mesh.ring(0.27, size * 0.72, 0.040, PINK, alpha * 0.85, -time * 0.06, TAU);
        // Four rotating arcs, each a 0.16 turn long, with a short white tick crossing the ring at
        // its start angle.
        for (int i = 0; i < 4; i++) {
            double angle = time * 0.04 + i * Math.PI * 0.5;
            mesh.ring(0.12, size * 1.18, 0.055, (i & 1) == 0 ? CYAN : PINK,
                    alpha * 0.70, angle, TAU * 0.16);
            Vec3 tip = mesh.point(0.13, Math.cos(angle) * size, Math.sin(angle) * size);
            Vec3 radial = mesh.radial(angle);
            Vec3 tangent = mesh.radial(angle + Math.PI * 0.5);
            mesh.strip(tip.subtract(radial.scale(0.19)), tip.add(radial.scale(0.19)),
                    tangent.scale(0.045), tangent.scale(0.045), 0.0, 1.0, WHITE, alpha);
        }
        // While charging, six spiral arms sweep 3.1 rad inward from radius 2.2 − 0.6·charge at
        // along −0.30 to the axis at along 0.15. Their alpha is sin(aπ), so both ends fade out.
        if (!mesh.f.firing) {
            for (int arm = 0; arm < 6; arm++) {
                for (int i = 0; i < 18; i++) {
                    double a = i / 18.0;
                    double b = (i + 1) / 18.0;
                    double ra = (1.0 - a) * (2.2 - charge * 0.6);
                    double rb = (1.0 - b) * (2.2 - charge * 0.6);
                    double aa = arm * TAU / 6.0 + a * 3.1 + time * 0.055;
                    double ab = arm * TAU / 6.0 + b * 3.1 + time * 0.055;
                    Vec3 pa = mesh.point(-0.30 + a * 0.45, Math.cos(aa) * ra, Math.sin(aa) * ra);
                    Vec3 pb = mesh.point(-0.30 + b * 0.45, Math.cos(ab) * rb, Math.sin(ab) * rb);
                    // Width uses the camera's right vector rather than the beam's, so the thin
                    // arms face the viewer.
                    mesh.strip(pa, pb, right.scale(0.028 + charge * 0.030),
                            right.scale(0.028 + charge * 0.030), a * 2.0 - time * 0.08,
                            b * 2.0 - time * 0.08, (arm & 1) == 0 ? CYAN : PINK,
                            Math.sin(a * Math.PI) * alpha * 0.70);
                }
            }
        }
    }

    private static void drawStars(Mesh mesh, double time, Vec3 right, Vec3 up) {
        // Body covers firing frames and fading trails. Charging alpha is 0.2 + charge², which can
        // exceed 1 until emit clamps it.
        boolean body = mesh.f.firing || mesh.f.alpha < 1.0;
        double alpha = body ? mesh.f.alpha : 0.20 + mesh.f.charge * mesh.f.charge;
        // The origin flash appears only at full alpha, which means firing and charging frames,
        // never trails.
        if (mesh.f.alpha >= 1.0) {
            double size = mesh.f.firing ? 0.85 : 0.24 + mesh.f.charge * 0.55;
            Vec3 centre = mesh.point(0.0, 0.0, 0.0);
            mesh.billboard(centre, right.scale(size * 2.2), up.scale(size * 2.2),
                    VIOLET, alpha * 0.30);
            mesh.billboard(centre, right.scale(size), up.scale(size), WHITE,
                    Math.min(1.0, alpha));
        }
        if (!body) {
            // Charging motes: 36 points with phases offset by 0.618 spiral inward as their age
            // runs from 0 to 1. Age wraps about every 55.6 ticks (1/0.018), and each mote grows
            // and fades by sin(age·π).
            for (int i = 0; i < 36; i++) {
                double age = positive(time * 0.018 + i * 0.618, 1.0);
                double radius = (1.0 - age) * (2.4 - mesh.f.charge * 0.9);
                double angle = i * 2.4 + time * 0.020 + age * 3.0;
                Vec3 centre = mesh.point(0.10, Math.cos(angle) * radius, Math.sin(angle) * radius);
                double size = (0.045 + age * 0.065) * STAR_SIZE_SCALE;
                mesh.billboard(centre, right.scale(size), up.scale(size),
                        (i & 1) == 0 ? CYAN : PINK, Math.sin(age * Math.PI) * alpha);
            }
            return;
        }
        mesh.constrain = true;
        int particles = (mesh.far ? 28 : 58) * STAR_MULTIPLIER;
        double fullCountLength = 24.0;
        double length = mesh.f.length();
        if (length < 0.001) {
            return;
        }
        // Particle count scales with beam length up to 24 units, with at least 4. For example, a
        // near beam of length 12 gets 348 × 0.5 = 174.
        particles = Math.max(4, (int) (particles * Math.min(1.0, length / fullCountLength)));
        for (int i = 0; i < particles; i++) {
            // Particles are spread 17.317 apart along the beam and wrap modulo length. Five speed
            // groups run from 0.46 to 0.78 units per tick.
            double along = positive(i * 17.317 + time * (0.46 + i % 5 * 0.08), length);
            double angle = i * 2.39996 + time * 0.014;
            // hash keeps each particle's radial factor (1.08 to 1.32 times the core radius) stable
            // from frame to frame.
            double radius = coreRadius(along) * (1.08 + 0.24 * hash(i + 13));
            Vec3 centre = mesh.point(along, Math.cos(angle) * radius, Math.sin(angle) * radius);
            double intro = smooth(along / 5.0);
            double outro = smooth((length - along) / 7.0);
            double particleAlpha = intro * outro * mesh.f.alpha;
            double size = (0.070 + 0.130 * hash(i + 33)) * STAR_SIZE_SCALE;
            int colour = i % 3 == 0 ? WHITE : (i & 1) == 0 ? CYAN : PINK;
            mesh.billboard(centre, right.scale(size), up.scale(size), colour,
                    particleAlpha * 0.90);
            // The tail trails 0.90 to 2.30 units behind the particle, clamped at the origin.
            double tailAlong = Math.max(0.0, along - (0.90 + hash(i) * 1.40));
            double tailRadius = coreRadius(tailAlong) * (1.08 + 0.24 * hash(i + 13));
            Vec3 tail = mesh.point(tailAlong, Math.cos(angle) * tailRadius,
                    Math.sin(angle) * tailRadius);
            // Positions are camera-relative, so −centre points toward the camera. The streak's
            // width is therefore perpendicular both to the streak and to the line of sight.
            Vec3 streakSide = centre.subtract(tail).cross(centre.scale(-1.0)).normalize();
            if (streakSide.lengthSqr() < 0.001) {
                streakSide = right;
            }
            mesh.strip(tail, centre, streakSide.scale(size * 0.28), streakSide.scale(size * 0.28),
                    0.0, 1.0, colour, particleAlpha * 0.55);
        }
        // Hit flashes are placed in camera space rather than beam coordinates, so bounding and
        // clipping are switched off.
        mesh.constrain = false;
        // Hit flashes on entities currently hurt inside the beam.
        if (!mesh.f.firing || positive(mesh.f.age, 10.0) >= 3.5 || previousLevel == null) {
            return;
        }
        int rendered = 0;
        CannonBeamPath path = mesh.f.path();
        CannonBeamOcclusion.Profile profile = mesh.f.profile;
        // Living targets inside the path bounds count if alive, not spectating, currently hurt,
        // not the beam owner, and intersected by the occlusion profile. At most 8 are flashed per
        // beam.
        for (var target : previousLevel.getEntitiesOfClass(
                LivingEntity.class, path.bounds())) {
            if (target.isAlive() && !target.isSpectator() && target.hurtTime != 0
                    && !target.getUUID().equals(mesh.f.owner)
                    && profile.intersects(path, target.getBoundingBox())) {
                // Flash centre is the target's mid-height converted to camera space. billboard
                // sends it straight to vertex without going through point.
                Vec3 point = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
                Vec3 centre = point.subtract(mesh.camera);
                mesh.billboard(centre, right.scale(1.25), up.scale(1.25), WHITE, 0.75);
                mesh.billboard(centre, right.scale(2.30), up.scale(2.30), PINK, 0.30);
                if (++rendered >= 8) {
                    break;
                }
            }
        }
    }

    /**
     * Unscaled server half width, unlike envelopeHalfWidth.
     */
    private static double radius(double along) {
        return ServerCannonHandler.beamHalfWidth(along);
    }

    /**
     * Returns 1 along most of the beam and eases to 0 over the last 3 units before
     * CannonBeamPath.MAX_LENGTH.
     */
    private static double taper(double along, double length) {
        return smooth((CannonBeamPath.MAX_LENGTH - along) / 3.0);
    }

    /**
     * Floor-based modulo, so the result lies in [0, period) for a positive period even when value
     * is negative: −1.5 with period 10 gives 8.5.
     */
    private static double positive(double value, double period) {
        return value - Math.floor(value / period) * period;
    }

    /**
     * Clamps to [0, 1] and applies smoothstep: 0.5 stays 0.5, and 0.25 becomes 0.15625.
     */
    private static double smooth(double value) {
        value = Math.max(0.0, Math.min(1.0, value));
        return value * value * (3.0 - 2.0 * value);
    }

    /**
     * Deterministic pseudo-random value in [0, 1) taken from the fractional part of a scaled sine,
     * so each index keeps the same traits across frames.
     */
    private static double hash(int value) {
        return positive(Math.sin(value * 127.1 + 311.7) * 43758.5453, 1.0);
    }

    /**
     * Snapshot of one beam or charge: charge runs from 0 to 1, age is in ticks, alpha is an
     * overall fade, seed offsets animation phase, and length is the drawn beam length.
     */
    private record Frame(Vec3 origin, Vec3 direction, Vec3 eye, double charge, boolean firing,
                         double age, double alpha, double seed, UUID owner, double length,
                         CannonBeamOcclusion.Profile profile) {
        CannonBeamPath path() {
            return new CannonBeamPath(origin, eye, direction, length);
        }

        /**
         * Point on the path's centre line at the full length.
         */
        Vec3 endpoint() {
            return path().center(length);
        }

        /**
         * Vector from the origin to the point MUZZLE_FORWARD ahead of the eye. Mesh.point blends
         * it in by neckBlend.
         */
        Vec3 correction() {
            return eye.add(direction.scale(MUZZLE_FORWARD)).subtract(origin);
        }
    }

    /**
     * Last synced frame of a beam together with the fractional game time at which it was stored.
     */
    private record Trail(Frame frame, double time) {
    }

    /**
     * Converts one frame's beam-local coordinates (along, lateral, vertical) into camera-relative
     * vertices and writes them to one consumer.
     */
    private static final class Mesh {
        final VertexConsumer out;
        final Matrix4f matrix;
        final Frame f;
        final Vec3 camera;
        final Vec3 origin;
        final Vec3 right;
        final Vec3 up;
        final Vec3 viewOffset;
        final Vec3 correction;
        final boolean far;
        final boolean firstPerson;
        /**
         * When true, along is clamped to [0, length], points are bounded by boundVisual, and quads
         * go through the clipper. The draw methods set it themselves, and the value carries over
         * between later calls on the same Mesh.
         */
        boolean constrain;
        final CannonBeamClipper clipper;
        /**
         * Holds up to four vertices of the quad currently being collected for clipping.
         */
        final List<CannonBeamClipper.Vertex> pending = new ArrayList<>(4);

        Mesh(VertexConsumer out, Matrix4f matrix, Frame f, Vec3 camera,
             Vec3 viewOffset, boolean firstPerson) {
            this.out = out;
            this.matrix = matrix;
            this.f = f;
            this.camera = camera;
            this.firstPerson = firstPerson;
            this.viewOffset = viewOffset;
            correction = f.correction();
            // Everything is expressed relative to the camera, so emitted vertices are
            // camera-relative.
            origin = f.origin.subtract(camera);
            // Switches the helper axis to X when the beam is nearly vertical, so the cross product
            // does not collapse to zero.
            Vec3 axis = Math.abs(f.direction.y) > 0.98
                    ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
            right = f.direction.cross(axis).normalize();
            up = right.cross(f.direction).normalize();
            // A beam counts as far when its box is more than 80 blocks from the camera (squared
            // distance above 6400), which lowers segment counts.
            far = new AABB(f.origin, f.endpoint()).distanceToSqr(camera) > 80.0 * 80.0;
            // Open profiles need no clipping. Otherwise the clipper is built on the
            // camera-relative path so that it matches vertex positions.
            clipper = f.profile.open() ? null
                    : new CannonBeamClipper(new CannonBeamPath(origin, f.eye.subtract(camera),
                    f.direction, f.length), f.profile);
        }

        /**
         * Adds distance along the direction, the muzzle correction weighted by neckBlend, the
         * first-person offset weighted by 1 − neckBlend, and the lateral and vertical offsets on
         * the mesh axes.
         */
        Vec3 point(double along, double lateral, double vertical) {
            if (constrain) {
                along = Math.max(0.0, Math.min(f.length, along));
            }
            double blend = CannonBeamPath.neckBlend(along);
            return origin.add(f.direction.scale(along))
                    .add(correction.scale(blend))
                    .add(viewOffset.scale(1.0 - blend))
                    .add(right.scale(lateral))
                    .add(up.scale(vertical));
        }

        Vec3 radial(double angle) {
            return right.scale(Math.cos(angle)).add(up.scale(Math.sin(angle)));
        }

        private Vec3 bounded(Vec3 point) {
            return CannonBeamPath.boundVisual(point, origin, f.direction, correction,
                    viewOffset, right, up, f.length);
        }

        /**
         * With clipping active, callers must send vertices in groups of four, as strip, billboard
         * and drawCore do. Each complete quad is clipped as one polygon and then fan-emitted as
         * four-vertex triangles.
         */
        void vertex(Vec3 point, float u, float v, int colour, double alpha) {
            if (constrain) {
                point = bounded(point);
            }
            if (!constrain || clipper == null) {
                emit(point, u, v, colour, alpha);
                return;
            }
            // Quads are collected and clipped against the occlusion profile as a whole.
            pending.add(new CannonBeamClipper.Vertex(unshift(point), u, v));
            if (pending.size() != 4) {
                return;
            }
            clipper.clip(pending, polygon -> {
                for (int i = 1; i + 1 < polygon.size(); i++) {
                    emitShifted(polygon.getFirst(), colour, alpha);
                    emitShifted(polygon.get(i), colour, alpha);
                    emitShifted(polygon.get(i + 1), colour, alpha);
                    emitShifted(polygon.get(i + 1), colour, alpha);
                }
            });
            pending.clear();
        }

        private Vec3 unshift(Vec3 point) {
            // Finds the along value for this point by projecting it onto the direction with the
            // view offset removed, then subtracts that along's share (1 − blend) of the view
            // offset.
            double projection = point.subtract(origin).subtract(viewOffset).dot(f.direction);
            double along = CannonBeamPath.alongAtProjection(projection,
                    correction.subtract(viewOffset).dot(f.direction));
            double blend = CannonBeamPath.neckBlend(along);
            return point.subtract(viewOffset.scale(1.0 - blend));
        }

        private void emitShifted(CannonBeamClipper.Vertex vertex, int colour, double alpha) {
            Vec3 point = vertex.point();
            // Inverse of unshift for a clipped point: its projection gives the along value, and
            // the view offset is re-added with weight 1 − blend.
            double distance = point.subtract(origin).dot(f.direction);
            double along = CannonBeamPath.alongAtProjection(distance, correction.dot(f.direction));
            double blend = CannonBeamPath.neckBlend(along);
            point = point.add(viewOffset.scale(1.0 - blend));
            emit(point, vertex.u(), vertex.v(), colour, alpha);
        }

        private void emit(Vec3 point, float u, float v, int colour, double alpha) {
            // Alpha is clamped to [0, 1] and truncated after scaling, so 0.5 becomes 127.
            out.addVertex(matrix, (float) point.x, (float) point.y, (float) point.z)
                    .setUv(u, v)
                    .setColor(colour >> 16 & 255, colour >> 8 & 255, colour & 255,
                            (int) (Math.max(0.0, Math.min(1.0, alpha)) * 255.0));
        }

        /**
         * Quad a − wa, a + wa, b + wb, b − wb, with u running from 0 to 1 across the strip and v
         * along it.
         */
        void strip(Vec3 a, Vec3 b, Vec3 wa, Vec3 wb, double va, double vb, int colour, double alpha) {
            vertex(a.subtract(wa), 0.0f, (float) va, colour, alpha);
            vertex(a.add(wa), 1.0f, (float) va, colour, alpha);
            vertex(b.add(wb), 1.0f, (float) vb, colour, alpha);
            vertex(b.subtract(wb), 0.0f, (float) vb, colour, alpha);
        }

        void ring(double along, double radius, double width, int colour, double alpha,
                  double start, double arc) {
            // Uses 64 segments per full turn when near (40 when far), scaled by the arc fraction,
            // with at least 8. An arc of 0.16 turn near gives (int) 10.24 = 10. The angle also
            // serves as the v coordinate.
            int count = Math.max(8, (int) ((far ? 40 : 64) * arc / TAU));
            for (int i = 0; i < count; i++) {
                double a = start + arc * i / count;
                double b = start + arc * (i + 1) / count;
                Vec3 pa = point(along, Math.cos(a) * radius, Math.sin(a) * radius);
                Vec3 pb = point(along, Math.cos(b) * radius, Math.sin(b) * radius);
                strip(pa, pb, radial(a).scale(width), radial(b).scale(width),
                        a, b, colour, alpha);
            }
        }

        /**
         * Corners are centre ± right ± up with UVs from 0 to 1, so right and up act as
         * half-extents.
         */
        void billboard(Vec3 centre, Vec3 right, Vec3 up, int colour, double alpha) {
            vertex(centre.subtract(right).subtract(up), 0.0f, 0.0f, colour, alpha);
            vertex(centre.add(right).subtract(up), 1.0f, 0.0f, colour, alpha);
            vertex(centre.add(right).add(up), 1.0f, 1.0f, colour, alpha);
            vertex(centre.subtract(right).add(up), 0.0f, 1.0f, colour, alpha);
        }
    }
}
