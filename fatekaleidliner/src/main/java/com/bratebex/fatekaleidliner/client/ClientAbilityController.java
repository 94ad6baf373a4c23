/*
 * Turns local input into ability requests for a player holding a RubyItem in the main hand. An
 * attack press sends a blade fire packet once the attack cooldown is full and restarts that
 * cooldown. While the shield is active and no item is in use, movement input is cut to a fifth and
 * sprinting stops. Each client tick the shield key's held state is compared with the last one, and
 * a packet goes out only when it changes.
 */
package com.bratebex.fatekaleidliner.client;

import com.bratebex.fatekaleidliner.item.RubyItem;
import com.bratebex.fatekaleidliner.network.ModPayloads;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;

/** Client-side input handling: blade attacks, shield movement slowdown and edge-triggered shield packets. */
@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT)
public final class ClientAbilityController {
	private ClientAbilityController() {
	}

	/**
	 * Shield state last sent; reset to false when there is no player or level, so a new session
	 * starts from released.
	 */
	private static boolean shieldKeyWasDown;
	private static final float SHIELD_INPUT_SCALE = 0.20F;

	@SubscribeEvent
	public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
		if (!event.isAttack()) return;
		Minecraft minecraft = Minecraft.getInstance();
		LocalPlayer player = minecraft.player;
		// Attacks with a screen open are ignored.
		if (player == null || minecraft.level == null || minecraft.screen != null) return;
		if (!(player.getMainHandItem().getItem() instanceof RubyItem)) return;

		// Only fire once the attack cooldown has fully recharged.
		if (player.getAttackStrengthScale(0.5F) < 1.0F) return;
		// The ticker is reset after sending, so the next blade waits for a full recharge.
		ModPayloads.sendFireBlade();
		player.resetAttackStrengthTicker();
	}

	@SubscribeEvent
	public static void onMovementInput(MovementInputUpdateEvent event) {
		if (!(event.getEntity() instanceof LocalPlayer player)) return;
		if (!(player.getMainHandItem().getItem() instanceof RubyItem)
				|| !ClientShieldState.isActive(player)) return;
		// While an item is in use, such as a charging ruby, input is left unscaled.
		if (player.isUsingItem()) return;
		Input input = event.getInput();
		// Example: a forward impulse of 1.0 becomes 0.2, and strafing is scaled the same way.
		input.leftImpulse *= SHIELD_INPUT_SCALE;
		input.forwardImpulse *= SHIELD_INPUT_SCALE;
		// Sprinting is dropped so sprint speed cannot offset the slowdown.
		if (player.isSprinting()) player.setSprinting(false);
	}

	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event) {
		Minecraft minecraft = Minecraft.getInstance();
		LocalPlayer player = minecraft.player;
		if (player == null || minecraft.level == null) {
			shieldKeyWasDown = false;
			return;
		}
		// Holding another item or opening a screen counts as released, so a held key sends false.
		updateShield(player.getMainHandItem().getItem() instanceof RubyItem
				&& minecraft.screen == null);
	}

	private static void updateShield(boolean usable) {
		boolean down = usable && ModClientSetup.SHIELD_KEY.isDown();
		// A key held for many ticks sends one true on press and one false on release.
		if (down && !shieldKeyWasDown) {
			ModPayloads.sendShieldState(true);
		} else if (!down && shieldKeyWasDown) {
			ModPayloads.sendShieldState(false);
		}
		shieldKeyWasDown = down;
	}
}
