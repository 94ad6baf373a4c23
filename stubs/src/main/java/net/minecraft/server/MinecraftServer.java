// Plain stand-in for Minecraft's MinecraftServer (written from the mod's calls alone).
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The game server: its levels (the overworld), the player list and the tick count. tick() runs one
 * game tick: ServerTickEvent.Pre, each level's tick (game time, entities, players), ServerTickEvent.Post.
 */
public class MinecraftServer {
    /** The permission level operators get. */
    public static final int OPERATOR_LEVEL = 4;

    private final RegistryAccess registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private int tickCount;
    private boolean running = true;

    /**
     * A server over the given registries, keeping its saved data under worldFolder/data. Its command
     * tree is built here: RegisterCommandsEvent is posted with the dispatcher.
     */
    public MinecraftServer(RegistryAccess registryAccess, Path worldFolder) {
        this.registryAccess = registryAccess;
        this.levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldFolder.resolve("data")));
        this.playerList = new PlayerList(this);
        reloadResources();
        // The game's own /reload (operators only) loads the data again.
        commands.getDispatcher().register(Commands.literal("reload").requires(source -> source.hasPermission(2))
                .executes(context -> {
                    context.getSource().sendSuccess(() -> Component.literal("Reloading!"), true);
                    reloadResources();
                    return 0;
                }));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    /** Loads the server's data again, letting mods add their reload listeners. */
    public void reloadResources() {
        NeoForge.EVENT_BUS.post(new AddReloadListenerEvent());
    }

    public RegistryAccess registryAccess() { return registryAccess; }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }

    public int getTickCount() { return tickCount; }

    /** Permission level of a profile: operators have the operator level, everyone else 0. */
    public int getProfilePermissions(GameProfile profile) {
        return playerList.isOp(profile) ? OPERATOR_LEVEL : 0;
    }

    public boolean isRunning() { return running; }

    public void tick() {
        if (!running) throw new IllegalStateException("The server has stopped");
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : levels.values()) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Writes the saved data of every level that changed. */
    public void saveEverything() {
        for (ServerLevel level : levels.values()) level.getDataStorage().save();
    }

    /** Logs every player out, saves, and posts ServerStoppedEvent. */
    public void stopServer() {
        if (!running) return;
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) playerList.remove(player);
        saveEverything();
        running = false;
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }
}
