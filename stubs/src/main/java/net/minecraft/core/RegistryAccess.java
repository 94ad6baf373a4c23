// Plain stand-in for Minecraft's RegistryAccess (written from the mod's calls alone).
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** All registries of a running game: the built-in ones plus the data-driven ones. */
public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(Registry::asLookup);
    }

    /** A frozen set of registries: the given ones by key, falling back to the built-in registries. */
    final class Frozen implements RegistryAccess {
        private final Map<ResourceLocation, Registry<?>> registries;

        public Frozen(Map<ResourceLocation, Registry<?>> registries) {
            this.registries = Map.copyOf(registries);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> registry = registries.get(key.location());
            if (registry == null) registry = net.minecraft.core.registries.BuiltInRegistries.REGISTRY.get(key.location());
            return Optional.ofNullable((Registry<E>) registry);
        }
    }
}
