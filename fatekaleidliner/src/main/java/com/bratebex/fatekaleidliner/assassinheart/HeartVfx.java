/*
 * Draws the heart skill visuals on the client after the level stage, from the Visual records that
 * HeartClient keeps in VISUALS and BURSTS. Each active cast is drawn from the owner's hand, either
 * as a charge effect or as an arm reaching toward the target, and the arm holds the heart item
 * between EXTEND and RETURN when a matching HIT burst exists. Bursts are drawn for 16 ticks after
 * they start. HeartMesh supplies the geometry through a Sink that splits vertices into a solid and
 * a glow buffer, and all three buffers are flushed before HeartOutline renders.
 */
package com.bratebex.fatekaleidliner.assassinheart;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/** Client rendering of the heart skill visuals, drawn after the level. */
@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT)
public final class HeartVfx {
    /**
     * Three separate immediate buffers keep these draws batched apart from the game's own buffers;
     * they are flushed explicitly at the end of render.
     */
    private static final MultiBufferSource.BufferSource SOLID =
            MultiBufferSource.immediate(new ByteBufferBuilder(262_144));
    private static final MultiBufferSource.BufferSource LIGHT =
            MultiBufferSource.immediate(new ByteBufferBuilder(262_144));
    private static final MultiBufferSource.BufferSource ITEMS =
            MultiBufferSource.immediate(new ByteBufferBuilder(65_536));

    @SubscribeEvent
    public static void render(final RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        final Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;

        // now is a fractional game time, so ages computed from server tick stamps animate smoothly
        // between ticks.
        final float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        final double now = mc.level.getGameTime() + partial;
        final Vec3 camera = event.getCamera().getPosition();
        final VertexConsumer flesh = SOLID.getBuffer(HeartRenderTypes.FLESH);
        final VertexConsumer light = LIGHT.getBuffer(HeartRenderTypes.GLOW);
        // Converts each world point to camera-relative coordinates and routes it to the glow or
        // flesh buffer by its flag.
        final HeartMesh.Sink sink = (point, r, g, b, a, glow) -> {
            final Vec3 p = point.subtract(camera);
            (glow ? light : flesh).addVertex(event.getModelViewMatrix(),
                            (float) p.x, (float) p.y, (float) p.z)
                    .setColor(r, g, b, a);
        };

        // Any particle setting other than ALL asks HeartMesh for reduced detail.
        final boolean reduced = mc.options.particles().get() != net.minecraft.client.ParticleStatus.ALL;
        try {
            for (final HeartNetwork.Visual v : HeartClient.VISUALS.values()) {
                // Skips visuals whose owner is not a loaded living player or is more than 96
                // blocks (9216 squared) from the local player.
                if (!(mc.level.getEntity(v.owner()) instanceof final Player player)
                        || !player.isAlive() || player.distanceToSqr(mc.player) > 9_216D) continue;
            final Vec3 look = player.getViewVector(partial);
            final Vec3 right = HeartMesh.side(look);
            // hand is +1 for right-handed players and -1 for left-handed ones, flipping the
            // sideways offset.
            final int hand = player.getMainArm() == HumanoidArm.RIGHT ? 1 : -1;
            // First person means the owner's own camera when it is not detached; it uses different
            // offsets, e.g. 0.52 forward instead of 0.22, so the effect starts near the visible
            // hand.
            final boolean first = event.getCamera().getEntity() == player
                    && !event.getCamera().isDetached();
            final Vec3 from = player.getPosition(partial)
                    .add(0, player.getEyeHeight() - (first ? 0.35D : 0.40D), 0)
                    .add(right.scale(hand * (first ? 0.32D : 0.33D)))
                    .add(look.scale(first ? 0.52D : 0.22D));
                final double age = now - v.started();
                if (v.phase() == HeartNetwork.CHARGING) {
                    // Charge progress is age over CHARGE, clamped to 1.
                    HeartMesh.charge(sink, from, look, Math.min(1D, age / HeartRules.CHARGE),
                            age, reduced);
                } else if (v.phase() == HeartNetwork.ARM) {
                    Vec3 to = v.point();
                    // Until EXTEND the arm follows the interpolated target chest at the server's
                    // 0.60 height; afterwards it ends at the point the server sent.
                    if (age <= HeartRules.EXTEND && mc.level.getEntity(v.target())
                            instanceof final LivingEntity target) {
                        to = target.getPosition(partial).add(0, target.getBbHeight() * 0.60D, 0);
                    }
                    // Player id modulo 17, times 0.5, gives each owner a fixed phase offset from 0
                    // to 8.
                    HeartMesh.arm(sink, from, to, age, player.getId() % 17 * 0.5D, reduced);
                    // A HIT burst carrying the same owner and started stamp as this ARM visual
                    // marks the cast as successful.
                    final boolean stolen = HeartClient.BURSTS.stream().anyMatch(hit ->
                            hit.phase() == HeartNetwork.HIT && hit.owner() == v.owner()
                                    && hit.started() == v.started());
                    if (stolen && age >= HeartRules.EXTEND && age < HeartRules.RETURN) {
                        final double reach = HeartMesh.reach(age);
                        // size scales the held heart with arm length and reaches 1 at 2.2 blocks;
                        // e.g. an arm of 1.1 blocks gives 0.5.
                        final double size = Math.min(1D, from.distanceTo(to) / 2.20D);
                        final Vec3 wrist = to.subtract(to.subtract(from).normalize()
                                .scale(1.05D * size));
                        final Vec3 tip = HeartMesh.curve(from, wrist, reach, age,
                                player.getId() % 17 * 0.5D);
                        // The tangent is a finite difference against the curve at 0.02 less reach,
                        // and it places the heart 0.65 size ahead of the tip.
                        final Vec3 tangent = tip.subtract(HeartMesh.curve(from, wrist,
                                Math.max(0D, reach - 0.02D), age,
                                player.getId() % 17 * 0.5D)).normalize();
                        final Vec3 held = tip.add(tangent.scale(0.65D * size)).subtract(camera);
                        final PoseStack pose = new PoseStack();
                        pose.mulPose(event.getModelViewMatrix());
                        pose.translate(held.x, held.y, held.z);
                        // The camera rotation turns the item to face the viewer; its scale pulses
                        // by 8% around 0.38 size.
                        pose.mulPose(event.getCamera().rotation());
                        final float pulse = (float) (0.38D * size * (1D + 0.08D * Math.sin(age * 1.8D)));
                        pose.scale(pulse, pulse, pulse);
                        mc.getItemRenderer().renderStatic(new net.minecraft.world.item.ItemStack(
                                        HeartItem.INSTANCE),
                                net.minecraft.world.item.ItemDisplayContext.FIXED,
                                LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY,
                                pose, ITEMS, mc.level, v.owner());
                    }
                }
            }
            for (final HeartNetwork.Visual v : HeartClient.BURSTS) {
                // HIT bursts are stamped with the arm start, so EXTEND is subtracted to begin them
                // at the hit; e.g. at arm start plus EXTEND plus 4 ticks, age is 4.
                final double age = now - v.started() - (v.phase() == HeartNetwork.HIT ? HeartRules.EXTEND : 0D);
                if (age < 0D || age > 16D || camera.distanceToSqr(v.point()) > 9_216D) continue;
                final Vec3 normal = camera.subtract(v.point()).normalize();
                HeartMesh.burst(sink, v.point(), normal, age, v.phase() == HeartNetwork.CRUSHED);
            }
        } finally {
            // Flushing in finally draws and resets the buffers even if a mesh call throws.
            SOLID.endBatch();
            ITEMS.endBatch();
            LIGHT.endBatch();
        }
        HeartOutline.render(event);
    }
}
