// Plain stand-in for Minecraft's CommandSourceStack (written from the mod's calls alone).
package net.minecraft.commands;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

/** Who runs a command: feedback target, permission level, name, and the server and entity behind it. */
public class CommandSourceStack {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommandSourceStack.class);
    /** The level from which players count as operators who hear other operators' commands. */
    private static final int OPERATOR_LEVEL = 2;

    private final CommandSource source;
    private final int permissionLevel;
    private final String textName;
    @Nullable private final MinecraftServer server;
    @Nullable private final Entity entity;

    public CommandSourceStack(CommandSource source, int permissionLevel, String textName,
                              @Nullable MinecraftServer server, @Nullable Entity entity) {
        this.source = source;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public String getTextName() { return textName; }

    @Nullable public MinecraftServer getServer() { return server; }

    @Nullable public Entity getEntity() { return entity; }

    @Nullable public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }

    /**
     * Tells the source; with {@code broadcastToAdmins} also every other operator on the server, as
     * "[name: message]" in gray, and the server log.
     */
    public void sendSuccess(Supplier<Component> messageSupplier, boolean broadcastToAdmins) {
        Component message = messageSupplier.get();
        source.sendSystemMessage(message);
        if (!broadcastToAdmins || server == null) return;
        Component notice = Component.literal("[" + textName + ": ").append(message.copy()).append("]").withStyle(ChatFormatting.GRAY);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player != entity && player != source && player.hasPermissions(OPERATOR_LEVEL)) player.sendSystemMessage(notice);
        }
        LOGGER.info("[{}: {}]", textName, message.getString());
    }

    public void sendFailure(Component message) {
        source.sendSystemMessage(message.copy().withStyle(ChatFormatting.RED));
    }
}
