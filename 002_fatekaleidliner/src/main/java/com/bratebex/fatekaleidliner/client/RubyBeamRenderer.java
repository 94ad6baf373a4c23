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

@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT)
public class RubyBeamRenderer extends EntityRenderer<RubyBeamEntity> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "textures/entity/ruby_beam.png");
    private static final ResourceLocation SAPPHIRE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "textures/entity/sapphire_beam_ribbon.png");

    // Number of width layers; each layer is drawn once per roll copy.
    private static final int LAYERS = 3;

    /** Debug switch for the solid-beam diagnostics. */
    private static final boolean DEBUG_SOLID_BEAM = false;

    /** Opaque white. */
    private static final int SOLID_ARGB = 0xFFFFFFFF;

    /** Per-layer half-width of the beam cross-section. */
    private static final float[] HALF_WIDTHS = {0.850f, 0.400f, 0.195f};

    /** Roll angle (about the firing axis) applied to each copy — equally spaced. */
    private static final float[] COPY_ANGLES_DEG = {0f, 60f, 120f};

    /**
     * V range per layer, as fractions of texture height: each layer uses one third of the texture,
     * inset by 1/192 at both ends.
     */
    private static final float V_INSET = 1f / 192f;
    /**
     * Layer 0 gets v 1/192..63/192 (about 0.0052..0.3281). The inset keeps each layer strictly
     * inside its own third, so its edges never reach the neighbouring slice.
     */
    private static final float[] V_START = {V_INSET, 1f / 3f + V_INSET, 2f / 3f + V_INSET};
    private static final float[] V_END = {1f / 3f - V_INSET, 2f / 3f - V_INSET, 1f - V_INSET};

    /** Ticks at full brightness before the fade begins, and the length of the fade. */
    private static final float FULL_BRIGHT_TICKS = 16f;
    /**
     * Worked fade: at age 23, fadeTime is (23-16)/14 = 0.5, smoothstep gives 0.5 and alpha is 0.5.
     * By age 30 the beam is fully transparent.
     */
    private static final float FADE_OUT_TICKS = 14f;

    private static final double DEGENERATE_SQR = 1.0E-6D;
    // Quad corners in the local (x = across, y = along-beam) plane; x maps to u, y selects V_START or V_END.
    private static final float[][] CORNERS = {{-1f, -1f}, {1f, -1f}, {1f, 1f}, {-1f, 1f}};

    // ----- Deferred shader queue -------------------------------------------------------------
    /** Beams queued by render(), drawn later at the level stage or by the deferred pass. */
    private static final List<RubyBeamEntity> PENDING = new ArrayList<>();
    /**
     * At most 32 beams are drawn per frame. Beams that arrive after the queue is full are skipped
     * for that frame.
     */
    private static final int PENDING_MAX = 32;

    /**
     * Both log-id sets are capped at LOGGED_IDS_MAX. When a set fills it is emptied, so an id may
     * be logged again later.
     */
    private static final Set<Integer> LOGGED_IDS = new HashSet<>();
    private static final int LOGGED_IDS_MAX = 32;
    private static final Set<Integer> SOLID_LOGGED = new HashSet<>();

    public RubyBeamRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(RubyBeamEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // Not drawn in the shadow pass.
        if (WandShaderCompat.shadowPass()) return;

        // The beam itself is drawn later from the queue (onRenderLevelStage or collectDeferred).
        enqueue(entity);

        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /** Drop whatever beams are queued. */
    static void clearQueued() {
        // PENDING doubles as its own lock for every queue access that goes through synchronized.
        synchronized (PENDING) { PENDING.clear(); }
    }

    private static void enqueue(RubyBeamEntity entity) {
        synchronized (PENDING) {
            // The contains check stops a beam rendered twice before the next drain from being
            // drawn twice.
            if (PENDING.size() >= PENDING_MAX || PENDING.contains(entity)) return;
            PENDING.add(entity);
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The deferred path draws through collectDeferred instead.
        if (WandShaderCompat.deferred()) return;

        // The event fires at every stage. Drawing only at this stage keeps each beam drawn once
        // per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            // With no level loaded, queued entities can only belong to a world that has gone, so
            // they are dropped.
            PENDING.clear();
            return;
        }
        // Not drawn in the shadow pass.
        if (WandShaderCompat.shadowPass()) return;
        // Beams queued from a different level than the current one are discarded before drawing.
        PENDING.removeIf(beam -> beam.level() != minecraft.level);

        renderQueued(event.getPoseStack(), minecraft.renderBuffers().bufferSource(),
                event.getCamera().getPosition(), event.getPartialTick().getGameTimeDeltaPartialTick(false));
    }

    /**
     * Draw the whole queued salvo through the deferred wand pipeline, one submit per texture.
     */
    static void collectDeferred(net.neoforged.neoforge.client.event.RenderLevelStageEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Draining empties the queue, so beams must be re-queued by render() every frame to stay
        // visible.
        List<RubyBeamEntity> beams = drain();
        if (beams.isEmpty()) return;
        beams.removeIf(b -> b.level() != minecraft.level);

        // Bridged vertices are transformed by this view matrix before submission.
        org.joml.Matrix4f levelview = new org.joml.Matrix4f(RenderSystem.getModelViewMatrix())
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

    private static void renderQueued(PoseStack poseStack, MultiBufferSource.BufferSource bufferSource,
                                     Vec3 camPos, float gameTimeDeltaPartialTick) {
        List<RubyBeamEntity> beams = drain();
        if (beams.isEmpty()) return;
        drawQueued(poseStack, bufferSource, camPos, gameTimeDeltaPartialTick, beams, false);
        drawQueued(poseStack, bufferSource, camPos, gameTimeDeltaPartialTick, beams, true);
    }

    /** Draw one texture's worth of the queued salvo (ruby or sapphire) — one buffer + one batch end. */
    private static void drawQueued(PoseStack poseStack, MultiBufferSource.BufferSource bufferSource,
                                   Vec3 camPos, float gameTimeDeltaPartialTick,
                                   List<RubyBeamEntity> beams, boolean sapphire) {
        // Skips fetching a buffer and ending a batch for a texture with no beams.
        boolean any = false;
        for (RubyBeamEntity beam : beams) if (beam.isSapphire() == sapphire) { any = true; break; }
        if (!any) return;
        RenderType type = beamRenderType(sapphire);
        WandVertexBridge consumer = new WandVertexBridge(bufferSource.getBuffer(type), null, false);
        for (RubyBeamEntity beam : beams) {
            if (beam.isSapphire() != sapphire) continue;
            writeBeam(poseStack, consumer, beam, camPos, gameTimeDeltaPartialTick);
        }
        consumer.finish();
        // Ending the batch here flushes the beams at this stage rather than whenever the shared
        // buffer source next flushes.
        bufferSource.endBatch(type);
    }

    private static List<RubyBeamEntity> drain() {
        List<RubyBeamEntity> beams;
        synchronized (PENDING) {
            if (PENDING.isEmpty()) return List.of();
            beams = new ArrayList<>(PENDING);
            PENDING.clear();
        }
        // Removed entities are filtered after the lock is released, so the lock covers only the
        // copy.
        beams.removeIf(Entity::isRemoved);
        return beams;
    }

    private static void writeBeam(PoseStack poseStack, VertexConsumer consumer, RubyBeamEntity entity,
                                  Vec3 camPos, float partialTick) {
        Vec3 start = entity.getBeamStart();
        Vec3 end = entity.getBeamEnd();
        Vec3 delta = end.subtract(start);
        double length = delta.length();
        // A zero-length beam falls back to +Z. Its length is still 0, so the along-beam scale
        // collapses the quads.
        Vec3 forward = length < 1.0E-6D ? new Vec3(0.0D, 0.0D, 1.0D) : delta.scale(1.0D / length);

        // Side axis is horizontal (up × forward); a vertical beam falls back to any perpendicular.
        Vec3 side = new Vec3(0.0D, 1.0D, 0.0D).cross(forward);
        // For a beam pointing straight up or down, up × forward is near zero, so any perpendicular
        // is taken instead.
        side = side.lengthSqr() < DEGENERATE_SQR ? perpendicularTo(forward) : side.normalize();
        // side and height are both perpendicular to forward and to each other, completing the
        // beam's frame.
        Vec3 height = forward.cross(side);
        height = height.lengthSqr() < DEGENERATE_SQR ? perpendicularTo(forward) : height.normalize();

        logFirstFrame(entity, start, end, length, forward, side, height);
        logSolidDebug(entity, start, end, length, forward, side);

        float beamAlpha = beamEnvelope(entity, partialTick);
        // Alpha follows the envelope; RGB stays white.
        int argb = (Math.round(Mth.clamp(beamAlpha, 0f, 1f) * 255f) << 24) | 0x00FFFFFF;

        // Quads are centred on the interpolated entity position, made camera-relative. Start and
        // end supply only direction and length.
        double ox = Mth.lerp(partialTick, entity.xOld, entity.getX()) - camPos.x;
        double oy = Mth.lerp(partialTick, entity.yOld, entity.getY()) - camPos.y;
        double oz = Mth.lerp(partialTick, entity.zOld, entity.getZ()) - camPos.z;

        // Build each copy's frame once: side/height rolled about the firing axis.
        Matrix4f[] copyMatrices = new Matrix4f[COPY_ANGLES_DEG.length];
        // Each flat quad contains the axis, so three copies 60° apart give six evenly spaced fins
        // around it.
        for (int copy = 0; copy < COPY_ANGLES_DEG.length; copy++) {
            double rollRad = Math.toRadians(COPY_ANGLES_DEG[copy]);
            Vec3 copySide = rotateAround(side, forward, rollRad);
            Vec3 copyHeight = rotateAround(height, forward, rollRad);
            copyMatrices[copy] = frameMatrix(copySide, forward, copyHeight);
        }

        // frameMatrix: local +X -> world `side`; local +Y -> `forward`; local +Z -> world `height`.
        poseStack.pushPose();
        poseStack.translate(ox, oy, oz);

        // Layers run from widest (0.85) to narrowest (0.195), and each is drawn in all three roll
        // copies.
        for (int layer = 0; layer < LAYERS; layer++) {
            for (int copy = 0; copy < copyMatrices.length; copy++) {
                poseStack.pushPose();
                poseStack.mulPose(copyMatrices[copy]);
                // Corners at ±1 become ±halfWidth across and ±length/2 along. Layer 0 is therefore
                // 1.7 wide and spans the full beam length.
                poseStack.scale(HALF_WIDTHS[layer], (float) length * 0.5f, HALF_WIDTHS[layer]);

                Matrix4f matrix = poseStack.last().pose();
                for (float[] corner : CORNERS) {
                    // u spans 0→1 across the width; v picks the layer's slice along the beam.
                    consumer.addVertex(matrix, corner[0], corner[1], 0f)
                            .setColor(argb)
                            .setUv(corner[0] * 0.5f + 0.5f, corner[1] < 0f ? V_START[layer] : V_END[layer])
                            .setOverlay(OverlayTexture.NO_OVERLAY)
                            .setLight(LightTexture.FULL_BRIGHT)
                            .setNormal(0f, 0f, 1f);
                }
                poseStack.popPose();
            }
        }
        poseStack.popPose();
    }

    /** Beam brightness over the instance's ticks. Shared between the geometry and the first-frame log. */
    private static float beamEnvelope(RubyBeamEntity entity, float partialTick) {
        // The age includes the partial tick so alpha changes smoothly between ticks. For example,
        // tickCount 24 at partialTick 0 gives age 23.
        return envelopeAt(entity.tickCount - 1 + partialTick);
    }

    /** Full brightness for FULL_BRIGHT_TICKS, then a smoothstep fade to zero over FADE_OUT_TICKS. */
    private static float envelopeAt(float age) {
        if (age <= FULL_BRIGHT_TICKS) return 1.0F;
        // The clamp holds alpha at 0 for every age past 30.
        float fadeTime = Mth.clamp((age - FULL_BRIGHT_TICKS) / FADE_OUT_TICKS, 0.0F, 1.0F);
        return 1.0F - smoothstep(fadeTime);
    }

    /** The age→alpha table logged on the first frame, from the same envelopeAt used for rendering. */
    private static String envelopeTable() {
        int[] ages = {0, 8, 16, 23, 30};
        StringBuilder table = new StringBuilder();
        for (int age : ages) {
            if (!table.isEmpty()) table.append(' ');
            table.append(String.format("t%d=%.4f/%d", age, envelopeAt(age), Math.round(envelopeAt(age) * 255f)));
        }
        return table.toString();
    }

    private static float smoothstep(float t) {
        // Maps 0→0, 0.5→0.5 and 1→1, with zero slope at both ends so the fade starts and stops
        // gently.
        return t * t * (3.0F - 2.0F * t);
    }

    /** Columns = (sideWorld, forwardWorld, heightWorld). */
    private static Matrix4f frameMatrix(Vec3 side, Vec3 forward, Vec3 heightAxis) {
        // JOML's 16-argument constructor is column-major, so each group of four values here is one
        // column.
        return new Matrix4f(
                (float) side.x, (float) side.y, (float) side.z, 0f,
                (float) forward.x, (float) forward.y, (float) forward.z, 0f,
                (float) heightAxis.x, (float) heightAxis.y, (float) heightAxis.z, 0f,
                0f, 0f, 0f, 1f
        );
    }

    /** Rodrigues' rotation of {@code v} about the (unit) {@code axis} by {@code rad}. */
    private static Vec3 rotateAround(Vec3 v, Vec3 axis, double rad) {
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        // Requires a unit axis. forward is always normalised or the unit fallback. The last term
        // is near zero because side and height are perpendicular to forward.
        return v.scale(cos)
                .add(axis.cross(v).scale(sin))
                .add(axis.scale(axis.dot(v) * (1.0D - cos)));
    }

    private static RenderType beamRenderType(boolean sapphire) {
        return WandShaderCompat.textured(sapphire ? SAPPHIRE_TEXTURE : TEXTURE);
    }

    private static String beamRenderTypeName() {
        return "entity_translucent_emissive";
    }

    private static void logSolidDebug(RubyBeamEntity entity, Vec3 start, Vec3 end, double length,
                                      Vec3 forward, Vec3 side) {
        // Intentionally empty.
    }

    private static Vec3 corner(Vec3 mid, Vec3 side, Vec3 forward, double sideScale, double forwardOffset) {
        return mid.add(side.scale(sideScale)).add(forward.scale(forwardOffset));
    }

    private static String fmt(Vec3 v) {
        return "(" + fmt(v.x) + ", " + fmt(v.y) + ", " + fmt(v.z) + ")";
    }

    private static boolean markSolidLogged(int id) {
        synchronized (SOLID_LOGGED) {
            if (SOLID_LOGGED.contains(id)) return false;
            if (SOLID_LOGGED.size() >= LOGGED_IDS_MAX) SOLID_LOGGED.clear();
            SOLID_LOGGED.add(id);
            return true;
        }
    }

    private static void logFirstFrame(RubyBeamEntity entity, Vec3 start, Vec3 end, double length,
                                      Vec3 forward, Vec3 side, Vec3 height) {
        if (!markLogged(entity.getId())) {
            return;
        }

        StringBuilder layers = new StringBuilder();
        for (int layer = 0; layer < LAYERS; layer++) {
            layers.append(String.format("  layer%d[halfWidth=%.4f v=%.5f..%.5f u=0.0..1.0]",
                    layer, HALF_WIDTHS[layer], V_START[layer], V_END[layer]));
        }

        // One-time trace per beam: geometry, envelope and per-layer UV setup.
        FateKaleidLiner.LOGGER.info("[FKL-BEAM-RENDER] render called: id={} stage=AFTER_TRANSLUCENT_BLOCKS start=({},{},{}) end=({},{},{}) length={} halfLength={} copies={} copyAnglesDeg={} fwd=({},{},{}) lateral=({},{},{}) height=({},{},{}) envelope[fullBrightTicks={} fadeTicks={} {}] beamStart=({},{},{}) beamLength={}{}",
                entity.getId(),
                fmt(start.x), fmt(start.y), fmt(start.z),
                fmt(end.x), fmt(end.y), fmt(end.z),
                fmt(length), fmt(length * 0.5D),
                COPY_ANGLES_DEG.length, copyAngles(),
                fmt(forward.x), fmt(forward.y), fmt(forward.z),
                fmt(side.x), fmt(side.y), fmt(side.z),
                fmt(height.x), fmt(height.y), fmt(height.z),
                (int) FULL_BRIGHT_TICKS, (int) FADE_OUT_TICKS, envelopeTable(),
                fmt(entity.getBeamStart().x), fmt(entity.getBeamStart().y), fmt(entity.getBeamStart().z),
                fmt(entity.getBeamEnd().subtract(entity.getBeamStart()).length()),
                layers
        );
    }

    private static String copyAngles() {
        StringBuilder angles = new StringBuilder("[");
        for (int copy = 0; copy < COPY_ANGLES_DEG.length; copy++) {
            if (copy > 0) {
                angles.append(", ");
            }
            angles.append(String.format("%.0f", COPY_ANGLES_DEG[copy]));
        }
        return angles.append(']').toString();
    }

    private static boolean markLogged(int id) {
        synchronized (LOGGED_IDS) {
            if (LOGGED_IDS.contains(id)) {
                return false;
            }
            if (LOGGED_IDS.size() >= LOGGED_IDS_MAX) {
                LOGGED_IDS.clear();
            }
            LOGGED_IDS.add(id);
            return true;
        }
    }

    private static String fmt(double value) {
        return String.format("%.2f", value);
    }

    private static Vec3 perpendicularTo(Vec3 v) {
        // Uses X as the reference when v is within about 25° of vertical, so the cross product
        // does not vanish.
        Vec3 reference = Math.abs(v.y) > 0.9D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 perpendicular = v.cross(reference);
        // Reached only when v is itself near zero.
        if (perpendicular.lengthSqr() < DEGENERATE_SQR) {
            return new Vec3(1.0D, 0.0D, 0.0D);
        }
        return perpendicular.normalize();
    }

    @Override
    public ResourceLocation getTextureLocation(RubyBeamEntity entity) {
        // Must match the texture that drawQueued and collectDeferred pick for the same isSapphire
        // value.
        return entity.isSapphire() ? SAPPHIRE_TEXTURE : TEXTURE;
    }
}
