// Plain stand-in for NeoForge's IClientMobEffectExtensions (written from the mod's calls alone).
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.world.effect.MobEffectInstance;

/** Client-side hooks an effect can supply for how it is shown. */
public interface IClientMobEffectExtensions {
    /** No hooks: the vanilla behaviour applies. */
    IClientMobEffectExtensions DEFAULT = new IClientMobEffectExtensions() {
    };

    /** The extensions registered for the instance's effect, or {@link #DEFAULT}. */
    static IClientMobEffectExtensions of(MobEffectInstance instance) {
        return RegisterClientExtensionsEvent.MOB_EFFECTS.getOrDefault(instance.getEffect().value(), DEFAULT);
    }

    /** Whether the effect's icon shows in the inventory's effect list. */
    default boolean isVisibleInInventory(MobEffectInstance instance) {
        return true;
    }
}
