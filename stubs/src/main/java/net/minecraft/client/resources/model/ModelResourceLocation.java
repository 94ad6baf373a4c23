// Plain stand-in for Minecraft's ModelResourceLocation (written from the mod's calls alone).
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

/** The id of a baked model: a model id plus a variant ("inventory" for item models). */
public record ModelResourceLocation(ResourceLocation id, String variant) {
    public static final String INVENTORY_VARIANT = "inventory";

    public static ModelResourceLocation inventory(ResourceLocation id) {
        return new ModelResourceLocation(id, INVENTORY_VARIANT);
    }

    @Override
    public String toString() {
        return id + "#" + variant;
    }
}
