/*
 * Tests player mana: 500 at start, 510 after 100 ticks, the same value kept on the respawned
 * player object, a ruby that will not start charging on 10 mana and shows an overlay warning
 * instead, and no spending in creative. The tests share one game and run in method-name order,
 * because the first needs the world's game time still under 100. The later tests restore survival
 * mode and 500 mana when they finish.
 */
package com.bratebex.fatekaleidliner.wand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratebex.fatekaleidliner.Game;
import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.item.ModItems;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** J4: mana starts at 500, regenerates 10 every 100 ticks, survives death and gates the ruby. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ManaTest {
    @TempDir static Path gameDir;
    static Game g;

    @BeforeAll static void boot() { g = Game.boot(gameDir).floor(-1, 8, -8, 40); g.session.tick(2); }

    @Test
    void manaRegeneratesAndIsKeptThroughDeath() {
        ServerPlayer player = g.player();
        long time = g.level().getGameTime();
        // The 500 to 510 check needs the world still inside its first 100 ticks, which the
        // method-name order secures by running this test first.
        assertTrue(time < 100);
        assertEquals(500.0, PlayerMana.get(player));
        g.session.tick(100);
        assertEquals(510.0, PlayerMana.get(player));

        // Falls 30 blocks onto the floor and dies, then clicks Respawn.
        player.moveTo(0.5, 30.0, 0.5, 0.0F, 0.0F);
        // At most 100 ticks, so a fall that does not kill ends the loop and fails the next
        // assertion instead of hanging.
        for (int i = 0; i < 100 && player.isAlive(); i++) g.session.tick();
        assertTrue(player.isDeadOrDying());
        // Mana read on the dead player; it already includes regeneration past 500, so the check
        // below cannot pass on a reset to the starting value.
        double atDeath = PlayerMana.get(player);
        // Respawn yields a new ServerPlayer object (checked by assertNotSame), so the mana has to
        // be carried over to it.
        g.session.server().getPlayerList().respawn(player, false);
        g.session.tick();
        ServerPlayer respawned = g.player();
        assertNotSame(player, respawned);
        assertEquals(atDeath, PlayerMana.get(respawned));
        assertTrue(atDeath > 500.0);
    }

    @Test
    void rubyWithTooLittleManaWarnsAndDoesNotCharge() {
        g.hold(InteractionHand.MAIN_HAND, ModItems.RUBY.get());
        PlayerMana.set(g.player(), 10.0);
        g.session.tick();
        // Drains earlier messages so the next call returns only those sent after the use key goes
        // down.
        g.session.newMessages();
        g.client().options.keyUse.setDown(true);
        g.session.tick(5);
        // Neither the server nor the client player starts using the item, so with 10 mana the ruby
        // never begins charging.
        assertFalse(g.player().isUsingItem());
        assertFalse(g.client().player.isUsingItem());
        g.client().options.keyUse.setDown(false);
        g.session.tick();
        Player.ClientMessage warning = g.session.newMessages().get(0);
        assertTrue(warning.overlay());
        assertEquals(Game.text("tooltip.fatekaleidliner.not_enough_mana"), warning.message().getString());
        assertEquals(10.0, PlayerMana.get(g.player()));
        // Restored because the next test shares this player.
        PlayerMana.set(g.player(), 500.0);
    }

    @Test
    void spendingIsSkippedInCreative() {
        g.hold(InteractionHand.MAIN_HAND, ModItems.RUBY.get());
        g.player().setGameMode(GameType.CREATIVE);
        PlayerMana.set(g.player(), 10.0);
        g.client().options.keyUse.setDown(true);
        // 45 ticks of holding use, longer than the 40 that fire a full beam elsewhere, which costs
        // 30 in survival; here 10 mana is enough and none is taken.
        g.session.tick(45);
        assertTrue(g.player().isUsingItem());
        g.client().options.keyUse.setDown(false);
        g.session.tick(2);
        assertEquals(10.0, PlayerMana.get(g.player()));
        // Restores survival and full mana for any later use of the shared player.
        g.player().setGameMode(GameType.SURVIVAL);
        PlayerMana.set(g.player(), 500.0);
    }
}
