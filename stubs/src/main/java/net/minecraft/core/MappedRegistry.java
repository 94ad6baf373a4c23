// Plain stand-in for Minecraft's MappedRegistry (written from the mod's calls alone).
package net.minecraft.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/**
 * A registry kept in insertion-ordered maps. A data-driven registry (given a JSON decoder) loads an
 * entry the first time it is asked for, from {@code data/<namespace>/<registry path>/<path>.json}
 * on the classpath.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    @Nullable private final Function<JsonObject, T> dataDecoder;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, @Nullable Function<JsonObject, T> dataDecoder) {
        this.key = key;
        this.dataDecoder = dataDecoder;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * Only a repeated id is rejected here, and entries can be added at any time; the game's
     * registry also rejects a value registered twice and refuses new entries once it is frozen.
     */
    @Override public synchronized Holder.Reference<T> registerEntry(ResourceKey<T> entryKey, T value) {
        if (byId.containsKey(entryKey.location()))
            throw new IllegalStateException("Duplicate registration in " + key.location() + ": " + entryKey.location());
        Holder.Reference<T> holder = new Holder.Reference<>(entryKey, value);
        byId.put(entryKey.location(), holder);
        byValue.put(value, holder);
        return holder;
    }

    @Nullable
    private synchronized Holder.Reference<T> holder(@Nullable ResourceLocation id) {
        if (id == null) return null;
        Holder.Reference<T> holder = byId.get(id);
        // An id missing from a registry with a decoder is read from the classpath on its first
        // lookup and registered then; the game's registry instead holds only what it loaded from
        // data packs up front.
        if (holder == null && dataDecoder != null) {
            T loaded = loadFromData(id);
            if (loaded != null) holder = registerEntry(ResourceKey.create(key, id), loaded);
        }
        return holder;
    }

    @Nullable
    private T loadFromData(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/" + key.location().getPath() + "/" + id.getPath() + ".json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = MappedRegistry.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) return null;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return dataDecoder.apply(json);
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Failed to load " + path + ": " + e.getMessage(), e);
        }
    }

    @Override @Nullable public T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> holder = holder(id);
        return holder == null ? null : holder.value();
    }

    @Override @Nullable public T get(@Nullable ResourceKey<T> entryKey) {
        return entryKey == null ? null : get(entryKey.location());
    }

    @Override @Nullable public synchronized ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    @Override public synchronized Optional<ResourceKey<T>> getResourceKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? Optional.empty() : Optional.of(holder.key());
    }

    @Override public synchronized Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(new LinkedHashSet<>(byId.keySet())); }

    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        return Optional.ofNullable(holder(entryKey.location()));
    }

    @Override public synchronized Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    @Override public HolderLookup.RegistryLookup<T> asLookup() {
        return new HolderLookup.RegistryLookup<>() {
            @Override public ResourceKey<? extends Registry<? extends T>> key() { return key; }
            @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) { return getHolder(entryKey); }
        };
    }

    @Override public synchronized Iterator<T> iterator() {
        return byId.values().stream().map(Holder.Reference::value).toList().iterator();
    }

    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
