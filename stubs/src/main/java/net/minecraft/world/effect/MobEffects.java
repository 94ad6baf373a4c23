// Plain stand-in for Minecraft's MobEffects (written from the mod's calls alone).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The game's own effects, registered when this class is first used. */
public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed", 0x33EBFF);
    public static final Holder<MobEffect> DIG_SPEED = register("haste", 0xD9C043);
    /** A living entity with this effect is invisible. */
    public static final Holder<MobEffect> INVISIBILITY = register("invisibility", 0xF6F6F6);

    private MobEffects() {}

    private static Holder<MobEffect> register(String name, int color) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(name),
                new MobEffect(MobEffectCategory.BENEFICIAL, color));
    }
}
