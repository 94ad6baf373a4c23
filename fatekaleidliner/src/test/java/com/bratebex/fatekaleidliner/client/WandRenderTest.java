/*
 * Boots one game in a temporary directory, shared by all tests, then fires the ruby and sapphire
 * wands and throws the dagger. It inspects what each rendered frame uploaded: vertices per texture
 * in the draws a frame returns, plus cumulative emissive and render-type vertex counters compared
 * across a frame. All tests change the same player and world, and most end with extra ticks after
 * their checks. A listener registered at boot records, for each level render stage, whether pass
 * draws on the ruby beam texture already exist.
 */
package com.bratebex.fatekaleidliner.client;

import static org.junit.jupiter.api.Assertions.*;

import com.bratebex.fatekaleidliner.Game;
import com.bratebex.fatekaleidliner.ModParticles;
import com.bratebex.fatekaleidliner.item.ModItems;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J20: the wand projectiles and the thrown dagger draw in a frame; with a shader pack the wand ones go through WandEffectPass. */
class WandRenderTest {
    /**
     * JUnit fills this static directory once for the class, and boot passes it to Game.
     */
    @TempDir static Path dir;
    static Game g;
    /**
     * The stage listener appends to this list, and only the shader-pack test reads it, after
     * clearing it just before the frame it inspects.
     */
    static final List<String> STAGES = new ArrayList<>();

    @BeforeAll static void boot() {
        g = Game.boot(dir).floor(0, 6, -6, 40).at(0.5, 1, 0.5);
        g.session.tick();
        g.frame();
        // LOWEST priority runs this listener after the other listeners of the same stage, so each
        // entry, such as AFTER_LEVEL:true, reflects the draws made by then.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, RenderLevelStageEvent.class,
                e -> STAGES.add(e.getStage() + ":" + !g.passDraws(BufferUploader.frameDraws(), Game.tex("ruby_beam")).isEmpty()));
    }

    /** Alpha of each vertex the frame drew on the entity texture. */
    static List<Integer> alphas(List<BufferUploader.Draw> draws, String texture) {
        // Draws are matched by GL texture id and by the entity vertex format; draws on the same
        // texture in other formats are ignored.
        int id = g.textureId(Game.tex(texture));
        // Alpha is the fourth byte of the color element.
        int color = DefaultVertexFormat.NEW_ENTITY.getOffset(VertexFormatElement.COLOR) + 3;
        List<Integer> result = new ArrayList<>();
        for (BufferUploader.Draw d : draws) {
            if (d.texture() != id || d.state().format() != DefaultVertexFormat.NEW_ENTITY) continue;
            // Each vertex's alpha sits at its index times the vertex size plus the alpha offset.
            // Masking with 0xFF turns the signed byte into 0 to 255.
            for (int v = 0; v < d.state().vertexCount(); v++) result.add(d.vertices().get(v * DefaultVertexFormat.NEW_ENTITY.getVertexSize() + color) & 0xFF);
        }
        return result;
    }

    @Test void firedRubyBeamDrawsItsRibbonAtFullBrightnessThenFades() {
        g.hold(InteractionHand.MAIN_HAND, ModItems.RUBY.get());
        g.use(41);
        g.session.tick();
        List<Integer> fresh = alphas(g.frame(), "ruby_beam");
        // Three layers, each turned to three angles about the axis.
        assertEquals(36, fresh.size());
        assertTrue(fresh.stream().allMatch(a -> a == 255), fresh.toString());
        // 21 ticks later the same 36 vertices are still drawn but partly transparent. Ten ticks
        // after that the ribbon draws nothing.
        g.session.tick(21);
        List<Integer> fading = alphas(g.frame(), "ruby_beam");
        assertEquals(36, fading.size());
        assertTrue(fading.get(0) > 60 && fading.get(0) < 200, fading.toString());
        g.session.tick(10);
        assertEquals(List.of(), alphas(g.frame(), "ruby_beam"));
    }

    @Test void crescentBladeAndSapphireBeamDrawTheirQuads() {
        g.hold(InteractionHand.MAIN_HAND, ModItems.RUBY.get());
        g.session.tick(10);
        // The emissive counters only grow, so each check takes the difference across one frame; 4
        // vertices is a single blade quad.
        int blade = Game.emissive("crescent_blade");
        g.tap(g.client().options.keyAttack);
        g.frame();
        assertEquals(4, Game.emissive("crescent_blade") - blade);

        g.hold(InteractionHand.MAIN_HAND, ModItems.SAPPHIRE.get());
        g.session.tick(10);
        int sapphire = Game.emissive("sapphire_beam");
        g.tap(g.client().options.keyAttack);
        g.frame();
        assertTrue(Game.emissive("sapphire_beam") > sapphire);
        g.session.tick(25);
    }

    @Test void thrownDaggerDrawsTheDaggerModel() {
        // The held and the thrown dagger both draw through the block-atlas cutout type. The frame
        // before the throw therefore gives the baseline the throw must exceed.
        RenderType items = RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS);
        g.hold(InteractionHand.MAIN_HAND, ModItems.ASSASSIN_DAGGER.get());
        g.session.tick(10);
        int before = items.drawnVertices();
        g.frame();
        int handOnly = items.drawnVertices() - before;
        g.tap(g.client().options.keyUse);
        before = items.drawnVertices();
        g.frame();
        assertTrue(items.drawnVertices() - before > handOnly, "the thrown dagger adds its model to the held one");
        g.session.tick(40);
    }

    @Test void withAShaderPackWandQuadsAndParticlesGoThroughTheDeferredPassFarFirst() {
        // The Iris flag is set only inside this try and cleared in finally, so the shared game
        // goes on without a pack afterwards.
        IrisApi.getInstance().setShaderPackInUse(true);
        try {
            g.hold(InteractionHand.MAIN_HAND, ModItems.RUBY.get());
            g.session.tick(10);
            // Twenty ticks of holding use charge the ruby, and the frame taken mid-charge shows
            // where the charge particles went.
            g.client().options.keyUse.setDown(true);
            g.session.tick(20);
            List<BufferUploader.Draw> charging = g.frame();
            // The charge particles are selected: the particle engine skips them and the pass draws them.
            assertTrue(g.created(ModParticles.CHARGE_MOTE.get()) > 0);
            // No translucent vertices from the particle engine, yet pass draws on the particle
            // atlas, shows the particles were moved to the pass rather than lost.
            assertEquals(0, g.client().particleEngine.verticesDrawn(ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT));
            assertFalse(g.passDraws(charging, TextureAtlas.LOCATION_PARTICLES).isEmpty());
            // After 21 more ticks, releasing use fires the ruby beam and attack fires a blade. The
            // sapphire then fires after 8 ticks in hand, so all three wand textures are live in
            // the next frame.
            g.session.tick(21);
            g.client().options.keyUse.setDown(false);
            g.session.tick();
            g.tap(g.client().options.keyAttack);
            g.hold(InteractionHand.MAIN_HAND, ModItems.SAPPHIRE.get());
            g.session.tick(8);
            g.tap(g.client().options.keyAttack);
            // This is the emissive total before the frame; an equal total after it means none of
            // the three was drawn directly.
            int direct = Game.emissive("ruby_beam") + Game.emissive("crescent_blade") + Game.emissive("sapphire_beam");
            STAGES.clear();
            List<BufferUploader.Draw> draws = g.frame();
            assertEquals(direct, Game.emissive("ruby_beam") + Game.emissive("crescent_blade") + Game.emissive("sapphire_beam"));
            // The pass still receives the ruby's 36 vertices and the blade's single quad.
            assertEquals(36, g.passDraws(draws, Game.tex("ruby_beam")).stream().mapToInt(d -> d.state().vertexCount()).sum());
            assertEquals(4, g.passDraws(draws, Game.tex("crescent_blade")).stream().mapToInt(d -> d.state().vertexCount()).sum());
            assertFalse(g.passDraws(draws, Game.tex("sapphire_beam")).isEmpty());
            // No ruby pass draws at AFTER_TRANSLUCENT_BLOCKS, but some by AFTER_LEVEL, places the
            // pass between those two stages.
            assertTrue(STAGES.contains("AFTER_TRANSLUCENT_BLOCKS:false"), STAGES.toString());
            assertTrue(STAGES.contains("AFTER_LEVEL:true"), STAGES.toString());
            // Quads are drawn by view depth, farthest (most negative z) first, across all textures.
            double previous = Double.NEGATIVE_INFINITY;
            for (BufferUploader.Draw d : draws) {
                // Only draws with a bound program in POSITION_TEX_COLOR are compared. A quad's
                // depth is the mean z of its four vertices and may drop at most 1e-4 below the
                // previous quad's, even across draw calls.
                if (d.program() == 0 || d.state().format() != DefaultVertexFormat.POSITION_TEX_COLOR) continue;
                for (int q = 0; q < d.state().vertexCount(); q += 4) {
                    double depth = 0;
                    for (int v = q; v < q + 4; v++) depth += d.position(v).z / 4;
                    assertTrue(depth >= previous - 1e-4, "quad at " + depth + " after " + previous);
                    previous = depth;
                }
            }
        } finally {
            IrisApi.getInstance().setShaderPackInUse(false);
            g.client().options.keyUse.setDown(false);
            g.session.tick(35);
        }
    }
}
