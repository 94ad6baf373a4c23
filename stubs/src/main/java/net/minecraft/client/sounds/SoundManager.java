// Plain stand-in for Minecraft's SoundManager (written from the mod's calls alone).
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays client sounds. There is no audio device, so playing means: the event must be listed in its
 * namespace's {@code sounds.json} with at least one existing sound file (otherwise it is reported
 * unknown or empty and not played, as in the game); a played sound is recorded and stays active until stopped, a tickable one until it stops
 * itself, and a one-shot one until the next tick.
 */
public class SoundManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(SoundManager.class);

    private final Map<String, Set<String>> eventsByNamespace = new HashMap<>();
    private final Set<ResourceLocation> emptyEvents = new HashSet<>();
    private ResourceManager resources;
    private final Set<SoundInstance> active = new LinkedHashSet<>();
    private final List<SoundInstance> played = new ArrayList<>();

    /** Forgets the loaded sound lists; they are read again from the new resources when needed. */
    public void reload(ResourceManager resources) {
        this.resources = resources;
        eventsByNamespace.clear();
        emptyEvents.clear();
        active.clear();
    }

    private Set<String> events(String namespace) {
        return eventsByNamespace.computeIfAbsent(namespace, ns -> {
            Set<String> names = new HashSet<>();
            ResourceLocation file = ResourceLocation.fromNamespaceAndPath(ns, "sounds.json");
            if (resources == null || resources.getResource(file).isEmpty()) {
                return names;
            }
            try (Reader reader = resources.openAsReader(file)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                for (String event : json.keySet()) {
                    names.add(event);
                    if (!hasSoundFile(ns, event, json.getAsJsonObject(event))) {
                        emptyEvents.add(ResourceLocation.fromNamespaceAndPath(ns, event));
                    }
                }
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Could not read {}", file, e);
            }
            return names;
        });
    }

    /**
     * Whether one of the event's sounds has its file sounds/&lt;path&gt;.ogg (a missing one is logged
     * and left out, as the game does); an entry of type "event" refers to another event instead.
     */
    private boolean hasSoundFile(String namespace, String event, JsonObject definition) {
        boolean any = false;
        for (JsonElement entry : definition.getAsJsonArray("sounds")) {
            JsonObject object = entry.isJsonObject() ? entry.getAsJsonObject() : null;
            if (object != null && object.has("type") && object.get("type").getAsString().equals("event")) {
                any = true;
                continue;
            }
            ResourceLocation name = ResourceLocation.parse(object != null ? object.get("name").getAsString() : entry.getAsString());
            ResourceLocation file = ResourceLocation.fromNamespaceAndPath(name.getNamespace(), "sounds/" + name.getPath() + ".ogg");
            if (resources.getResource(file).isPresent()) {
                any = true;
            } else {
                LOGGER.warn("File {} does not exist, cannot add it to event {}:{}", file, namespace, event);
            }
        }
        return any;
    }

    private boolean isKnown(ResourceLocation location) {
        return events(location.getNamespace()).contains(location.getPath());
    }

    public void play(SoundInstance sound) {
        if (!isKnown(sound.getLocation())) {
            LOGGER.warn("Unable to play unknown soundEvent: {}", sound.getLocation());
            return;
        }
        if (emptyEvents.contains(sound.getLocation())) {
            LOGGER.warn("Unable to play empty soundEvent: {}", sound.getLocation());
            return;
        }
        if (sound instanceof TickableSoundInstance tickable && tickable.isStopped()) {
            return;
        }
        active.add(sound);
        played.add(sound);
    }

    public void stop(SoundInstance sound) {
        active.remove(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return active.contains(sound);
    }

    /** Ticks the tickable sounds and ends those that stopped, and the one-shot ones. */
    public void tick() {
        for (SoundInstance sound : List.copyOf(active)) {
            if (sound instanceof TickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) {
                    active.remove(sound);
                }
            } else if (!sound.isLooping()) {
                active.remove(sound);
            }
        }
    }

    /** Every sound that started playing, in order. */
    public List<SoundInstance> getPlayed() {
        return Collections.unmodifiableList(played);
    }

    /** The sounds playing now. */
    public Set<SoundInstance> getActive() {
        return Collections.unmodifiableSet(active);
    }
}
