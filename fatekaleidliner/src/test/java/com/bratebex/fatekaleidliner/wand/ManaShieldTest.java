/*
 * Tests the shield raised by holding the shield key with the ruby. Raising it sends a visual
 * payload to its own player and takes 5 mana at once, then 3 more every 20 ticks. It blocks a
 * zombie swing that comes from the front half around the player's yaw, whatever the pitch. An axe
 * hit breaks it, and it cannot be raised again for a while. Input goes through the key mapping
 * with one tick per change, and a block is detected from the entity event log, checked against
 * unchanged health.
 */
package com.bratebex.fatekaleidliner.wand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratebex.fatekaleidliner.Game;
import com.bratebex.fatekaleidliner.ServerShieldHandler;
import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.client.ModClientSetup;
import com.bratebex.fatekaleidliner.item.ModItems;
import com.bratebex.fatekaleidliner.network.ShieldVisualPayload;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PayloadNetwork;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J7: key V raises a mana shield that blocks hits from the front. */
class ManaShieldTest {
    @TempDir static Path gameDir;
    static Game g;

    @BeforeAll static void boot() { g = Game.boot(gameDir).floor(-1, 8, -8, 40); g.session.tick(2); }

    /**
     * Ticks once after setting the key so the change is handled before the caller's checks.
     */
    private static void shieldKey(boolean down) {
        ModClientSetup.SHIELD_KEY.setDown(down);
        g.session.tick();
    }

    /** Turns the player's head and body, as the client's rotation reaches the server. */
    private static void look(float yRot, float xRot) {
        // Both yaws are set to the same value, so the test does not depend on whether the shield
        // reads body or head yaw.
        g.player().setYRot(yRot);
        g.player().setYHeadRot(yRot);
        g.player().setXRot(xRot);
    }

    /** Lets the zombie swing once (its attack comes every 20 ticks); true when the hit was blocked. */
    private static boolean swingBlocked(Zombie zombie) {
        ServerPlayer player = g.player();
        // Full health and no invulnerability frames before the swing, so an unblocked hit always
        // lowers health and a blocked one leaves exactly 20.
        player.setHealth(20.0F);
        player.invulnerableTime = 0;
        // Only events logged after this index, that is during this swing, are searched.
        int events = player.level().getEntityEvents().size();
        g.session.tick(20);
        boolean blocked = player.level().getEntityEvents().subList(events, player.level().getEntityEvents().size())
                .contains(new Level.EntityEvent(player, (byte) 29));
        // Ties the event to the damage: a blocked swing must leave 20 health and an unblocked one
        // must lower it.
        assertEquals(blocked, player.getHealth() == 20.0F);
        return blocked;
    }

    @Test
    void vRaisesAShieldThatBlocksFrontalHitsAndCostsMana() {
        g.hold(InteractionHand.MAIN_HAND, ModItems.RUBY.get());
        g.afterRegen(1);
        ServerPlayer player = g.player();
        double mana = PlayerMana.get(player);
        // Clearing the log makes the contains checks below see only payloads sent after the shield
        // goes up.
        PayloadNetwork.clearLog();
        shieldKey(true);
        assertTrue(ServerShieldHandler.isActive(player));
        assertTrue(PayloadNetwork.sentTo(player.getUUID()).contains(new ShieldVisualPayload(player.getId(), true)));
        // 5 is taken at the press. 19 more ticks (20 since the press) take 3, giving 8. Another 20
        // ticks take 3 again, giving 11.
        assertEquals(mana - 5.0, PlayerMana.get(player));
        g.session.tick(19);
        assertEquals(mana - 8.0, PlayerMana.get(player));
        g.session.tick(20);
        assertEquals(mana - 11.0, PlayerMana.get(player));

        Zombie zombie = g.zombie(0.5, 1.7, true, 20.0);
        assertTrue(swingBlocked(zombie));
        look(180.0F, 0.0F); // turns its back to the zombie
        assertFalse(swingBlocked(zombie));
        // Faces forward again so later checks and tests start from yaw 0.
        look(0.0F, 0.0F);
        zombie.discard();

        shieldKey(false);
        assertFalse(ServerShieldHandler.isActive(player));
        assertTrue(PayloadNetwork.sentTo(player.getUUID()).contains(new ShieldVisualPayload(player.getId(), false)));
    }

    @Test
    void shieldFacesWhereTheHeadTurnsNotWhereItLooksUpOrDown() {
        g.hold(InteractionHand.MAIN_HAND, ModItems.RUBY.get());
        shieldKey(true);
        look(0.0F, 90.0F); // looking at its feet
        Zombie zombie = g.zombie(0.5, 1.7, true, 20.0);
        // Pitch 90 leaves the shield where the yaw points, so the frontal swing is still blocked.
        assertTrue(swingBlocked(zombie));
        look(0.0F, 0.0F);
        zombie.moveTo(1.7, 0.0, 0.6, 0.0F, 0.0F); // to the left, a little ahead: still the front half
        assertTrue(swingBlocked(zombie));
        zombie.moveTo(1.7, 0.0, 0.4, 0.0F, 0.0F); // to the left, a little behind
        assertFalse(swingBlocked(zombie));
        zombie.discard();
        shieldKey(false);
    }

    @Test
    void anAxeHitBreaksTheShieldForAHundredTicks() {
        g.hold(InteractionHand.MAIN_HAND, ModItems.RUBY.get());
        shieldKey(true);
        Zombie zombie = g.zombie(0.5, 1.7, true, 20.0);
        // With an axe the first swing is still blocked, but it breaks the shield.
        zombie.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
        assertTrue(swingBlocked(zombie));
        zombie.discard();
        // The key is still held, yet the shield is down.
        assertFalse(ServerShieldHandler.isActive(g.player()));

        shieldKey(false);
        // Pressing again soon after the break does not raise it.
        shieldKey(true);
        assertFalse(ServerShieldHandler.isActive(g.player()));
        shieldKey(false);
        // The break happened during the swing and three key ticks have passed since, so this
        // 100-tick wait shows the shield can be raised more than 100 ticks after the break. It
        // does not pin the exact cooldown length.
        g.session.tick(100);
        shieldKey(true);
        assertTrue(ServerShieldHandler.isActive(g.player()));
        shieldKey(false);
    }
}
