/*
 * Collects textured quads during a frame while a shader pack is active and draws them in one extra
 * pass at AFTER_LEVEL into the main render target, using its own shader. submit appends quads to
 * QUEUED and tags them with the current level. render clears the queue at AFTER_SKY. At
 * AFTER_LEVEL it runs the collectors, which call submit, then sorts the queue by depth, draws it
 * in batches that share a texture, and always empties it afterwards. draw saves GL state before
 * its own setup and restores it in a finally block. Registration loads the shader on each reload,
 * and ready() reports whether one is loaded.
 */
package com.bratebex.fatekaleidliner.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.GlStateBackup;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT)
public final class WandEffectPass {
	/**
	 * Pairs each quad with its texture so that, after sorting, runs of equal textures can share
	 * one draw call.
	 */
	private record TexturedQuad(ResourceLocation texture, WandEffectGeometry.Quad quad) {
	}

	/**
	 * Emptied after every AFTER_LEVEL pass, at AFTER_SKY, on logout and on shader reload, so it
	 * only ever holds the current frame's quads.
	 */
	private static final List<TexturedQuad> QUEUED = new ArrayList<>();
	/**
	 * Null until the registration callback runs, and also while a reload is in progress; while
	 * null, deferred() is false and submit drops everything.
	 */
	private static ShaderInstance shader;
	private static ClientLevel queuedLevel;

	private WandEffectPass() {
	}

	public static boolean ready() {
		return shader != null;
	}

	static void submit(ResourceLocation texture, WandEffectGeometry geometry) {
		ClientLevel level = Minecraft.getInstance().level;
		if (level == null || !WandShaderCompat.deferred() || WandShaderCompat.shadowPass()) {
			return;
		}
		// A level change means any queued quads belong to the old world, so they are discarded
		// before the new ones are added.
		if (queuedLevel != level) {
			clear();
		}
		queuedLevel = level;
		for (WandEffectGeometry.Quad quad : geometry.quads()) {
			QUEUED.add(new TexturedQuad(texture, quad));
		}
	}

	private static void clear() {
		QUEUED.clear();
		queuedLevel = null;
	}

	@SubscribeEvent
	public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
		clear();
		RubyBeamRenderer.clearQueued();
	}

	@SubscribeEvent
	public static void render(RenderLevelStageEvent event) {
		// Shadow passes neither clear nor draw, so quads gathered for the main pass survive until
		// AFTER_LEVEL.
		if (WandShaderCompat.shadowPass()) {
			return;
		}
		// Start of a new frame: drop anything still queued from the previous one.
		if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
			clear();
			RubyBeamRenderer.clearQueued();
			return;
		}
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
			return;
		}
		// The finally block empties the queue on every path, including early returns and
		// exceptions while drawing, so no quad is carried into the next frame.
		try {
			Minecraft mc = Minecraft.getInstance();
			if (!WandShaderCompat.deferred() || mc.level == null) {
				return;
			}
			// The collectors must run before the checks below, because their submit calls are what
			// fill QUEUED for this frame.
			RubyBeamRenderer.collectDeferred(event);
			WandParticleCompat.collect(event);
			if (queuedLevel != mc.level || QUEUED.isEmpty()) {
				return;
			}
			// The sort is stable, so quads with equal depth keep their submit order; because it
			// runs before batching, textures can interleave, and A, B, A after sorting gives three
			// draws.
			QUEUED.sort(Comparator.comparingDouble(entry -> entry.quad().depth()));
			draw(mc, event.getProjectionMatrix());
		} finally {
			clear();
		}
	}

	private static void draw(Minecraft mc, Matrix4f projection) {
		// Save the raw GL state the shader pack may rely on, restored in the finally block.
		GlStateBackup state = new GlStateBackup();
		RenderSystem.backupGlState(state);
		// GlStateBackup does not cover these bindings, viewport or blend equations, so they are
		// read here and restored in the finally block.
		int readTarget = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
		int drawTarget = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
		int oldProgram = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
		int vertexArray = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
		int arrayBuffer = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING);
		int activeTexture = GlStateManager._getActiveTexture();
		// Unit 0 is made active before reading the 2D binding so texture0 holds unit 0's texture;
		// the previously active unit was saved first.
		RenderSystem.activeTexture(GL13.GL_TEXTURE0);
		int texture0 = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
		int[] viewport = new int[4];
		GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
		int rgbEquation = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB);
		int alphaEquation = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA);
		// Every batch's BufferBuilder shares this 262,144-byte block; drawBatch closes each
		// MeshData before the next builder reuses it.
		try (ByteBufferBuilder memory = new ByteBufferBuilder(262_144)) {
			mc.getMainRenderTarget().bindWrite(true);
			RenderSystem.enableDepthTest();
			RenderSystem.depthFunc(GL11.GL_LEQUAL);
			// Depth testing stays on so world geometry hides the effects, but depth writes are off
			// so the effects do not hide one another.
			RenderSystem.depthMask(false);
			RenderSystem.disableCull();
			RenderSystem.disableScissor();
			RenderSystem.disablePolygonOffset();
			RenderSystem.disableColorLogicOp();
			RenderSystem.enableBlend();
			RenderSystem.blendEquation(GL14.GL_FUNC_ADD);
			// Colour is blended by source alpha, while the ZERO/ONE alpha factors and the colour
			// mask below leave destination alpha unchanged.
			RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ZERO, GlStateManager.DestFactor.ONE);
			RenderSystem.colorMask(true, true, true, false);
			// The model-view uniform is identity because WandParticleCompat already transforms its
			// vertices by the view matrix in the bridge.
			shader.setDefaultUniforms(VertexFormat.Mode.QUADS, new Matrix4f(), projection, mc.getWindow());
			ResourceLocation texture = null;
			BufferBuilder builder = null;
			for (TexturedQuad entry : QUEUED) {
				// A new builder starts whenever the texture differs from the previous quad's, and
				// the finished batch is drawn first.
				if (!entry.texture().equals(texture)) {
					if (builder != null) {
						drawBatch(mc, builder, texture);
					}
					texture = entry.texture();
					builder = new BufferBuilder(memory, VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
				}
				entry.quad().emit(builder);
			}
			if (builder != null) {
				drawBatch(mc, builder, texture);
			}
		} finally {
			shader.clear();
			GlStateManager._glUseProgram(oldProgram);
			// The vertex array and buffer are rebound directly below, so BufferUploader's cached
			// binding is reset so it does not rely on a stale one.
			BufferUploader.invalidate();
			GlStateManager._glBindVertexArray(vertexArray);
			GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, arrayBuffer);
			RenderSystem.activeTexture(GL13.GL_TEXTURE0);
			RenderSystem.bindTexture(texture0);
			RenderSystem.activeTexture(activeTexture);
			GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readTarget);
			GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawTarget);
			RenderSystem.viewport(viewport[0], viewport[1], viewport[2], viewport[3]);
			GL20.glBlendEquationSeparate(rgbEquation, alphaEquation);
			RenderSystem.restoreGlState(state);
		}
	}

	private static void drawBatch(Minecraft mc, BufferBuilder builder, ResourceLocation texture) {
		// try-with-resources closes the mesh after the draw, which frees its memory for the next
		// batch.
		try (MeshData mesh = builder.buildOrThrow()) {
			shader.setSampler("Sampler0", mc.getTextureManager().getTexture(texture).getId());
			shader.apply();
			BufferUploader.draw(mesh);
		}
	}

	@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
	public static final class Registration {
		private Registration() {
		}

		@SubscribeEvent
		public static void register(RegisterShadersEvent event) throws IOException {
			// Any queued quads are dropped and the old shader is forgotten, which keeps deferred()
			// false until the callback supplies the newly compiled shader.
			clear();
			shader = null;
			event.registerShader(new ShaderInstance(event.getResourceProvider(), ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "wand_compat"), DefaultVertexFormat.POSITION_TEX_COLOR), loaded -> shader = loaded);
		}
	}
}
