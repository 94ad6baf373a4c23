/*
 * Adapts vanilla-style vertex calls into complete quads for another VertexConsumer. Each addVertex
 * call starts a vertex with defaults: opaque white, full light and a +Z normal. The setters
 * overwrite the fields of the most recent vertex. A quad is forwarded only when a fifth vertex
 * starts or finish is called. On forwarding, vertices are optionally transformed by the matrix,
 * and a reversed back face is added when doubleSided is set. Callers must call addVertex before
 * any setter and end with finish.
 */
package com.bratebex.fatekaleidliner.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix4f;

public final class WandVertexBridge implements VertexConsumer {
	private final VertexConsumer target;
	private final Matrix4f matrix;
	private final boolean doubleSided;
	private final float[][] positions = new float[4][3];
	private final float[][] uv = new float[4][2];
	private final float[][] normals = new float[4][3];
	private final int[][] colors = new int[4][4];
	private final int[] lights = new int[4];
	/**
	 * Vertices buffered so far, from 0 to 4; the setters index with count - 1, so calling one
	 * before addVertex fails on index -1.
	 */
	private int count;

	public WandVertexBridge(VertexConsumer target, Matrix4f matrix, boolean doubleSided) {
		this.target = target;
		this.matrix = matrix;
		this.doubleSided = doubleSided;
	}

	@Override
	public VertexConsumer addVertex(float x, float y, float z) {
		// The previous quad is forwarded only now that a fifth vertex begins, so it can still be
		// edited up to this point.
		if (count == 4) {
			flush();
		}
		int i = count++;
		positions[i][0] = x;
		positions[i][1] = y;
		positions[i][2] = z;
		colors[i][0] = colors[i][1] = colors[i][2] = 255;
		colors[i][3] = 255;
		uv[i][0] = uv[i][1] = 0.0F;
		// Shifts bind tighter than the bitwise OR, giving 15728640 | 240 = 15728880, which is
		// block light 15 and sky light 15 in packed form.
		lights[i] = 15 << 20 | 15 << 4;
		normals[i][0] = normals[i][1] = 0.0F;
		normals[i][2] = 1.0F;
		return this;
	}

	@Override
	public VertexConsumer setColor(int r, int g, int b, int a) {
		int[] c = colors[count - 1];
		c[0] = r;
		c[1] = g;
		c[2] = b;
		c[3] = a;
		return this;
	}

	@Override
	public VertexConsumer setUv(float u, float v) {
		uv[count - 1][0] = u;
		uv[count - 1][1] = v;
		return this;
	}

	@Override
	public VertexConsumer setUv1(int u, int v) {
		// The overlay coordinate is ignored; emit always writes NO_OVERLAY.
		return this;
	}

	@Override
	public VertexConsumer setUv2(int u, int v) {
		// Packs u into the low 16 bits and v into the high ones: u = 240 and v = 240 gives
		// 15728880, the same as the default.
		lights[count - 1] = u & 0xFFFF | v << 16;
		return this;
	}

	@Override
	public VertexConsumer setNormal(float x, float y, float z) {
		float[] n = normals[count - 1];
		n[0] = x;
		n[1] = y;
		n[2] = z;
		return this;
	}

	private void emit(int i, boolean reverse) {
		float[] p = positions[i];
		float[] n = normals[i];
		int[] c = colors[i];
		// With no matrix, positions are passed through untransformed.
		if (matrix == null) {
			target.addVertex(p[0], p[1], p[2]);
		} else {
			target.addVertex(matrix, p[0], p[1], p[2]);
		}
		float sign = reverse ? -1.0F : 1.0F;
		target.setColor(c[0], c[1], c[2], c[3]).setUv(uv[i][0], uv[i][1]).setOverlay(OverlayTexture.NO_OVERLAY).setLight(lights[i]).setNormal(n[0] * sign, n[1] * sign,
				n[2] * sign);
	}

	private void flush() {
		if (count == 0) {
			return;
		}
		// A partial quad cannot be forwarded, so mismatched vertex counts fail loudly instead of
		// corrupting the target.
		if (count != 4) {
			throw new IllegalStateException("法杖特效不是完整四边形");
		}
		for (int i = 0; i < 4; i++) {
			emit(i, false);
		}
		// Back face: same vertices in reverse winding with flipped normals.
		if (doubleSided) {
			// Emitting vertices 3, 2, 1, 0 reverses the winding, and the negated normals make the
			// back face point away from the front.
			for (int i = 3; i >= 0; i--) {
				emit(i, true);
			}
		}
		count = 0;
	}

	public void finish() {
		flush();
	}
}
