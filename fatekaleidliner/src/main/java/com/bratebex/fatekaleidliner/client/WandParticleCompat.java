/*
 * Keeps a weak set of live BeamVfxParticle instances and, once per frame, turns the visible ones
 * into quads for the deferred pass. track adds particles, and collect is called from
 * WandEffectPass.render. collect prunes dead and off-level particles, renders the rest through a
 * WandVertexBridge into one WandEffectGeometry, and submits it with the particle atlas.
 */
package com.bratebex.fatekaleidliner.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT)
public final class WandParticleCompat {
	/**
	 * Weak keys let particles that are no longer referenced anywhere drop out without an explicit
	 * remove.
	 */
	private static final Set<BeamVfxParticle> LIVE = Collections.newSetFromMap(new WeakHashMap<>());

	private WandParticleCompat() {
	}

	static void track(BeamVfxParticle particle) {
		LIVE.add(particle);
	}

	@SubscribeEvent
	public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
		LIVE.clear();
	}

	static void collect(RenderLevelStageEvent event) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null) {
			LIVE.clear();
			return;
		}
		// Pruning happens before the deferred check, so stale entries are removed even in frames
		// that draw nothing.
		LIVE.removeIf(p -> !p.isAlive() || !p.inCurrentLevel(mc.level));
		if (LIVE.isEmpty() || !WandShaderCompat.deferred() || WandShaderCompat.shadowPass()) {
			return;
		}
		float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		WandEffectGeometry geometry = new WandEffectGeometry();
		// The bridge multiplies each vertex by this combined view matrix, so the submitted
		// geometry is in view space.
		Matrix4f view = new Matrix4f(RenderSystem.getModelViewMatrix()).mul(event.getModelViewMatrix());
		WandVertexBridge bridge = new WandVertexBridge(geometry, view, false);
		// A snapshot is iterated so that changes to LIVE during rendering cannot disturb the loop.
		for (BeamVfxParticle particle : new ArrayList<>(LIVE)) {
			if (particle != null && particle.isAlive() && particle.inCurrentLevel(mc.level) && event.getFrustum().isVisible(particle.getRenderBoundingBox(partial))) {
				particle.renderCompatible(bridge, event.getCamera(), partial);
			}
		}
		// Flushes the last buffered quad; an incomplete quad throws here.
		bridge.finish();
		WandEffectPass.submit(TextureAtlas.LOCATION_PARTICLES, geometry);
	}
}
