package com.bratebex.fatekaleidliner.cardsleeve;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registry of the item data components this mod stores on stacks. */
public final class ModDataComponents {

	public static final DeferredRegister<DataComponentType<?>> COMPONENTS = DeferredRegister.create(
			Registries.DATA_COMPONENT_TYPE, "fatekaleidliner");

	/**
	 * The satchel's slots, in order. Persistent, so the cards survive saving the player, and
	 * synced, so the client's panel lists the same cards at the same indexes as the server.
	 */
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemContainerContents>> SATCHEL_CONTENTS =
			COMPONENTS.register("satchel_contents", () -> DataComponentType.<ItemContainerContents>builder()
					.persistent(ItemContainerContents.CODEC)
					.networkSynchronized(ItemContainerContents.STREAM_CODEC)
					.build());

	private ModDataComponents() {
	}
}
