/*
 * One test boots its own world and joins a second player armed with a satchel. It then transforms
 * that player directly on the server. The viewer's client must receive a Form packet for that
 * player and mark them active. Its next frame must draw the outfit texture while adding fewer skin
 * vertices than the first frame drew.
 */
package com.bratebex.fatekaleidliner.classcard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratebex.fatekaleidliner.Game;
import com.bratebex.fatekaleidliner.assassinoutfit.OutfitFormClient;
import com.bratebex.fatekaleidliner.dreamsync.DreamChargeNetwork;

import java.nio.file.Path;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PayloadNetwork;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J16: a client learns of another player's form from the Form packet and draws the outfit on that player. */
class FormSyncTest {
    @TempDir
    static Path dir;

    @Test
    void theViewersClientDrawsTheOutfitOnAnotherPlayerInForm() {
        Game g = Game.boot(dir).floor(-1, 20, -20, 20);
        ServerPlayer other = g.join("Other", 0.5, 0, 4.5);
        // Places the other player at the join point with a set yaw and pitch.
        other.moveTo(0.5, 0, 4.5, 180, 0);
        Game.arm(other, Game.satchel(g.card("smite", 1)));
        // Five ticks let the viewer's client learn of the other player, so the lookup below finds
        // them; orElseThrow fails the test if it does not.
        g.session.tick(5);
        AbstractClientPlayer seen = g.client().level.players().stream()
                .filter(p -> p.getUUID().equals(other.getUUID())).findFirst().orElseThrow();
        RenderType outfit = RenderType.entityCutoutNoCull(
                ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "textures/entity/assassin_outfit.png"));
        PlayerRenderer renderer = (PlayerRenderer) g.client().getEntityRenderDispatcher().getRenderer(seen);
        // The render type the player model uses for that player's own skin texture. Its counter is
        // cumulative, so later checks compare counts taken before and after.
        RenderType skin = renderer.getModel().renderType(renderer.getTextureLocation(seen));
        g.client().renderFrame(0.0F);
        // The skin vertices drawn by the first frame, before the form; this is the baseline for
        // the final check.
        int skinBefore = skin.drawnVertices();
        assertFalse(OutfitFormClient.active(seen));
        assertEquals(0, outfit.drawnVertices());

        // The other player's transform request, as the server handles it.
        assertTrue(ClassCardTransform.tryTransform(other, 0));
        // Two ticks to send the Form packet and let the viewer's client apply it.
        g.session.tick(2);
        assertTrue(PayloadNetwork.sentTo(g.player().getUUID()).stream().anyMatch(packet ->
                packet instanceof DreamChargeNetwork.Form form && form.owner().equals(other.getUUID()) && form.active()));
        assertTrue(OutfitFormClient.active(seen));
        g.client().renderFrame(0.0F);
        assertTrue(outfit.drawnVertices() > 0);
        // The skin's overlay parts (jacket, sleeves, trousers) are hidden under the outfit.
        assertTrue(skin.drawnVertices() - skinBefore < skinBefore);
    }
}
