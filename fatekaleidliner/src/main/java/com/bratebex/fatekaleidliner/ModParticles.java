/*
 * Declares all of the mod's particle types as DeferredHolders on one DeferredRegister for the
 * fatekaleidliner namespace. Static fields initialize top to bottom, so each register call,
 * whether direct or through the shield and sapphireTwin helpers, adds an entry to PARTICLE_TYPES
 * in declaration order. A holder resolves to a real SimpleParticleType only after the register is
 * attached to the mod event bus and the particle-type registry event fires. Every type carries no
 * extra data and uses the same limiter flag, false.
 */
package com.bratebex.fatekaleidliner;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * 本模组的自定义粒子类型。
 */
public final class ModParticles {

    /**
     * This must stay the first static field. Every holder below calls register on it during class
     * initialization, and a holder declared above it would find null and fail with a
     * NullPointerException. Names given to register are paths only, and the namespace comes from
     * the string here, giving ids such as fatekaleidliner:pink_spark.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "fatekaleidliner");

    /**
     * The supplier is stored, not run, and the SimpleParticleType is built only when the registry
     * event calls it. Passing false leaves the type under the client's usual particle distance and
     * particle-setting limits instead of forcing it to spawn.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> PINK_SPARK =
            PARTICLE_TYPES.register("pink_spark", () -> new SimpleParticleType(false));

    /** 粉红光点小号。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> PINK_SPARK_SMALL =
            PARTICLE_TYPES.register("pink_spark_small", () -> new SimpleParticleType(false));

    /** 充能粉尘。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CHARGE_MOTE =
            PARTICLE_TYPES.register("charge_mote", () -> new SimpleParticleType(false));

    /** 充能球心。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CHARGE_CORE =
            PARTICLE_TYPES.register("charge_core", () -> new SimpleParticleType(false));

    /** 充能环。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CHARGE_RING =
            PARTICLE_TYPES.register("charge_ring", () -> new SimpleParticleType(false));

    /** 充能光线。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CHARGE_RAY =
            PARTICLE_TYPES.register("charge_ray", () -> new SimpleParticleType(false));

    /** 充能球心·中。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CHARGE_CORE_MID =
            PARTICLE_TYPES.register("charge_core_mid", () -> new SimpleParticleType(false));

    /** 充能球心·满。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CHARGE_CORE_FULL =
            PARTICLE_TYPES.register("charge_core_full", () -> new SimpleParticleType(false));

    /** 充能环·中。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CHARGE_RING_MID =
            PARTICLE_TYPES.register("charge_ring_mid", () -> new SimpleParticleType(false));

    /** 充能环·满。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CHARGE_RING_FULL =
            PARTICLE_TYPES.register("charge_ring_full", () -> new SimpleParticleType(false));

    /** 充能光线·中。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CHARGE_RAY_MID =
            PARTICLE_TYPES.register("charge_ray_mid", () -> new SimpleParticleType(false));

    /** 充能光线·满。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CHARGE_RAY_FULL =
            PARTICLE_TYPES.register("charge_ray_full", () -> new SimpleParticleType(false));

    /** 光束·折射。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BEAM_PRISM =
            PARTICLE_TYPES.register("beam_prism", () -> new SimpleParticleType(false));

    /** 光束·闪光。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BEAM_FLASH =
            PARTICLE_TYPES.register("beam_flash", () -> new SimpleParticleType(false));

    /** 光束·定长光线。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BEAM_RAY_FIXED =
            PARTICLE_TYPES.register("beam_ray_fixed", () -> new SimpleParticleType(false));

    /** 光束·针点。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BEAM_GLINT =
            PARTICLE_TYPES.register("beam_glint", () -> new SimpleParticleType(false));

    /** 光束·丝缕。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BEAM_FILAMENT =
            PARTICLE_TYPES.register("beam_filament", () -> new SimpleParticleType(false));

    /** 炸点·闪光。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> IMPACT_FLASH =
            PARTICLE_TYPES.register("impact_flash", () -> new SimpleParticleType(false));

    /** 炸点·冲击圈。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> IMPACT_WAVE =
            PARTICLE_TYPES.register("impact_wave", () -> new SimpleParticleType(false));

    /** 炸点·溅珠。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> IMPACT_SPRAY =
            PARTICLE_TYPES.register("impact_spray", () -> new SimpleParticleType(false));

    /** 炸点·薄晕。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> IMPACT_HAZE =
            PARTICLE_TYPES.register("impact_haze", () -> new SimpleParticleType(false));

    /** 护盾粒子的注册辅助。 */
    private static DeferredHolder<ParticleType<?>, SimpleParticleType> shield(String name) {
        // Works exactly like the direct register calls above, so the name gets no prefix:
        // shield("shield_ring") yields fatekaleidliner:shield_ring. As a static method it can sit
        // between fields, but it still needs PARTICLE_TYPES to be assigned before the first caller
        // below runs, which its earlier position guarantees.
        return PARTICLE_TYPES.register(name, () -> new SimpleParticleType(false));
    }

    /**
     * The ten red-side shield types are registered in the order listed. Each name must differ from
     * every other name on this register, because registering a name a second time throws an
     * IllegalArgumentException, and class initialization then fails.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SHIELD_RING = shield("shield_ring");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SHIELD_RING_INNER = shield("shield_ring_inner");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SHIELD_CORE = shield("shield_core");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SHIELD_RUNE = shield("shield_rune");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SHIELD_SPARK = shield("shield_spark");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SHIELD_SPARKLE = shield("shield_sparkle");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SHIELD_RIPPLE = shield("shield_ripple");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SHIELD_BURST = shield("shield_burst");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SHIELD_WAVE = shield("shield_wave");
    /**
     * All ten shield names, from shield_ring to shield_crescent, are passed again to sapphireTwin
     * further down. A rename here leaves the twin under its old name unless that call changes too.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SHIELD_CRESCENT = shield("shield_crescent");

    /** 以下蓝宝石射击粒子（发射、飞行、命中）。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_MUZZLE =
            PARTICLE_TYPES.register("sapphire_muzzle", () -> new SimpleParticleType(false));
    /**
     * These hand-written sapphire_ names share the prefix that sapphireTwin adds, so both kinds of
     * name live in one namespace and must not clash. sapphire_streak is fine because no twin call
     * passes "streak".
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_STREAK =
            PARTICLE_TYPES.register("sapphire_streak", () -> new SimpleParticleType(false));
    /**
     * sapphire_dust is also distinct from every twin. A later sapphireTwin("dust") would register
     * the same name again and throw.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_DUST =
            PARTICLE_TYPES.register("sapphire_dust", () -> new SimpleParticleType(false));
    /** 飞行小光点。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_MOTE =
            PARTICLE_TYPES.register("sapphire_mote", () -> new SimpleParticleType(false));
    /** 命中。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_IMPACT =
            PARTICLE_TYPES.register("sapphire_impact", () -> new SimpleParticleType(false));

    /** 以下光翼粒子。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RADIANT_WING_FLAME =
            PARTICLE_TYPES.register("radiant_wing_flame", () -> new SimpleParticleType(false));
    /**
     * The plain wing set is flame, ember, haze, hind and star, each registered directly. None of
     * them is passed to sapphireTwin, so they have no sapphire_ counterpart.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RADIANT_WING_EMBER =
            PARTICLE_TYPES.register("radiant_wing_ember", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RADIANT_WING_HAZE =
            PARTICLE_TYPES.register("radiant_wing_haze", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RADIANT_WING_HIND =
            PARTICLE_TYPES.register("radiant_wing_hind", () -> new SimpleParticleType(false));
    /**
     * radiant_wing_star is the only plain wing name that the crimson block below does not repeat.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RADIANT_WING_STAR =
            PARTICLE_TYPES.register("radiant_wing_star", () -> new SimpleParticleType(false));

    /** 以下光翼粒子的绯色版。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RADIANT_WING_FLAME_CRIMSON =
            PARTICLE_TYPES.register("radiant_wing_flame_crimson", () -> new SimpleParticleType(false));
    /**
     * Crimson names append _crimson to the plain wing path, for example radiant_wing_ember becomes
     * radiant_wing_ember_crimson, so the two sets can never share a name.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RADIANT_WING_EMBER_CRIMSON =
            PARTICLE_TYPES.register("radiant_wing_ember_crimson", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RADIANT_WING_HAZE_CRIMSON =
            PARTICLE_TYPES.register("radiant_wing_haze_crimson", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RADIANT_WING_HIND_CRIMSON =
            PARTICLE_TYPES.register("radiant_wing_hind_crimson", () -> new SimpleParticleType(false));

    /** 以下炮击粒子。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CANNON_JET =
            PARTICLE_TYPES.register("cannon_jet", () -> new SimpleParticleType(false));
    /**
     * Like the wings, the cannon types exist only once, with neither a sapphire twin nor a crimson
     * variant.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CANNON_RIBBON =
            PARTICLE_TYPES.register("cannon_ribbon", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CANNON_SPARK =
            PARTICLE_TYPES.register("cannon_spark", () -> new SimpleParticleType(false));
    /** 炸点雨滴：青色 / 品红两种。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CANNON_RAINDROP_CYAN =
            PARTICLE_TYPES.register("cannon_raindrop_cyan", () -> new SimpleParticleType(false));
    /**
     * The two raindrop colours are separate types because SimpleParticleType carries no options,
     * so a colour cannot be passed in when the particle is spawned. Each colour needs its own
     * registered type.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CANNON_RAINDROP_MAGENTA =
            PARTICLE_TYPES.register("cannon_raindrop_magenta", () -> new SimpleParticleType(false));
    /** 炸点紫色。 */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CANNON_VIOLET =
            PARTICLE_TYPES.register("cannon_violet", () -> new SimpleParticleType(false));

    /**
     * 蓝宝石侧的同名粒子：注册名为 {@code sapphire_} 前缀加红宝石侧的名字。
     */
    private static DeferredHolder<ParticleType<?>, SimpleParticleType> sapphireTwin(String rubyName) {
        // Prefixes the given path, so sapphireTwin("charge_core_mid") registers
        // fatekaleidliner:sapphire_charge_core_mid. Nothing checks that the argument matches a
        // red-side name. Any string is accepted as long as the prefixed name is not already taken;
        // otherwise register throws.
        return PARTICLE_TYPES.register("sapphire_" + rubyName, () -> new SimpleParticleType(false));
    }
    /**
     * The twins follow the red-side groups: ten charge, five beam, four impact and ten shield
     * names, matching the charge, beam, impact and shield entries above one for one. pink_spark
     * and pink_spark_small get no twin.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_CHARGE_MOTE = sapphireTwin("charge_mote");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_CHARGE_CORE = sapphireTwin("charge_core");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_CHARGE_CORE_MID = sapphireTwin("charge_core_mid");
    /**
     * This becomes sapphire_charge_core_full. It and CHARGE_CORE_FULL are separate registry
     * entries with separate holders and share nothing at runtime.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_CHARGE_CORE_FULL = sapphireTwin("charge_core_full");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_CHARGE_RING = sapphireTwin("charge_ring");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_CHARGE_RING_MID = sapphireTwin("charge_ring_mid");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_CHARGE_RING_FULL = sapphireTwin("charge_ring_full");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_CHARGE_RAY = sapphireTwin("charge_ray");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_CHARGE_RAY_MID = sapphireTwin("charge_ray_mid");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_CHARGE_RAY_FULL = sapphireTwin("charge_ray_full");
    /**
     * Beam twins reuse the red-side beam paths unchanged after the prefix, including the compound
     * beam_ray_fixed.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_BEAM_PRISM = sapphireTwin("beam_prism");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_BEAM_FLASH = sapphireTwin("beam_flash");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_BEAM_RAY_FIXED = sapphireTwin("beam_ray_fixed");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_BEAM_GLINT = sapphireTwin("beam_glint");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_BEAM_FILAMENT = sapphireTwin("beam_filament");
    /**
     * The impact twins, sapphire_impact_flash through sapphire_impact_haze, do not clash with the
     * hand-written sapphire_impact, because each one adds a further segment to that path.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_IMPACT_FLASH = sapphireTwin("impact_flash");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_IMPACT_WAVE = sapphireTwin("impact_wave");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_IMPACT_SPRAY = sapphireTwin("impact_spray");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_IMPACT_HAZE = sapphireTwin("impact_haze");
    /**
     * The shield twins are registered here directly through sapphireTwin and do not pass through
     * the shield helper. Only the red-side shield names go through that helper.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_SHIELD_RING = sapphireTwin("shield_ring");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_SHIELD_RING_INNER = sapphireTwin("shield_ring_inner");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_SHIELD_CORE = sapphireTwin("shield_core");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_SHIELD_RUNE = sapphireTwin("shield_rune");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_SHIELD_SPARK = sapphireTwin("shield_spark");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_SHIELD_SPARKLE = sapphireTwin("shield_sparkle");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_SHIELD_RIPPLE = sapphireTwin("shield_ripple");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_SHIELD_BURST = sapphireTwin("shield_burst");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_SHIELD_WAVE = sapphireTwin("shield_wave");
    /**
     * This is the last register call, so PARTICLE_TYPES holds all 80 entries once the class has
     * finished initializing. The first access to PARTICLE_TYPES triggers that initialization, so
     * every entry exists before the register can be attached to the bus.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAPPHIRE_SHIELD_CRESCENT = sapphireTwin("shield_crescent");

    /**
     * The private constructor keeps the class from being instantiated, since it only holds static
     * registrations.
     */
    private ModParticles() {}
}
