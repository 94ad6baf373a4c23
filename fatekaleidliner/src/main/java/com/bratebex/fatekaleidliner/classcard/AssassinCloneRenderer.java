package com.bratebex.fatekaleidliner.classcard;

import com.bratebex.fatekaleidliner.FateKaleidLiner;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the clone with the owner's skin, resolved on the client at render time:
 *   - if a player with the owner's name is in the client world, use that player's skin,
 *   - otherwise use the default skin for the owner UUID, if any,
 *   - otherwise the default player texture.
 */
public class AssassinCloneRenderer extends LivingEntityRenderer<AssassinCloneEntity, PlayerModel<AssassinCloneEntity>> {

	public AssassinCloneRenderer(EntityRendererProvider.Context context) {
		// Wide-arm player model layer with a 0.5 shadow radius.
		super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
	}

	/**
	 * Skin lookup: prefer the synced owner NAME matched against the client world's
	 * player list. Fall back to the UUID-based default skin only if no such
	 * player is currently in the client world.
	 */
	@Override
	public ResourceLocation getTextureLocation(AssassinCloneEntity entity) {
		Minecraft mc = Minecraft.getInstance();
		FateKaleidLiner.LOGGER.info(
				"[FKL-CARD] clone skin: ownerPresent={} name='{}' level={}",
				entity.getOwner().isPresent(), entity.getOwnerName(), mc.level != null);
		String name = entity.getOwnerName();
		// A name match needs a loaded client level and the owner among the world's players.
		if (!name.isEmpty() && mc.level != null) {
			for (AbstractClientPlayer player : mc.level.players()) {
				// Exact, case-sensitive match against the profile name.
				if (player.getGameProfile().getName().equals(name)) {
					var skin = player.getSkin().texture();
					FateKaleidLiner.LOGGER.info(
							"[FKL-CARD] clone skin resolved by name: {} -> {}", name, skin);
					return skin;
				}
			}
			FateKaleidLiner.LOGGER.warn(
					"[FKL-CARD] clone skin: no client player named '{}'", name);
		}
		// The default skin is derived from the UUID, so the same owner always gets the same
		// default.
		if (entity.getOwner().isPresent()) {
			return DefaultPlayerSkin.get(entity.getOwner().get()).texture();
		}
		// Reached with neither a matching player nor an owner UUID.
		return DefaultPlayerSkin.getDefaultTexture();
	}
}
