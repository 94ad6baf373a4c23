/*
 * Adds a permission-gated /fatekaleidliner breakblocks command: with no argument it reports the
 * effective block-breaking setting, and with a boolean it sets a session override. The override
 * lives in ModConfig and is not written to the config file. Listeners on server stop and on data
 * reload clear it.
 */
package com.bratebex.fatekaleidliner;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

@EventBusSubscriber(modid = FateKaleidLiner.MOD_ID)
public final class ModCommands {

    private static final String ROOT = "fatekaleidliner";
    /**
     * Checked on the root node, so it gates both forms of breakblocks.
     */
    private static final int PERMISSION_LEVEL = 2;

    private ModCommands() {}

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        dispatcher.register(Commands.literal(ROOT)
                .requires(source -> source.hasPermission(PERMISSION_LEVEL))
                .then(Commands.literal("breakblocks")
                        .executes(ModCommands::report)
                        .then(Commands.argument("value", BoolArgumentType.bool())
                                .executes(ModCommands::apply))));
    }

    /** The override is for this session only: it ends when the server stops or /reload runs. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        ModConfig.clearOverride();
    }

    @SubscribeEvent
    public static void onReload(AddReloadListenerEvent event) {
        // This event fires whenever server data is loaded, /reload included, so any reload drops
        // the override.
        ModConfig.clearOverride();
    }

    private static int apply(CommandContext<CommandSourceStack> context) {
        boolean value = BoolArgumentType.getBool(context, "value");
        // Only the in-memory override changes; fileValue() still reports the config file's value.
        ModConfig.setOverride(value);
        FateKaleidLiner.LOGGER.info(
                "[FKL-CONFIG] command /{} breakblocks {} by {}: override={} file={} "
                        + "(the file is not written; the override lasts until restart or /reload)",
                ROOT, value, context.getSource().getTextName(),
                value, ModConfig.fileValue());
        // true also sends the message to other operators and the server log.
        context.getSource().sendSuccess(() -> Component.translatable(value
                        ? "commands.fatekaleidliner.breakblocks.on"
                        : "commands.fatekaleidliner.breakblocks.off")
                .append(Component.literal(" [" + ModConfig.fileValue()
                        + " in fatekaleidliner-common.toml; this override lasts until "
                        + "the server restarts or /reload runs]")), true);
        // Returns 1 for true and 0 for false, the result that /execute store or a command block
        // sees.
        return value ? 1 : 0;
    }

    private static int report(CommandContext<CommandSourceStack> context) {
        boolean effective = ModConfig.breakBlocks();
        // Shows the effective value beside the file value and the override flag so any mismatch is
        // visible; false keeps the report to the sender only.
        context.getSource().sendSuccess(() -> Component.translatable(effective
                        ? "commands.fatekaleidliner.breakblocks.on"
                        : "commands.fatekaleidliner.breakblocks.off")
                .append(Component.literal(" [effective=" + effective
                        + " file=" + ModConfig.fileValue()
                        + " override=" + (ModConfig.hasOverride() ? "yes" : "no") + "]")),
                false);
        return effective ? 1 : 0;
    }
}
