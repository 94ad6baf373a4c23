// Plain stand-in for Minecraft's ServerPlayer (written from the mod's calls alone).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/**
 * A player as the server sees it: in a server level, with a game mode, a connection (the packets sent
 * to its client) and the permission level the server gives its profile.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    private Component menuTitle = Component.empty();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, new BlockPos(0, 0, 0), 0.0F, gameProfile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    /** Opens the menu as any player does and keeps its title for the client's screen. */
    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        OptionalInt id = super.openMenu(provider);
        if (id.isPresent()) menuTitle = provider.getDisplayName();
        return id;
    }

    /** The title of the menu opened last. */
    public Component getMenuTitle() { return menuTitle; }

    @Override
    public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

    @Override
    public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    /**
     * Switches the game mode and sets the abilities that go with it: creative and spectator fly and
     * take no damage, creative builds instantly, adventure and spectator can't build.
     */
    public boolean setGameMode(GameType gameType) {
        if (!gameMode.changeGameModeForPlayer(gameType)) return false;
        Abilities abilities = getAbilities();
        boolean creative = gameType == GameType.CREATIVE;
        boolean spectator = gameType == GameType.SPECTATOR;
        abilities.mayfly = creative || spectator;
        abilities.flying = spectator || creative && abilities.flying;
        abilities.instabuild = creative;
        abilities.invulnerable = creative || spectator;
        abilities.mayBuild = gameType != GameType.ADVENTURE && !spectator;
        onUpdateAbilities();
        return true;
    }

    /** The operator level the server gives this player's profile (0 for a plain player). */
    public int getPermissionLevel() {
        return server.getProfilePermissions(getGameProfile());
    }

    public boolean hasPermissions(int level) {
        return getPermissionLevel() >= level;
    }

    /** The command source for commands this player types. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, getPermissionLevel(), getName().getString(), server, this);
    }
}
