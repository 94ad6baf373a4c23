/*
 * Client-only mod-bus hooks that connect client visuals to server-side registrations. The card
 * satchel menu type gets its screen factory, and the thrown dagger and assassin clone entity types
 * get their renderers.
 */
package com.bratebex.fatekaleidliner.cardsleeve;

import com.bratebex.fatekaleidliner.FateKaleidLiner;
import com.bratebex.fatekaleidliner.classcard.AssassinCloneRenderer;
import com.bratebex.fatekaleidliner.classcard.ModAssassinEntities;
import com.bratebex.fatekaleidliner.classcard.ThrownDaggerRenderer;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(modid = "fatekaleidliner", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CardSatchelClientSetup {

	private CardSatchelClientSetup() {
	}

	@SubscribeEvent
	public static void registerScreens(final RegisterMenuScreensEvent event) {
		// The menu holder is resolved with get(), so the card_satchel menu type must already be
		// registered at this point; each opened menu gets a new CardSatchelScreen.
		event.register(
				ModMenus.CARD_SATCHEL.get(),
				(menu, inventory, title) -> new CardSatchelScreen(menu, inventory, title)
		);
		FateKaleidLiner.LOGGER.info("[FKL-CARD] registered CardSatchelScreen for fatekaleidliner:card_satchel");
	}

	@SubscribeEvent
	public static void registerRenderers(final EntityRenderersEvent.RegisterRenderers event) {
		// Each constructor reference is called with the renderer context to build that entity
		// type's renderer.
		event.registerEntityRenderer(ModAssassinEntities.THROWN_DAGGER.get(), ThrownDaggerRenderer::new);
		event.registerEntityRenderer(ModAssassinEntities.ASSASSIN_CLONE.get(), AssassinCloneRenderer::new);
		FateKaleidLiner.LOGGER.info("[FKL-CARD] registered ThrownDaggerRenderer + AssassinCloneRenderer");
	}
}
