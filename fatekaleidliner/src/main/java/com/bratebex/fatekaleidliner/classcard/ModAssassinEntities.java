package com.bratebex.fatekaleidliner.classcard;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Entity types of the assassin class card: the thrown dagger and the stealth decoy.
 */
@EventBusSubscriber(modid = "fatekaleidliner", bus = EventBusSubscriber.Bus.MOD)
public final class ModAssassinEntities {

	public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
			DeferredRegister.create(Registries.ENTITY_TYPE, "fatekaleidliner");

	/**
	 * Arrow-sized, since the dagger is an AbstractArrow. Thrown at speed 3, so it is tracked
	 * every tick.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<ThrownDaggerEntity>> THROWN_DAGGER =
			ENTITY_TYPES.register("thrown_dagger", () -> EntityType.Builder
					.<ThrownDaggerEntity>of(ThrownDaggerEntity::new, MobCategory.MISC)
					.sized(0.5F, 0.5F)
					.clientTrackingRange(4)
					.updateInterval(1)
					.build("thrown_dagger"));

	/**
	 * Player-sized, so the decoy stands where its owner stood and takes the same hits. MISC keeps
	 * it out of the natural spawn caps.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<AssassinCloneEntity>> ASSASSIN_CLONE =
			ENTITY_TYPES.register("assassin_clone", () -> EntityType.Builder
					.<AssassinCloneEntity>of(AssassinCloneEntity::new, MobCategory.MISC)
					.sized(0.6F, 1.8F)
					.clientTrackingRange(10)
					.updateInterval(3)
					.build("assassin_clone"));

	private ModAssassinEntities() {
	}

	/**
	 * The clone is a PathfinderMob, so it cannot be created without default attributes. The plain
	 * mob set is enough: its default 20 health is a player's, the one it stands in for, and it
	 * never moves.
	 */
	@SubscribeEvent
	public static void registerAttributes(EntityAttributeCreationEvent event) {
		event.put(ASSASSIN_CLONE.get(), Mob.createMobAttributes().build());
	}
}
