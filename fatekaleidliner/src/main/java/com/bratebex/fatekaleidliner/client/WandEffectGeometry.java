package com.bratebex.fatekaleidliner.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects wand effect vertices as quads for the deferred WandEffectPass. Only position, UV and
 * colour are kept; overlay, light and normal are dropped because the pass draws
 * POSITION_TEX_COLOR with its own shader.
 * <p>
 * Every four vertices make one quad. WandVertexBridge only forwards whole quads, so a partial
 * quad never reaches quads().
 */
public final class WandEffectGeometry implements VertexConsumer {
	private final List<Quad> quads = new ArrayList<>();
	private final Vertex[] pending = new Vertex[4];
	private int pendingCount;
	/** Latest vertex; the setters that follow addVertex change this one. */
	private Vertex last;

	public WandEffectGeometry() {
	}

	/** The complete quads gathered so far, in submission order. */
	public List<Quad> quads() {
		return Collections.unmodifiableList(quads);
	}

	@Override
	public VertexConsumer addVertex(float x, float y, float z) {
		last = new Vertex(x, y, z);
		pending[pendingCount++] = last;
		// The quad keeps the vertex objects, so setters called on the fourth vertex after this
		// still reach the quad.
		if (pendingCount == 4) {
			quads.add(new Quad(pending[0], pending[1], pending[2], pending[3]));
			pendingCount = 0;
		}
		return this;
	}

	@Override
	public VertexConsumer setColor(int r, int g, int b, int a) {
		last.r = r;
		last.g = g;
		last.b = b;
		last.a = a;
		return this;
	}

	@Override
	public VertexConsumer setUv(float u, float v) {
		last.u = u;
		last.v = v;
		return this;
	}

	@Override
	public VertexConsumer setUv1(int u, int v) {
		// Overlay is not part of POSITION_TEX_COLOR.
		return this;
	}

	@Override
	public VertexConsumer setUv2(int u, int v) {
		// Light is not part of POSITION_TEX_COLOR; the pass draws full-bright.
		return this;
	}

	@Override
	public VertexConsumer setNormal(float x, float y, float z) {
		// Normals are not part of POSITION_TEX_COLOR.
		return this;
	}

	/** One vertex: position (view space when it came through WandVertexBridge), UV and colour. */
	private static final class Vertex {
		final float x;
		final float y;
		final float z;
		float u;
		float v;
		// Opaque white until setColor says otherwise.
		int r = 255;
		int g = 255;
		int b = 255;
		int a = 255;

		Vertex(float x, float y, float z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}

	/** Four vertices in the order they were added. */
	public static final class Quad {
		private final Vertex[] vertices;

		private Quad(Vertex v0, Vertex v1, Vertex v2, Vertex v3) {
			this.vertices = new Vertex[]{v0, v1, v2, v3};
		}

		/**
		 * Mean view-space z of the four corners. View space looks down -z, so a farther quad has
		 * a smaller value, and an ascending sort puts far quads first.
		 */
		public double depth() {
			double sum = 0.0D;
			for (Vertex vertex : vertices) {
				sum += vertex.z;
			}
			return sum / vertices.length;
		}

		/** Writes the four vertices into a POSITION_TEX_COLOR builder. */
		public void emit(BufferBuilder builder) {
			for (Vertex vertex : vertices) {
				builder.addVertex(vertex.x, vertex.y, vertex.z)
						.setUv(vertex.u, vertex.v)
						.setColor(vertex.r, vertex.g, vertex.b, vertex.a);
			}
		}
	}
}
