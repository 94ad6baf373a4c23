package com.bratebex.fatekaleidliner.attribute;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Two mana sources: passive regen — every 5 seconds every online player's
 * {@code mana} attribute gains 10. Death carry-over — when a player respawns
 * after death, the old entity's mana is copied onto the new one.
 */
@EventBusSubscriber(modid = "fatekaleidliner")
public final class ManaRegenHandler {

	private ManaRegenHandler() {
	}

	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		MinecraftServer server = event.getServer();
		// Keyed on overworld game time, so all players gain mana on the same tick: game times 0,
		// 100, 200 and so on, once every 5 seconds.
		if (server.overworld().getGameTime() % ModAttributes.MANA_REGEN_INTERVAL_TICKS != 0) {
			return;
		}
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			PlayerMana.add(player, ModAttributes.MANA_REGEN_AMOUNT);
		}
	}

	@SubscribeEvent
	public static void onPlayerClone(PlayerEvent.Clone event) {
		// Only death clones copy mana. Without this, the respawned player would start at the
		// attribute default of 500.
		if (event.isWasDeath()) {
			PlayerMana.set(event.getEntity(), PlayerMana.get(event.getOriginal()));
		}
	}
}
