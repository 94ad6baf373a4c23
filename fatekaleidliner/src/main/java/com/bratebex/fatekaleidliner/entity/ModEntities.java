/*
 * Declares the mod's three entity types in one deferred register under the fatekaleidliner
 * namespace. Each holder resolves once ENTITY_TYPES has been registered, and its supplier builds
 * the type only at that point.
 */
package com.bratebex.fatekaleidliner.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "fatekaleidliner");

    /**
     * sized is hitbox width and height in blocks, so this 2.5 box is what findEntityHit sweeps.
     * updateInterval 1 sends position updates every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CrescentBladeEntity>> CRESCENT_BLADE =
            ENTITY_TYPES.register("crescent_blade", () -> EntityType.Builder
                    .<CrescentBladeEntity>of(CrescentBladeEntity::new, MobCategory.MISC)
                    .sized(2.5F, 2.5F)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build("crescent_blade"));

    /**
     * Its tracking range of 24 chunks exceeds the 10 used by the other two types.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RubyBeamEntity>> RUBY_BEAM =
            ENTITY_TYPES.register("ruby_beam", () -> EntityType.Builder
                    .<RubyBeamEntity>of(RubyBeamEntity::new, MobCategory.MISC)
                    .sized(1.0F, 1.0F)
                    .clientTrackingRange(24)
                    .updateInterval(1)
                    .build("ruby_beam"));

    public static final DeferredHolder<EntityType<?>, EntityType<SapphireBeamEntity>> SAPPHIRE_BEAM =
            ENTITY_TYPES.register("sapphire_beam", () -> EntityType.Builder
                    .<SapphireBeamEntity>of(SapphireBeamEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build("sapphire_beam"));

    /**
     * Holds only static registrations, so it is never instantiated.
     */
    private ModEntities() {}
}
