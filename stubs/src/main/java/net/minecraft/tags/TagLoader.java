// Plain stand-in for Minecraft's TagLoader (written from the mod's calls alone).
package net.minecraft.tags;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

/**
 * Reads tag contents from {@code data/<namespace>/tags/<registry path>/<path>.json} on the classpath:
 * {@code {"values": ["ns:id", "#ns:other_tag", {"id": "ns:id", "required": false}]}}. Every file of
 * that name on the classpath is merged (unless one says {@code "replace": true}); a tag with no file is
 * empty. Contents are read once and kept.
 */
public final class TagLoader {
    private static final Map<TagKey<?>, Set<ResourceLocation>> LOADED = new ConcurrentHashMap<>();

    private TagLoader() {}

    /** True when the entry with this id belongs to the tag. */
    public static boolean contains(TagKey<?> tag, ResourceLocation id) {
        return contents(tag).contains(id);
    }

    private static Set<ResourceLocation> contents(TagKey<?> tag) {
        Set<ResourceLocation> known = LOADED.get(tag);
        if (known != null) return known;
        Set<ResourceLocation> result = resolve(tag, new ArrayDeque<>());
        LOADED.put(tag, result);
        return result;
    }

    private static Set<ResourceLocation> resolve(TagKey<?> tag, Deque<ResourceLocation> visiting) {
        if (visiting.contains(tag.location()))
            throw new IllegalStateException("Tag cycle through " + tag.location() + ": " + visiting);
        visiting.push(tag.location());
        Set<ResourceLocation> result = new LinkedHashSet<>();
        String path = "data/" + tag.location().getNamespace() + "/tags/" + tag.registry().location().getPath()
                + "/" + tag.location().getPath() + ".json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = TagLoader.class.getClassLoader();
        try {
            for (var url : Collections.list(loader.getResources(path))) {
                try (InputStream in = url.openStream()) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) result.clear();
                    for (JsonElement value : json.getAsJsonArray("values")) {
                        String entry = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                        if (entry.startsWith("#")) {
                            result.addAll(resolve(TagKey.create(tag.registry(), ResourceLocation.parse(entry.substring(1))), visiting));
                        } else {
                            result.add(ResourceLocation.parse(entry));
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Failed to load tag " + path + ": " + e.getMessage(), e);
        }
        visiting.pop();
        return Set.copyOf(result);
    }
}
