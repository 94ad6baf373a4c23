/*
 * Creates a mob effect DeferredRegister for the fatekaleidliner namespace and registers one
 * beneficial effect, stellar_form, with colour 0xFF5C8D. The empty anonymous subclass is needed
 * because MobEffect's constructor is not public.
 */
package com.bratebex.fatekaleidliner;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * 本模组的自定义状态效果。
 */
public final class ModEffects {

    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "fatekaleidliner");

    /** 主星形态：正向增益效果。 */
    public static final DeferredHolder<MobEffect, MobEffect> STELLAR_FORM =
            EFFECTS.register("stellar_form", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xFF5C8D) {});

    private ModEffects() {}
}
