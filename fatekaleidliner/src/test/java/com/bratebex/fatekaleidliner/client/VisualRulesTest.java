/*
 * Checks the sizing and selection rules of the wand and cannon visuals without a running game. It
 * then feeds WandVertexBridge by hand to see how vertices become depth-keyed quads in
 * WandEffectGeometry, and how a quad writes itself into a vertex buffer. Each test builds its own
 * objects, so no state is shared between tests.
 */
package com.bratebex.fatekaleidliner.client;

import static org.junit.jupiter.api.Assertions.*;

import com.bratebex.fatekaleidliner.ServerCannonHandler;
import com.bratebex.fatekaleidliner.compat.WandParticleSelection;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import java.util.List;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

/** The rules the wand and cannon visuals rest on. */
class VisualRulesTest {
    @Test void cannonEnvelopeIsAQuarterWiderThanTheServerBeamAndWidensOverTheNeck() {
        // Expected half widths along the beam are 0.1125 at the muzzle, 1.045 times 1.25 (1.30625)
        // six blocks along, and the same 2.5 at both 12 and 90 blocks.
        assertEquals(0.1125, CannonRayRenderer.envelopeHalfWidth(0), 1e-9);
        assertEquals(1.045 * 1.25, CannonRayRenderer.envelopeHalfWidth(6), 1e-9);
        assertEquals(2.5, CannonRayRenderer.envelopeHalfWidth(12), 1e-9);
        assertEquals(2.5, CannonRayRenderer.envelopeHalfWidth(90), 1e-9);
        for (double along : new double[] {0, 3, 11.5, 40}) {
            // CannonVfx must equal the server's beam half width times 1.25 at every sampled
            // distance, both inside the neck and well past it.
            assertEquals(ServerCannonHandler.beamHalfWidth(along) * 1.25, CannonVfx.envelopeHalfWidth(along), 1e-12);
        }
    }

    @Test void nearSizeScaleGrowsWithDistanceFromTheFloorToFullAtThreeBlocks() {
        // The checked points with a 0.3 floor are 0.3 at 0.2 blocks, 0.5 at 1.5, 1.0 at 3 and
        // still 1.0 at 20.
        assertEquals(0.3f, BeamVfxParticle.nearSizeScale(0.2, 0.3f), 1e-6);
        assertEquals(0.5f, BeamVfxParticle.nearSizeScale(1.5, 0.3f), 1e-6);
        assertEquals(1.0f, BeamVfxParticle.nearSizeScale(3.0, 0.3f), 1e-6);
        assertEquals(1.0f, BeamVfxParticle.nearSizeScale(20, 0.3f), 1e-6);
        // A floor of 1 turns the shrink off.
        assertEquals(1.0f, BeamVfxParticle.nearSizeScale(0.2, 1.0f), 1e-6);
    }

    @Test void onlyWandChargeBeamAndImpactParticlesAreSelectedForTheDeferredPass() {
        for (String label : List.of("charge_core", "beam_prism", "impact_flash", "impact", "muzzle", "streak", "dust", "mote",
                "sapphire_muzzle", "sapphire_charge_ring", "sapphire_impact")) {
            assertTrue(WandParticleSelection.includes(label), label);
        }
        // The rejected labels are near misses of accepted ones: impactful extends impact, and
        // charge and beam are bare stems of charge_core and beam_prism. So the check is not a
        // plain prefix or substring test on those stems, and null must give false.
        for (String label : List.of("radiant_wing_flame", "cannon_jet", "shield_spark", "pink_spark", "impactful", "beam",
                "sapphire_sapphire_beam_x", "charge")) {
            assertFalse(WandParticleSelection.includes(label), label);
        }
        assertFalse(WandParticleSelection.includes(null));
    }

    @Test void bridgeHandsOnWholeQuadsInViewSpaceWithTheirBackFaces() {
        WandEffectGeometry geometry = new WandEffectGeometry();
        // The matrix moves every vertex 5 toward -z. With the third argument true, each group of
        // four vertices yields two entries in the geometry, as the counts of two and then four
        // show.
        WandVertexBridge bridge = new WandVertexBridge(geometry, new Matrix4f().translation(0, 0, -5), true);
        for (float z : new float[] {0, 0, 0, 0, -3, -3, -3, -3}) {
            bridge.addVertex(1, 2, z).setColor(10, 20, 30, 40).setUv(0.25f, 0.75f);
        }
        assertEquals(2, geometry.quads().size(), "the first quad goes on when the fifth vertex comes");
        bridge.finish();
        List<WandEffectGeometry.Quad> quads = geometry.quads();
        assertEquals(4, quads.size());
        // Depth is taken in view space: z 0 plus the -5 translation gives -5 for the first quad's
        // entries, and z -3 gives -8 for the second quad's.
        assertEquals(-5, quads.get(1).depth(), 1e-6);
        assertEquals(-8, quads.get(3).depth(), 1e-6);
        // A far quad sorts before a near one.
        assertTrue(quads.get(3).depth() < quads.get(0).depth());

        BufferBuilder builder = new BufferBuilder(new ByteBufferBuilder(256), VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        quads.get(0).emit(builder);
        MeshData mesh = builder.buildOrThrow();
        assertEquals(4, mesh.drawState().vertexCount());
        int color = DefaultVertexFormat.POSITION_TEX_COLOR.getOffset(VertexFormatElement.COLOR);
        int uv = DefaultVertexFormat.POSITION_TEX_COLOR.getOffset(VertexFormatElement.UV0);
        // Offset 8 is the third float of the first vertex, its z, so emit writes the transformed
        // -5 and not the raw 0. uv + 4 is the V coordinate and color + 3 is the alpha byte.
        assertEquals(-5f, mesh.vertexBuffer().getFloat(8));
        assertEquals(0.75f, mesh.vertexBuffer().getFloat(uv + 4));
        assertEquals(40, mesh.vertexBuffer().get(color + 3));

        // With no matrix and the flag off, three vertices leave an unfinished quad, and finish
        // must throw on it.
        WandVertexBridge partial = new WandVertexBridge(new WandEffectGeometry(), null, false);
        partial.addVertex(0, 0, 0);
        partial.addVertex(1, 0, 0);
        partial.addVertex(1, 1, 0);
        assertThrows(IllegalStateException.class, partial::finish);
    }
}
