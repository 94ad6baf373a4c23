package com.bratebex.fatekaleidliner.wand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.item.ModItems;

import java.nio.file.Path;

import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** J4: mana starts at 500, regenerates 10 every 100 ticks, survives death and gates the ruby. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ManaTest {
    @TempDir
    static Path gameDir;
    static Main.Session session;

    @BeforeAll
    static void boot() {
        session = WandGame.start(gameDir);
    }

    @Test
    void manaRegeneratesAndIsKeptThroughDeath() {
        ServerPlayer player = session.player();
        long time = session.server().overworld().getGameTime();
        assertTrue(time < 100);
        assertEquals(500.0, PlayerMana.get(player));
        session.tick(100);
        assertEquals(510.0, PlayerMana.get(player));

        // Falls 30 blocks onto the floor and dies, then clicks Respawn.
        player.moveTo(0.5, 30.0, 0.5, 0.0F, 0.0F);
        for (int i = 0; i < 100 && player.isAlive(); i++) session.tick();
        assertTrue(player.isDeadOrDying());
        double atDeath = PlayerMana.get(player);
        session.server().getPlayerList().respawn(player, false);
        session.tick();
        ServerPlayer respawned = session.player();
        assertNotSame(player, respawned);
        assertEquals(atDeath, PlayerMana.get(respawned));
        assertTrue(atDeath > 500.0);
    }

    @Test
    void rubyWithTooLittleManaWarnsAndDoesNotCharge() {
        WandGame.hold(session, new ItemStack(ModItems.RUBY.get()));
        PlayerMana.set(session.player(), 10.0);
        session.tick();
        session.newMessages();
        session.client().options.keyUse.setDown(true);
        session.tick(5);
        assertFalse(session.player().isUsingItem());
        assertFalse(session.client().player.isUsingItem());
        session.client().options.keyUse.setDown(false);
        session.tick();
        Player.ClientMessage warning = session.newMessages().get(0);
        assertTrue(warning.overlay());
        assertEquals(Component.translatable("tooltip.fatekaleidliner.not_enough_mana").getString(), warning.message().getString());
        assertEquals(10.0, PlayerMana.get(session.player()));
        PlayerMana.set(session.player(), 500.0);
    }
}
