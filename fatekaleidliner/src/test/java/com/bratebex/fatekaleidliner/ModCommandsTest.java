/*
 * Drives the breakblocks command with real players on one shared session and checks the config
 * file, the runtime override and the replies each player gets. The tests run in @Order sequence
 * and share both the session and the config state, so each test starts where the one before it
 * left off. The order is: the default file is read first, then an override is set to false, then
 * it is set back to true before the refusal checks, and last come the ways the override ends.
 */
package com.bratebex.fatekaleidliner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** J3 (and J2's default file): /fatekaleidliner breakblocks typed by players. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ModCommandsTest {
    @TempDir
    static Path gameDir;
    static Main.Session session;

    @BeforeAll
    static void start() {
        session = Main.Session.start(gameDir, "Dev");
    }

    /**
     * The UUID is derived from the name's bytes, so the same name always gives the same player;
     * the profile is made operator before the player is placed in the world.
     */
    private static ServerPlayer join(String name, boolean operator) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name);
        if (operator) session.server().getPlayerList().op(profile);
        ServerPlayer player = new ServerPlayer(session.server(), session.server().overworld(), profile);
        session.server().getPlayerList().placeNewPlayer(player);
        return player;
    }

    /**
     * Issues the command with this player's own command source and permissions, whereas
     * session.chat issues commands as the session's player, Dev.
     */
    private static void run(ServerPlayer player, String command) {
        session.server().getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    /**
     * Joins every message text with newlines, so one contains check searches all the replies.
     */
    private static String texts(List<Player.ClientMessage> messages) {
        return String.join("\n", messages.stream().map(m -> m.message().getString()).toList());
    }

    @Test
    @Order(1)
    void absentConfigFileIsCreatedWithItsDefault() throws IOException {
        // Runs first, so it reads the file as the boot wrote it, before any command has run.
        String file = Files.readString(gameDir.resolve("config").resolve("fatekaleidliner-common.toml"));
        assertTrue(file.contains("[skills]") && file.contains("break_blocks = true"), file);
    }

    @Test
    @Order(2)
    void operatorSetsAnOverrideAndOtherOperatorsAreTold() {
        ServerPlayer otherOp = join("OtherOp", true);
        session.chat("/fatekaleidliner breakblocks");
        assertTrue(texts(session.newMessages()).contains("effective=true file=true override=no"));

        session.chat("/fatekaleidliner breakblocks false");

        // The override changes the effective value, but the file value stays true.
        assertFalse(ModConfig.breakBlocks());
        assertTrue(ModConfig.fileValue());
        assertTrue(texts(session.newMessages()).contains("true in fatekaleidliner-common.toml"));
        // The other operator is told of the change in a message that carries the issuer's name,
        // Dev.
        assertTrue(texts(otherOp.getClientMessages()).contains("[Dev: "));
        session.chat("/fatekaleidliner breakblocks");
        assertTrue(texts(session.newMessages()).contains("effective=false file=true override=yes"));
    }

    @Test
    @Order(3)
    void nonOperatorsAndBadValuesChangeNothing() {
        // Sets the override back to true first, so a change to false by the refused command below
        // would show.
        session.chat("/fatekaleidliner breakblocks true");
        ServerPlayer guest = join("Guest", false);
        run(guest, "/fatekaleidliner breakblocks false");
        // The guest receives exactly one message, and the value stays true.
        assertEquals(1, guest.getClientMessages().size());
        assertTrue(ModConfig.breakBlocks());

        // Drains the pending messages, so the count below covers only the reply to the invalid
        // value.
        session.newMessages();
        session.chat("/fatekaleidliner breakblocks maybe");
        assertEquals(1, session.newMessages().size());
        // The bad value leaves in place the true override set at the start of this test.
        assertTrue(ModConfig.breakBlocks() && ModConfig.hasOverride());
    }

    @Test
    @Order(4)
    void overrideEndsOnReloadAndWhenTheServerStops() {
        session.chat("/fatekaleidliner breakblocks false");
        session.chat("/reload");
        assertFalse(ModConfig.hasOverride());

        session.chat("/fatekaleidliner breakblocks false");
        // Stopping ends the shared session, which is why this test runs last.
        session.stop();
        assertFalse(ModConfig.hasOverride());
    }
}
