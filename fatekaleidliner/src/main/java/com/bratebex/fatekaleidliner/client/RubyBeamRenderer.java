package com.bratebex.fatekaleidliner.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.bratebex.fatekaleidliner.FateKaleidLiner;
import com.bratebex.fatekaleidliner.entity.RubyBeamEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Ruby beam: a procedural emissive ribbon.
 *
 * <p>Beams are queued from {@link #render} and drawn after translucent blocks:
 * {@link #LAYERS} nested quads at different half-widths, each repeated at the
 * turn angles of {@link #COPY_ANGLES_DEG} about the beam axis, each layer with
 * its own V band of the beam texture, all on the emissive-translucent render
 * type (see {@link #beamRenderType}). While the deferred wand pass is active, the queue is
 * drawn through {@link #collectDeferred} instead.
 */
@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT)
public class RubyBeamRenderer extends EntityRenderer<RubyBeamEntity> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "textures/entity/ruby_beam.png");
    private static final ResourceLocation SAPPHIRE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "textures/entity/sapphire_beam_ribbon.png");

    /** Debug-only: draws a flat solid quad beam via DEBUG_QUADS. */
    private static final boolean DEBUG_SOLID_BEAM = false;
    private static final RenderType SOLID_TYPE = net.minecraft.client.renderer.RenderType.debugQuads();
    private static final int SOLID_ARGB = 0xFFFFFFFF; // opaque white

    /** Nested quad layers per beam: outer halo down to the narrow core. */
    private static final int LAYERS = 3;

    /**
     * Per-layer half-widths, outer-most layer first; the same position in
     * {@link #V_START}/{@link #V_END} picks that layer's vertical band.
     */
    private static final float[] HALF_WIDTHS = {0.85f, 0.40f, 0.195f};

    /**
     * Rotate-copy turn angles around the beam axis, so the ribbon does not read
     * as a flat card seen edge-on.
     */
    private static final float[] COPY_ANGLES_DEG = {0f, 60f, 120f};

    /** Vertical inset of each V band off the seam rows of the beam texture. */
    private static final float V_INSET = 1f / 192f;
    /**
     * Per-layer vertical thirds of the beam texture, outer-most layer first,
     * each inset by {@link #V_INSET} from the band seams.
     */
    private static final float[] V_START = {V_INSET, 65f / 192f, 129f / 192f};
    private static final float[] V_END = {64f / 192f - V_INSET, 128f / 192f - V_INSET, 1f - V_INSET};

    /**
     * Unit quad corners (-1..1 on both axes of the layer's quad plane). U spans
     * the full texture width; V comes from the layer's band.
     */
    private static final float[][] CORNERS = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};

    /**
     * Beam brightness envelope in entity ticks: 1.0 for the first
     * {@link #FULL_BRIGHT_TICKS} ticks, then a smoothstep fade to 0 over
     * {@link #FADE_OUT_TICKS}. Applied as the quads' vertex alpha.
     */
    private static final float FULL_BRIGHT_TICKS = 16f;
    private static final float FADE_OUT_TICKS = 14f;

    /** Below this squared length, axes are considered degenerate (vertical beam / coincident endpoints). */
    private static final double DEGENERATE_SQR = 1.0e-6;

    public RubyBeamRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(RubyBeamEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Not drawn in the shadow pass.
        if (WandShaderCompat.shadowPass()) return;

        // Beams are only queued here and drawn later in the after-translucent-blocks stage, so
        // they blend over translucent blocks already on screen.
        enqueue(entity);
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /**
     * Shared between entity rendering and the level-stage event, so every access locks on the list
     * itself.
     */
    private static final List<RubyBeamEntity> PENDING = new ArrayList<>();
    /** Cap on beams queued between two level-stage draws. */
    private static final int PENDING_MAX = 32;

    /** Drop whatever beams are queued. */
    static void clearQueued() {
        synchronized (PENDING) { PENDING.clear(); }
    }

    private static void enqueue(RubyBeamEntity entity) {
        synchronized (PENDING) {
            // Dedupe keeps a beam rendered twice before a drain from being drawn twice; beyond 32
            // queued beams, extra ones are dropped until the next drain.
            if (PENDING.size() >= PENDING_MAX || PENDING.contains(entity)) return;
            PENDING.add(entity);
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The deferred path draws through collectDeferred instead.
        if (WandShaderCompat.deferred()) return;

        // The event fires once per stage; only one stage draws, so each queue is drained once per
        // frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        var mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.level == null) {
            // With no level loaded, queued entities can only belong to a world that has gone, so
            // they are dropped.
            clearQueued();
            return;
        }
        // Not drawn in the shadow pass.
        if (WandShaderCompat.shadowPass()) return;
        // Beams queued from a different level than the current one are discarded before drawing.
        synchronized (PENDING) {
            PENDING.removeIf(beam -> beam.level() != mc.level);
        }
        renderQueued(event.getPoseStack(), mc.renderBuffers().bufferSource(),
                event.getCamera().getPosition(), event.getPartialTick().getGameTimeDeltaPartialTick(false));
    }

    /**
     * Draw the whole queued salvo through the deferred wand pipeline, one submit per texture.
     */
    static void collectDeferred(RenderLevelStageEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Draining empties the queue, so beams must be re-queued by render() every frame to stay
        // visible.
        List<RubyBeamEntity> beams = drain();
        if (beams.isEmpty()) return;
        beams.removeIf(b -> b.level() != minecraft.level);

        // Bridged vertices are transformed by this view matrix before submission.
        Matrix4f levelview = new Matrix4f(RenderSystem.getModelViewMatrix())
                .mul(event.getModelViewMatrix());
        // One pass per texture, ruby then sapphire. Both are submitted whenever anything was
        // queued, even if one payload holds no vertices.
        for (boolean sapphire : new boolean[]{false, true}) {
            WandEffectGeometry payload = new WandEffectGeometry();
            WandVertexBridge consumer = new WandVertexBridge(payload, levelview, false);
            // The fresh PoseStack starts at identity. writeBeam's camera-relative translate plus
            // levelview places the vertices.
            PoseStack stack = new PoseStack();
            for (RubyBeamEntity beam : beams) {
                if (beam.isSapphire() != sapphire) continue;
                writeBeam(stack, consumer, beam, event.getCamera().getPosition(),
                        event.getPartialTick().getGameTimeDeltaPartialTick(false));
            }
            consumer.finish();
            WandEffectPass.submit(sapphire ? SAPPHIRE_TEXTURE : TEXTURE, payload);
        }
    }

    private static void renderQueued(PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource.BufferSource bufferSource,
                                     Vec3 cam, float pt) {
        List<RubyBeamEntity> beams = drain();
        if (beams.isEmpty()) return;
        // Ruby first so sapphire ribbons paint on top where rays cross.
        drawQueued(poseStack, bufferSource, cam, pt, beams, false);
        // Each call flushes its own batch, so this order holds on screen.
        drawQueued(poseStack, bufferSource, cam, pt, beams, true);
    }

    private static void drawQueued(PoseStack poseStack, net.minecraft.client.renderer.MultiBufferSource.BufferSource bufferSource,
                                   Vec3 cam, float pt, List<RubyBeamEntity> beams, boolean wantSapphire) {
        boolean any = false;
        // Skips the buffer and its flush when no beam of this color is queued.
        for (RubyBeamEntity e : beams) if (e.isSapphire() == wantSapphire) { any = true; break; }
        if (!any) return;
        net.minecraft.client.renderer.RenderType layer = beamRenderType(wantSapphire);
        WandVertexBridge vc = new WandVertexBridge(bufferSource.getBuffer(layer), null, false);
        for (RubyBeamEntity e : beams) {
            if (e.isSapphire() == wantSapphire) writeBeam(poseStack, vc, e, cam, pt);
        }
        vc.finish();
        // Flushing here draws this batch now rather than whenever the buffer source next flushes,
        // which keeps ruby under sapphire.
        bufferSource.endBatch(layer);
    }

    private static List<RubyBeamEntity> drain() {
        synchronized (PENDING) {
            // The lock is held only while copying, never during drawing.
            if (PENDING.isEmpty()) return java.util.List.of();
            java.util.List<RubyBeamEntity> copy = new java.util.ArrayList<>(PENDING);
            PENDING.clear();
            // Filtered after the clear, so removed entities are dropped rather than kept for
            // later.
            copy.removeIf(Entity::isRemoved);
            return copy;
        }
    }

    /** Writes the nested-quad ribbon for one beam. */
    private static void writeBeam(PoseStack poseStack, VertexConsumer vertexConsumer, RubyBeamEntity entity, Vec3 cam, float pt) {
        Vec3 start = entity.getBeamStart();
        Vec3 end = entity.getBeamEnd();
        Vec3 shot = end.subtract(start);
        double length = shot.length();
        // Coincident endpoints fall back to +Z; the quads then have near-zero length along the
        // axis.
        Vec3 up = length < 1.0e-6 ? new Vec3(0, 0, 1) : shot.scale(1.0 / length);
        // Build a full frame around the beam axis, with a fallback when the
        // cross product degenerates (vertical aim).
        Vec3 side = new Vec3(0, 1, 0).cross(up);
        // When aiming straight up or down, (0,1,0) x up is near zero and cannot give a side
        // vector.
        if (side.lengthSqr() < DEGENERATE_SQR) {
            side = perpendicularTo(up);
        } else {
            side = side.normalize();
        }
        Vec3 front = up.cross(side);
        if (front.lengthSqr() < DEGENERATE_SQR) {
            front = perpendicularTo(up);
        } else {
            front = front.normalize();
        }

        logFirstFrame(entity, start, end, length, up, side, front);
        logSolidDebug(entity, start, end, length, up, side);

        float envelope = beamEnvelope(entity, pt);
        // White vertex color with the envelope as alpha.
        int color = 0x00ffffff | (Math.round(Mth.clamp(envelope, 0f, 1f) * 255f) << 24);
        float minU = 0f;
        float maxU = 1f;

        // Camera-relative position of the interpolated entity.
        double ox = Mth.lerp(pt, entity.xOld, entity.getX()) - cam.x;
        double oy = Mth.lerp(pt, entity.yOld, entity.getY()) - cam.y;
        double oz = Mth.lerp(pt, entity.zOld, entity.getZ()) - cam.z;

        // Build the local->beam rotations about the beam axis once per beam,
        // not once per layer per copy. Quads 180 degrees apart coincide, so the
        // copies only need to span a half-turn.
        Matrix4f[] frames = new Matrix4f[COPY_ANGLES_DEG.length];
        // Three copies at 0, 60 and 120 degrees are spaced evenly around the half-turn.
        for (int copy = 0; copy < COPY_ANGLES_DEG.length; copy++) {
            double angle = Math.toRadians(COPY_ANGLES_DEG[copy]);
            Vec3 copySide = rotateAround(side, up, angle);
            Vec3 copyFront = rotateAround(front, up, angle);
            frames[copy] = frameMatrix(copySide, up, copyFront);
        }

        poseStack.pushPose();
        poseStack.translate(ox, oy, oz);

        for (int layer = 0; layer < LAYERS; layer++) {
            float minV = V_START[layer];
            float maxV = V_END[layer];
            for (int copy = 0; copy < frames.length; copy++) {
                // Local +Y runs along the beam, scaled by half its length; local
                // X/Z carry the layer's half-width; local +Z is the quad normal.
                poseStack.pushPose();
                poseStack.mulPose(frames[copy]);
                // A 10-block beam on the outer layer gives a quad 1.7 wide and 10 long.
                poseStack.scale(HALF_WIDTHS[layer], (float) length * 0.5f, HALF_WIDTHS[layer]);

                Matrix4f pose = poseStack.last().pose();
                for (float[] corner : CORNERS) {
                    // U runs 0 at x = -1 to 1 at x = 1; corners with negative y (the start side)
                    // get the band's minV.
                    vertexConsumer.addVertex(pose, corner[0], corner[1], 0f)
                            .setColor(color)
                            .setUv(minU + (maxU - minU) * (corner[0] * 0.5f + 0.5f),
                                    corner[1] < 0f ? minV : maxV)
                            .setOverlay(OverlayTexture.NO_OVERLAY)
                            .setLight(LightTexture.FULL_BRIGHT)
                            .setNormal(0f, 0f, 1f);
                }
                poseStack.popPose();
            }
        }

        poseStack.popPose();
    }

    /**
     * Current beam brightness 0..1, from the entity's age including the partial
     * tick.
     */
    private static float beamEnvelope(RubyBeamEntity entity, float partialTick) {
        // Age counts from tickCount - 1, so tickCount 1 at partial tick 0 is age 0.
        return envelopeAt((entity.tickCount - 1) + partialTick);
    }

    /**
     * Pure beam-brightness envelope at an explicit age - shared by the renderer
     * and the one-shot logs so the logged curve matches what is drawn.
     */
    private static float envelopeAt(float ageTicks) {
        // Age 23 gives t = (23 - 16) / 14 = 0.5 and envelope 0.5; from age 30 on the envelope is
        // 0.
        if (ageTicks <= FULL_BRIGHT_TICKS) return 1f;
        float t = Mth.clamp((ageTicks - FULL_BRIGHT_TICKS) / FADE_OUT_TICKS, 0f, 1f);
        return 1f - smoothstep(t);
    }

    /** Envelope values at key ages, for the one-shot log. */
    private static String envelopeTable() {
        int[] ages = {0, 8, 16, 23, 30};
        StringBuilder table = new StringBuilder();
        for (int age : ages) {
            if (table.length() > 0) table.append(' ');
            float value = envelopeAt(age);
            table.append(String.format("t%d=%.4f/%d", age, value, Math.round(value * 255f)));
        }
        return table.toString();
    }

    private static float smoothstep(float x) {
        // Slope is zero at t = 0 and t = 1, so the fade starts and ends without a visible step.
        return x * x * (3f - 2f * x);
    }

    /** Rotation whose columns are the copy's side, the beam axis and the copy's front. */
    private static Matrix4f frameMatrix(Vec3 side, Vec3 up, Vec3 front) {
        // The arguments are column-major: local X maps to side, Y to the beam axis, Z to front.
        return new Matrix4f(
                (float) side.x, (float) side.y, (float) side.z, 0f,
                (float) up.x, (float) up.y, (float) up.z, 0f,
                (float) front.x, (float) front.y, (float) front.z, 0f,
                0f, 0f, 0f, 1f);
    }

    /** Rotates {@code v} about the unit {@code axis}: Rodrigues' rotation formula. */
    private static Vec3 rotateAround(Vec3 v, Vec3 axis, double angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        // For vectors perpendicular to the axis, such as side and front, the last term is zero.
        return v.scale(cos)
                .add(axis.cross(v).scale(sin))
                .add(axis.scale(axis.dot(v) * (1.0 - cos)));
    }

    /** The emissive-translucent render type on the ruby or sapphire beam texture. */
    private static net.minecraft.client.renderer.RenderType beamRenderType(boolean sapphire) {
        // One render type per texture, so ruby and sapphire beams batch separately.
        return WandShaderCompat.textured(sapphire ? SAPPHIRE_TEXTURE : TEXTURE);
    }

    /** Stable type name for one-shot diagnostics. */
    private static String beamRenderTypeName() {
        return "entity_translucent_emissive";
    }

    private static final Set<Integer> SOLID_LOGGED = new HashSet<>();

    private static void logSolidDebug(RubyBeamEntity entity, Vec3 start, Vec3 end, double length, Vec3 up, Vec3 side) {
        // Intentionally empty.
    }

    private static Vec3 corner(Vec3 mid, Vec3 side, Vec3 up, double width, double along) {
        return mid.add(side.scale(width)).add(up.scale(along));
    }

    private static String fmt(Vec3 value) {
        return "(" + fmt(value.x) + ", " + fmt(value.y) + ", " + fmt(value.z) + ")";
    }

    private static boolean markSolidLogged(int entityId) {
        synchronized (SOLID_LOGGED) {
            if (SOLID_LOGGED.contains(entityId)) return false;
            if (SOLID_LOGGED.size() >= LOGGED_IDS_MAX) SOLID_LOGGED.clear();
            SOLID_LOGGED.add(entityId);
            return true;
        }
    }

    /** One-shot per-beam diagnostic: configuration knobs + the local->beam frame. */
    private static void logFirstFrame(RubyBeamEntity entity, Vec3 start, Vec3 end, double length, Vec3 up, Vec3 side,
                                      Vec3 front) {
        // Logs once per entity id, not every frame.
        if (!markLogged(entity.getId())) return;
        StringBuilder layers = new StringBuilder();
        for (int layer = 0; layer < LAYERS; layer++) {
            layers.append(String.format("  layer%d[halfWidth=%.4f v=%.5f..%.5f u=0.0..1.0]", layer,
                    HALF_WIDTHS[layer], V_START[layer], V_END[layer]));
        }
        FateKaleidLiner.LOGGER.info(
                "[FKL-BEAM-RENDER] render called: id={} stage=AFTER_TRANSLUCENT_BLOCKS "
                        + "start=({},{},{}) end=({},{},{}) length={} halfLength={} copies={} copyAnglesDeg={} "
                        + "fwd=({},{},{}) lateral=({},{},{}) height=({},{},{}) "
                        + "envelope[fullBrightTicks={} fadeTicks={} {}] "
                        + "beamStart=({},{},{}) beamLength={}{}",
                entity.getId(),
                fmt(start.x), fmt(start.y), fmt(start.z),
                fmt(end.x), fmt(end.y), fmt(end.z),
                fmt(length), fmt(length * 0.5), COPY_ANGLES_DEG.length, copyAngles(),
                fmt(up.x), fmt(up.y), fmt(up.z),
                fmt(side.x), fmt(side.y), fmt(side.z),
                fmt(front.x), fmt(front.y), fmt(front.z),
                (int) FULL_BRIGHT_TICKS, (int) FADE_OUT_TICKS, envelopeTable(),
                fmt(entity.getBeamStart().x), fmt(entity.getBeamStart().y), fmt(entity.getBeamStart().z),
                fmt(entity.getBeamEnd().subtract(entity.getBeamStart()).length()),
                layers);
    }

    /** Copy turn angles for the one-shot log. */
    private static String copyAngles() {
        StringBuilder angles = new StringBuilder("[");
        for (int copy = 0; copy < COPY_ANGLES_DEG.length; copy++) {
            if (copy > 0) angles.append(", ");
            angles.append(String.format("%.0f", COPY_ANGLES_DEG[copy]));
        }
        return angles.append(']').toString();
    }

    private static final int LOGGED_IDS_MAX = 32;
    private static final Set<Integer> LOGGED_IDS = new HashSet<>();

    private static boolean markLogged(int entityId) {
        synchronized (LOGGED_IDS) {
            if (LOGGED_IDS.contains(entityId)) return false;
            // Clearing at the cap keeps the set bounded; ids seen before the clear can log again.
            if (LOGGED_IDS.size() >= LOGGED_IDS_MAX) LOGGED_IDS.clear();
            LOGGED_IDS.add(entityId);
            return true;
        }
    }

    /** Fixed-precision formatting for one-shot diagnostic logs. */
    private static String fmt(double value) {
        return String.format("%.2f", value);
    }

    /** A stable perpendicular for the (near-)vertical degenerate case. */
    private static Vec3 perpendicularTo(Vec3 axis) {
        // Near-vertical axes cross with X instead of Y so the cross product stays well away from
        // zero.
        Vec3 reference = Math.abs(axis.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 perpendicular = axis.cross(reference);
        if (perpendicular.lengthSqr() < DEGENERATE_SQR) {
            // Last resort so normalize never runs on a zero vector.
            perpendicular = new Vec3(1, 0, 0);
        }
        return perpendicular.normalize();
    }

    @Override
    public ResourceLocation getTextureLocation(RubyBeamEntity entity) {
        // Must pick the same texture as beamRenderType and collectDeferred.
        return entity.isSapphire() ? SAPPHIRE_TEXTURE : TEXTURE;
    }
}
