// Plain stand-in for Minecraft's DefaultPlayerSkin (written from the mod's calls alone).
package net.minecraft.client.resources;

import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/** The built-in skins a player without a downloaded skin gets, picked from their UUID. */
public final class DefaultPlayerSkin {
    private static final List<PlayerSkin> DEFAULT_SKINS = List.of(
            skin("wide/steve", PlayerSkin.Model.WIDE),
            skin("slim/alex", PlayerSkin.Model.SLIM));

    private DefaultPlayerSkin() {
    }

    private static PlayerSkin skin(String path, PlayerSkin.Model model) {
        return new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/" + path + ".png"), model);
    }

    public static ResourceLocation getDefaultTexture() {
        return DEFAULT_SKINS.get(0).texture();
    }

    /** The same UUID always maps to the same skin. */
    public static PlayerSkin get(UUID uuid) {
        return DEFAULT_SKINS.get(Math.floorMod(uuid.hashCode(), DEFAULT_SKINS.size()));
    }
}
