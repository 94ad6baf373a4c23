/*
 * Draws the mana shield: a translucent quad in front of each player that ClientShieldState reports
 * as shielding, plus sparks around its rim. Each client tick spawns edge sparks for every
 * shielding player and a burst every BURST_PERIOD ticks, and playActivationBurst plays a larger
 * burst on request. At the AFTER_TRANSLUCENT_BLOCKS stage the quads are drawn in three batches:
 * the animated field for all shielding players, then one glow-disc batch per palette texture, the
 * palette being picked by whether the main-hand item is a SapphireItem. A RuntimeException while
 * drawing sets renderFailed, which stops drawing (not particles) until resetFailure is called.
 */
package com.bratebex.fatekaleidliner.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.bratebex.fatekaleidliner.FateKaleidLiner;
import com.bratebex.fatekaleidliner.ModParticles;
import com.bratebex.fatekaleidliner.item.SapphireItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Client-side visuals for the mana shield.
 * <p>
 * Draws the shield surface in front of every shielding player and emits its
 * edge sparks and periodic bursts.
 */
@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT)
public final class ManaShieldRenderer {
    private static final ResourceLocation FIELD_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "textures/entity/mana_shield.png");
    /**
     * The two disc textures are never mixed in one batch; drawDiscPass draws each one separately,
     * filtering players by palette.
     */
    private static final ResourceLocation SOFT_DISC_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "textures/entity/shield_glow.png");
    private static final ResourceLocation SAPPHIRE_SOFT_DISC_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "textures/entity/sapphire_shield_glow.png");

    /**
     * Alpha of the glow disc.
     */
    private static final float SOFT_DISC_OPACITY = 1.00f;

    /**
     * Eye-to-shield distance used for the particle frame, the longest reach of the block pick in
     * placeShield, and the outer ring size.
     */
    private static final double SHIELD_DISTANCE = 1.5D;
    private static final boolean RENDER_DISC = true;
    /**
     * Becomes the field quad's vertex alpha: 0.65 * 255 truncates to 165.
     */
    private static final float SHIELD_OPACITY = 0.65f;
    // The field texture is a 16-frame vertical strip, advanced every TICKS_PER_FRAME ticks.
    private static final int SHIELD_FRAMES = 16;
    /**
     * With 16 frames at 2 ticks each, the field animation loops every 32 ticks.
     */
    private static final int TICKS_PER_FRAME = 2;
    /**
     * Sparks emitted per shielding player on every client tick.
     */
    private static final int EDGE_SPARKS = 2;
    /**
     * A burst fires on ticks where tickCount is a multiple of 40, i.e. once every 40 ticks.
     */
    private static final int BURST_PERIOD = 40;
    // Radius of the ring within the sprite, used to size the outer ring quad.
    private static final double RING_TEXTURE_RADIUS = 0.9D;
    /**
     * Sizes the quad so the ring, drawn at 0.9 of the sprite's half-width, lands at
     * SHIELD_DISTANCE: 2 * 1.5 / 0.9 = 3.33 blocks, and 0.9 * 3.33 / 2 = 1.5.
     */
    public static final float OUTER_RING_SIZE = (float) (2.0D * SHIELD_DISTANCE / RING_TEXTURE_RADIUS);
    /**
     * Size of the centred glow.
     */
    public static final float INNER_RING_SIZE = 1.80f;

    /**
     * Checked only by onRenderLevel; once true, no shield is drawn until resetFailure clears it.
     */
    private static boolean renderFailed;

    private ManaShieldRenderer() {}

    public static void resetFailure() {
        renderFailed = false;
    }

    /** Palette chosen by the item held in the main hand. */
    private static boolean usesSapphirePalette(AbstractClientPlayer player) {
        return player.getMainHandItem().getItem() instanceof SapphireItem;
    }

    private static SimpleParticleType sparkType(AbstractClientPlayer player) {
        return usesSapphirePalette(player)
                ? ModParticles.SAPPHIRE_SHIELD_SPARK.get()
                : ModParticles.SHIELD_SPARK.get();
    }

    private static SimpleParticleType burstType(AbstractClientPlayer player) {
        return usesSapphirePalette(player)
                ? ModParticles.SAPPHIRE_SHIELD_BURST.get()
                : ModParticles.SHIELD_BURST.get();
    }

    /**
     * Runs after each client tick; does nothing while no level is loaded.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;

        for (AbstractClientPlayer player : level.players()) {
            if (isShielding(player)) {
                spawnShieldEffect(level, player);
            }
        }
    }

    /**
     * Each spark starts at a random angle, 0.98 to 1.08 times the radius out, moving outward at
     * 0.05 to 0.13 with small tangential (up to 0.03 either way) and along-look (up to 0.015)
     * drift.
     */
    private static void spawnShieldEffect(ClientLevel level, AbstractClientPlayer player) {
        Frame frame = frame(player);
        RandomSource random = player.getRandom();

        for (int i = 0; i < EDGE_SPARKS; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            Vec3 radial = frame.radial(angle);
            Vec3 tangent = frame.tangent(angle);
            double radiusScale = 0.98D + random.nextDouble() * 0.10D;

            Vec3 velocity = radial.scale(0.05D + random.nextDouble() * 0.08D)
                    .add(tangent.scale((random.nextDouble() - 0.5D) * 0.06D))
                    .add(frame.look().scale((random.nextDouble() - 0.5D) * 0.03D));
            emit(level, sparkType(player), frame.at(radial, radiusScale), velocity);
        }

        // Ten extra sparks accompany the periodic burst.
        if (player.tickCount % BURST_PERIOD == 0) {
            playBurst(level, player, frame, 10);
        }
    }

    /**
     * One burst particle sits at rest at the centre; the sparks start 0.90 to 1.05 radii out and
     * fly outward at 0.10 to 0.26, with up to 0.025 of tangential drift.
     */
    private static void playBurst(ClientLevel level, AbstractClientPlayer player, Frame frame, int sparks) {
        RandomSource random = player.getRandom();
        emit(level, burstType(player), frame.center(), Vec3.ZERO);

        for (int i = 0; i < sparks; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            Vec3 radial = frame.radial(angle);
            double radiusScale = 0.90D + random.nextDouble() * 0.15D;
            double speed = 0.10D + random.nextDouble() * 0.16D;
            emit(level, sparkType(player), frame.at(radial, radiusScale),
                    radial.scale(speed).add(frame.tangent(angle).scale((random.nextDouble() - 0.5D) * 0.05D)));
        }
    }

    /** Larger burst played when the shield is activated. */
    public static void playActivationBurst(AbstractClientPlayer player) {
        // Particles can only be added to a client level, so any other level returns without
        // effect.
        if (!(player.level() instanceof ClientLevel level)) return;
        playBurst(level, player, frame(player), 24);
    }

    /**
     * Shield plane in front of the player's eyes, built from the look direction.
     */
    private record Frame(Vec3 center, Vec3 right, Vec3 up, Vec3 look, float radius) {
        /**
         * Unit vector in the shield plane when right and up are orthonormal: angle 0 gives right,
         * pi/2 gives up.
         */
        Vec3 radial(double angle) {
            return right.scale(Math.cos(angle)).add(up.scale(Math.sin(angle)));
        }

        /**
         * Derivative of radial, perpendicular to it and pointing counter-clockwise when right and
         * up are seen as x and y.
         */
        Vec3 tangent(double angle) {
            return right.scale(-Math.sin(angle)).add(up.scale(Math.cos(angle)));
        }

        /**
         * Example: radiusScale 1.0 places the point 1.5 blocks from the centre, on the ring.
         */
        Vec3 at(Vec3 radial, double radiusScale) {
            return center.add(radial.scale(radius * radiusScale));
        }
    }

    /**
     * Uses partial tick 1.0 and ignores blocks in the way, so particles stay 1.5 blocks out even
     * where placeShield pulls the drawn quad closer.
     */
    private static Frame frame(AbstractClientPlayer player) {
        float radius = (float) SHIELD_DISTANCE;
        Vec3 look = player.getViewVector(1.0F);
        Vec3 right = look.cross(new Vec3(0.0D, 1.0D, 0.0D));
        // Looking straight up or down makes look x up near zero, so +X stands in as right to keep
        // the basis defined.
        if (right.lengthSqr() < 0.0001D) right = new Vec3(1.0D, 0.0D, 0.0D);
        right = right.normalize();
        // right x look is perpendicular to both, so right, up and look form an orthonormal basis.
        Vec3 up = right.cross(look).normalize();
        return new Frame(player.getEyePosition(1.0F).add(look.scale(radius)), right, up, look, radius);
    }

    private static void emit(ClientLevel level, SimpleParticleType type,
                             Vec3 pos, Vec3 velocity) {
        // The true flag forces the particle to be added even past the usual distance limit.
        level.addParticle(type, true, pos.x, pos.y, pos.z, velocity.x, velocity.y, velocity.z);
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once per stage each frame; drawing only at this stage keeps the shield
        // after translucent blocks and draws it once.
        if (renderFailed || event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        PoseStack poseStack = event.getPoseStack();
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (poseStack == null || level == null) return;

        // Pre-scan so no buffers are fetched or flushed in frames with no shield.
        boolean anyShielding = false;
        for (AbstractClientPlayer player : level.players()) {
            if (isShielding(player)) {
                anyShielding = true;
                break;
            }
        }
        if (!anyShielding) return;

        // Any RuntimeException here disables shield drawing for the rest of the session instead of
        // repeating every frame.
        try {
            renderBoundary(poseStack, minecraft, level,
                    event.getPartialTick().getGameTimeDeltaPartialTick(false), event.getCamera().getPosition());
        } catch (RuntimeException exception) {
            renderFailed = true;
            FateKaleidLiner.LOGGER.error("Mana shield rendering failed; the effect is disabled for this session", exception);
        }
    }

    private static void renderBoundary(PoseStack poseStack, Minecraft minecraft, ClientLevel level,
                                       float partialTick, Vec3 cameraPos) {
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();

        // ---- Pass 1: the animated shield field, tinted by palette ----
        RenderType fieldType = RenderType.entityTranslucentEmissive(FIELD_TEXTURE);
        // Fetched once, so every player's field quad lands in one batch flushed at endBatch.
        VertexConsumer fieldConsumer = buffers.getBuffer(fieldType);
        for (AbstractClientPlayer player : level.players()) {
            if (!isShielding(player)) continue;
            poseStack.pushPose();
            placeShield(poseStack, player, cameraPos, partialTick);
            boolean sapphire = usesSapphirePalette(player);
            // The default tint is about (180, 104, 255) in 0-255 terms; sapphire turns it to pure
            // blue near (0, 0, 205).
            drawQuad(
                    fieldConsumer,
                    poseStack.last().pose(),
                    sapphire ? 0.0f : 0.7058824f,
                    sapphire ? 0.0f : 0.40784314f,
                    sapphire ? 0.8039216f : 1.000f,
                    SHIELD_OPACITY,
                    frameUvs(player)
            );
            poseStack.popPose();
        }
        // Flushes the field batch now, before the disc batches are opened on the same buffer
        // source.
        buffers.endBatch(fieldType);

        // ---- Pass 2: the glow disc, one pass per palette texture ----
        drawDiscPass(buffers, poseStack, level, cameraPos, partialTick, SOFT_DISC_TEXTURE, false);
        // Each shielding player matches exactly one of the two passes, so each gets one disc.
        drawDiscPass(buffers, poseStack, level, cameraPos, partialTick, SAPPHIRE_SOFT_DISC_TEXTURE, true);
    }

    /** Draw only shields whose palette matches the texture, keeping one batch per texture. */
    private static void drawDiscPass(MultiBufferSource.BufferSource buffers, PoseStack poseStack,
                                     ClientLevel level, Vec3 cameraPos, float partialTick,
                                     ResourceLocation texture, boolean sapphire) {
        RenderType discType = RenderType.entityTranslucentEmissive(texture);
        VertexConsumer discConsumer = buffers.getBuffer(discType);
        for (AbstractClientPlayer player : level.players()) {
            // Skipping the other palette keeps this batch to the single texture named by discType.
            if (!isShielding(player) || usesSapphirePalette(player) != sapphire) continue;
            poseStack.pushPose();
            placeShield(poseStack, player, cameraPos, partialTick);
            drawQuad(
                    discConsumer,
                    poseStack.last().pose(),
                    1.0f,
                    1.0f,
                    1.0f,
                    SOFT_DISC_OPACITY,
                    new float[]{0f, 0f, 1f, 1f}
            );
            poseStack.popPose();
        }
        buffers.endBatch(discType);
    }

    /**
     * The pick checks blocks only (fluids excluded); on a hit the shield moves to 0.15 short of it
     * but no nearer than 0.4, e.g. a block 1.0 away gives 0.85 and one 0.3 away gives 0.4.
     */
    private static void placeShield(PoseStack poseStack, AbstractClientPlayer player, Vec3 cameraPos, float partialTick) {
        Vec3 eyePos = player.getEyePosition(partialTick);
        Vec3 lookVec = player.getViewVector(partialTick);
        HitResult hit = player.pick(SHIELD_DISTANCE, partialTick, false);
        double distance = SHIELD_DISTANCE;
        if (hit.getType() != HitResult.Type.MISS) {
            distance = Math.max(0.4D, hit.getLocation().distanceTo(eyePos) - 0.15D);
        }
        Vec3 center = eyePos.add(lookVec.scale(distance));
        float yaw = Mth.lerp(partialTick, player.yRotO, player.getYRot());
        float pitch = Mth.lerp(partialTick, player.xRotO, player.getXRot());

        // Move to the shield centre and orient the quad by the player's yaw and pitch.
        poseStack.translate(center.x - cameraPos.x, center.y - cameraPos.y, center.z - cameraPos.z);
        // Negative yaw about Y then pitch about X turns the quad's +Z normal to face along the
        // player's view.
        poseStack.mulPose(Axis.YP.rotationDegrees(-yaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
        // Scales only in the quad's plane, so the unit quad becomes 3 blocks wide while depth
        // stays unchanged.
        poseStack.scale(3.0f, 3.0f, 1.0f);
    }

    private static float[] frameUvs(AbstractClientPlayer player) {
        // Adding the entity id offsets players' animations; floorMod keeps the frame within 0-15.
        // Example: tick 37, id 5 gives 18 + 5 = 23, frame 7, v from 0.4375 to 0.5.
        int frame = Math.floorMod(player.tickCount / TICKS_PER_FRAME + player.getId(), SHIELD_FRAMES);
        float v0 = frame / (float) SHIELD_FRAMES;
        float v1 = (frame + 1) / (float) SHIELD_FRAMES;
        return new float[]{0f, v0, 1f, v1};
    }

    private static void drawQuad(VertexConsumer consumer, Matrix4f matrix,
                                 float red, float green, float blue, float opacity, float[] uvs) {
        // Only opacity is clamped; colours outside 0 to 1 would pass through unchecked.
        int alpha = (int) (Mth.clamp(opacity, 0.0f, 1.0f) * 255.0f);
        int r = (int) (red * 255.0f);
        int g = (int) (green * 255.0f);
        int b = (int) (blue * 255.0f);
        float s = 0.5f;
        // uvs holds u0, v0, u1, v1; the lower corners take v1 because texture v grows downward, so
        // the image stays upright.
        float[][] corners = {
                {-s, -s, uvs[0], uvs[3]}, {s, -s, uvs[2], uvs[3]},
                {s, s, uvs[2], uvs[1]}, {-s, s, uvs[0], uvs[1]}
        };
        for (float[] corner : corners) {
            consumer.addVertex(matrix, corner[0], corner[1], 0f)
                    .setColor(r, g, b, alpha)
                    .setUv(corner[2], corner[3])
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(LightTexture.FULL_BRIGHT)
                    .setNormal(0.0f, 0.0f, 1.0f);
        }
    }

    /**
     * All shield checks in this class go through here, keeping ticks and rendering in agreement.
     */
    private static boolean isShielding(AbstractClientPlayer player) {
        return ClientShieldState.isShielding(player);
    }
}
