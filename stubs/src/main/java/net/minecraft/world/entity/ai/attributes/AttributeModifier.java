// Plain stand-in for Minecraft's AttributeModifier (written from the mod's calls alone).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

/** A change to an attribute's value, named by id so it can be found and taken off again. */
public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    /** How the amount applies: added to the base, added as a share of the base, or multiplied in. */
    public enum Operation {
        ADD_VALUE,
        ADD_MULTIPLIED_BASE,
        ADD_MULTIPLIED_TOTAL
    }
}
