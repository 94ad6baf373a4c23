// Plain stand-in for Minecraft's PlayerList (written from the mod's calls alone).
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** The players connected to a server, in joining order. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> operators = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() { return Collections.unmodifiableList(players); }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    /** Makes the profile an operator. */
    public void op(GameProfile profile) { operators.add(profile.getId()); }

    public boolean isOp(GameProfile profile) { return operators.contains(profile.getId()); }

    /** A player joins: listed here and put into its level. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addNewPlayer(player);
    }

    /**
     * Replaces a player with a new player object in the same level at the spawn point (after death,
     * keepAllPlayerData false; or returning from the End, true), keeping its game mode, and posts
     * PlayerEvent.Clone so mods copy what they keep. Returns the new player.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepAllPlayerData) {
        ServerLevel level = old.serverLevel();
        int index = players.indexOf(old);
        level.removePlayer(old);
        ServerPlayer fresh = new ServerPlayer(server, level, old.getGameProfile());
        fresh.setGameMode(old.gameMode.getGameModeForPlayer());
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !keepAllPlayerData));
        if (index >= 0) players.set(index, fresh); else players.add(fresh);
        level.addNewPlayer(fresh);
        return fresh;
    }

    /** A player leaves: PlayerLoggedOutEvent, then out of its level and this list. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.serverLevel().removePlayer(player);
        players.remove(player);
    }
}
