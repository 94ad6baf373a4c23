// Plain stand-in for Minecraft's client Main (written from the mod's calls alone).
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.Loader;
import net.neoforged.neoforge.network.PayloadNetwork;

/**
 * The host's start: boots the client side through the loader, starts a single-player server in the
 * same process, joins it as one player, then runs the game at 20 ticks a second. Each line read
 * from stdin is typed into chat before the next tick: "/..." runs a command as the player,
 * anything else is said in chat. The messages the player gets are printed to stdout. End of input
 * or "stop" stops the game.
 *
 * <p>Options: {@code --gameDir <dir>} (default "run"; config/ and saves/ go there),
 * {@code --username <name>} (default "Player").
 */
public final class Main {
    private static final long TICK_MILLIS = 50L;
    private static final String END_OF_INPUT = "\u0000end";

    private Main() {}

    public static void main(String[] args) throws InterruptedException {
        Path gameDir = Path.of(option(args, "--gameDir", "run"));
        String username = option(args, "--username", "Player");
        Session session = Session.start(gameDir, username);

        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                System.err.println("stdin: " + e.getMessage());
            }
            lines.add(END_OF_INPUT);
        }, "stdin reader");
        reader.setDaemon(true);
        reader.start();

        boolean running = true;
        while (running) {
            long start = System.currentTimeMillis();
            for (String line; (line = lines.poll()) != null; ) {
                if (line.equals(END_OF_INPUT) || line.strip().equals("stop")) {
                    running = false;
                    break;
                }
                if (!line.isBlank()) session.chat(line);
            }
            session.tick();
            for (Player.ClientMessage message : session.newMessages()) {
                System.out.println((message.overlay() ? "[action bar] " : "") + message.message().getString());
            }
            long left = TICK_MILLIS - (System.currentTimeMillis() - start);
            if (running && left > 0) Thread.sleep(left);
        }
        session.stop();
    }

    private static String option(String[] args, String name, String fallback) {
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals(name)) return args[i + 1];
        return fallback;
    }

    /** A running single-player game: the booted mods, the server, its player and the client. */
    public static final class Session {
        private final Loader.Booted booted;
        private final MinecraftServer server;
        private final Minecraft client;
        private final UUID playerId;
        private ServerPlayer seenPlayer;
        private int seenMessages;

        private Session(Loader.Booted booted, MinecraftServer server, Minecraft client, UUID playerId) {
            this.booted = booted;
            this.server = server;
            this.client = client;
            this.playerId = playerId;
        }

        /**
         * Boots the mods for the client (the client's registrations run inside the boot), starts
         * the server with its world under gameDir/saves/world, and joins it as the named player,
         * who is an operator (single-player with cheats on).
         */
        public static Session start(Path gameDir, String username) {
            Minecraft client = Minecraft.getInstance();
            Loader.Booted booted = Loader.boot(Dist.CLIENT, gameDir, b -> client.registerClient(
                    b.mods().stream().map(ModContainer::getEventBus).toArray(IEventBus[]::new)));
            MinecraftServer server = new MinecraftServer(RegistryDataLoader.load(), gameDir.resolve("saves").resolve("world"));
            GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8)), username);
            // Single-player with cheats on: the host is an operator.
            server.getPlayerList().op(profile);
            ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
            server.getPlayerList().placeNewPlayer(player);
            client.joinWorld(server, player);
            PayloadNetwork.connect(server, player.getUUID(), () -> client.player);
            return new Session(booted, server, client, player.getUUID());
        }

        public Loader.Booted booted() { return booted; }

        public MinecraftServer server() { return server; }

        public Minecraft client() { return client; }

        /** The server's current object for the player (a new one after respawn), or null once gone. */
        public ServerPlayer player() { return server.getPlayerList().getPlayer(playerId); }

        /**
         * One game tick: the client ticks (input, its level), the server handles what the client
         * sent and ticks, then the client handles what the server sent.
         */
        public void tick() {
            client.tick();
            PayloadNetwork.flushToServer();
            server.tick();
            PayloadNetwork.flushToClient();
        }

        public void tick(int count) {
            for (int i = 0; i < count; i++) tick();
        }

        /** Types a line into chat: "/..." runs a command as the player, anything else is said to everyone. */
        public void chat(String line) {
            ServerPlayer player = player();
            if (player == null) throw new IllegalStateException("The player is not on the server");
            if (line.startsWith("/")) {
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
            } else {
                Component message = Component.literal("<" + player.getName().getString() + "> " + line);
                for (ServerPlayer other : server.getPlayerList().getPlayers()) other.sendSystemMessage(message);
            }
        }

        /** The messages the player got since the last call. */
        public List<Player.ClientMessage> newMessages() {
            ServerPlayer player = player();
            if (player == null) return List.of();
            if (player != seenPlayer) {
                seenPlayer = player;
                seenMessages = 0;
            }
            List<Player.ClientMessage> all = player.getClientMessages();
            List<Player.ClientMessage> fresh = List.copyOf(all.subList(seenMessages, all.size()));
            seenMessages = all.size();
            return fresh;
        }

        /** Leaves the world and stops the server (which saves and posts ServerStoppedEvent). */
        public void stop() {
            client.disconnect();
            PayloadNetwork.disconnect();
            server.stopServer();
        }
    }
}
