/*
 * Declares a deferred register for mob effects in the fatekaleidliner namespace and adds one
 * beneficial effect, assassin_form, to it. The register must be attached to the mod event bus
 * before ASSASSIN_FORM can resolve.
 */
package com.bratebex.fatekaleidliner.classcard;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the class-card mob effects.
 */
public final class ModClassCardEffects {
    public static final DeferredRegister<MobEffect> EFFECTS =
        DeferredRegister.create(Registries.MOB_EFFECT, "fatekaleidliner");

    public static final DeferredHolder<MobEffect, MobEffect> ASSASSIN_FORM = EFFECTS.register(
        "assassin_form", AssassinFormEffect::new);

    private ModClassCardEffects() {
    }

    public static final class AssassinFormEffect extends MobEffect {
        AssassinFormEffect() {
            // The second argument is the effect's packed RGB colour.
            super(MobEffectCategory.BENEFICIAL, 0x6A0DAD);
        }
    }
}
