// Plain stand-in for Minecraft's ParticleEngine (written from the mod's calls alone).
package net.minecraft.client.particle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the live particles, grouped by render type. A provider is bound to each particle type;
 * {@link #createParticle} asks it for a particle and adds it. Sprite sets are filled on reload from
 * each type's {@code particles/<path>.json} ("textures" list) through the particle atlas. There is no GPU, so
 * {@link #render} writes every particle's quad into a counter per render type.
 */
public class ParticleEngine {
    private static final Logger LOGGER = LoggerFactory.getLogger(ParticleEngine.class);
    private static final int MAX_PER_RENDER_TYPE = 16384;

    /** Turns the sprite set of a particle type into that type's provider. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ParticleType<?>, MutableSpriteSet> spriteSets = new HashMap<>();
    private final Map<ParticleRenderType, Queue<Particle>> particles = new LinkedHashMap<>();
    private final Queue<Particle> particlesToAdd = new ArrayDeque<>();
    private final Map<ParticleRenderType, Integer> verticesDrawn = new LinkedHashMap<>();
    private final Map<ParticleType<?>, Integer> created = new HashMap<>();
    private final TextureAtlas atlas;
    private ClientLevel level;

    public ParticleEngine(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        MutableSpriteSet sprites = new MutableSpriteSet();
        spriteSets.put(type, sprites);
        providers.put(type, registration.create(sprites));
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
        particlesToAdd.clear();
    }

    /**
     * Reads the sprite list of every type that has a sprite set, puts those sprites (from
     * {@code textures/particle/<path>.png}) into the particle atlas and binds them. A type without
     * a description keeps an empty set (logged), so spawning it fails.
     */
    public void reload(ResourceManager resources) {
        Map<ParticleType<?>, List<ResourceLocation>> lists = new HashMap<>();
        Map<ResourceLocation, SpriteContents> contents = new LinkedHashMap<>();
        for (ParticleType<?> type : spriteSets.keySet()) {
            ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
            ResourceLocation file = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "particles/" + id.getPath() + ".json");
            if (resources.getResource(file).isEmpty()) {
                LOGGER.error("Missing particle description {} for particle {}", file, id);
                continue;
            }
            List<ResourceLocation> names = new ArrayList<>();
            try (Reader reader = resources.openAsReader(file)) {
                JsonArray textures = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("textures");
                if (textures == null) {
                    throw new IllegalStateException("Missing texture list for particle " + id);
                }
                for (JsonElement texture : textures) {
                    names.add(ResourceLocation.parse(texture.getAsString()));
                }
            } catch (IOException e) {
                throw new IllegalStateException("Could not read " + file, e);
            }
            for (ResourceLocation name : names) {
                contents.computeIfAbsent(name, n -> spriteContents(resources, n));
            }
            lists.put(type, names);
        }
        atlas.upload(contents.values().stream().filter(c -> c != null).toList());
        spriteSets.forEach((type, set) -> set.rebind(lists.getOrDefault(type, List.of()).stream()
                .map(atlas::getSprite).toList()));
    }

    /** The sprite's size from its image; null (the atlas's missing sprite) when the image is absent. */
    private static SpriteContents spriteContents(ResourceManager resources, ResourceLocation name) {
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(name.getNamespace(), "textures/particle/" + name.getPath() + ".png");
        Optional<Resource> resource = resources.getResource(file);
        if (resource.isEmpty()) {
            LOGGER.warn("Missing particle texture {}", file);
            return null;
        }
        try (InputStream in = resource.get().open(); NativeImage image = NativeImage.read(in)) {
            return new SpriteContents(name, image.getWidth(), image.getHeight());
        } catch (IOException e) {
            LOGGER.warn("Unreadable particle texture {}: {}", file, e.toString());
            return null;
        }
    }

    /** Creates the particle through the type's provider and adds it; null when there is no provider. */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(T options, double x, double y, double z,
                                                               double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        if (provider == null || level == null) {
            return null;
        }
        Particle particle = provider.createParticle(options, level, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null) {
            created.merge(options.getType(), 1, Integer::sum);
            add(particle);
        }
        return particle;
    }

    /** Queues the particle; it joins the live set on the next tick. */
    public void add(Particle particle) {
        particlesToAdd.add(particle);
    }

    public void tick() {
        for (Queue<Particle> group : particles.values()) {
            Iterator<Particle> it = group.iterator();
            while (it.hasNext()) {
                Particle particle = it.next();
                particle.tick();
                if (!particle.isAlive()) {
                    it.remove();
                }
            }
        }
        Particle next;
        while ((next = particlesToAdd.poll()) != null) {
            Queue<Particle> group = particles.computeIfAbsent(next.getRenderType(), type -> new ArrayDeque<>());
            if (group.size() >= MAX_PER_RENDER_TYPE) {
                group.poll();
            }
            group.add(next);
        }
    }

    /** Draws every live particle; the vertex count per render type is kept for this frame. */
    public void render(Camera camera, float partialTick) {
        verticesDrawn.clear();
        for (Map.Entry<ParticleRenderType, Queue<Particle>> entry : particles.entrySet()) {
            CountingConsumer counter = new CountingConsumer();
            for (Particle particle : entry.getValue()) {
                particle.render(counter, camera, partialTick);
            }
            verticesDrawn.put(entry.getKey(), counter.vertices);
        }
    }

    /** How many particles of the type {@link #createParticle} has made so far. */
    public int created(ParticleType<?> type) {
        return created.getOrDefault(type, 0);
    }

    /** Vertices the last {@link #render} wrote for the render type. */
    public int verticesDrawn(ParticleRenderType type) {
        return verticesDrawn.getOrDefault(type, 0);
    }

    /** The live particles (not the ones still queued). */
    public List<Particle> getParticles() {
        List<Particle> all = new ArrayList<>();
        particles.values().forEach(all::addAll);
        return all;
    }

    public int countParticles() {
        int n = 0;
        for (Queue<Particle> group : particles.values()) {
            n += group.size();
        }
        return n;
    }

    /** A sprite set whose sprites are (re)bound on each reload. */
    private static final class MutableSpriteSet implements SpriteSet {
        private List<TextureAtlasSprite> sprites = List.of();

        void rebind(List<TextureAtlasSprite> sprites) {
            this.sprites = List.copyOf(sprites);
        }

        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            return require().get(age * (sprites.size() - 1) / Math.max(1, lifetime));
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return require().get(random.nextInt(sprites.size()));
        }

        private List<TextureAtlasSprite> require() {
            if (sprites.isEmpty()) {
                throw new IllegalStateException("Particle sprite set has no sprites (missing particle description?)");
            }
            return sprites;
        }
    }

    /** Takes vertices without storing them and counts them. */
    private static final class CountingConsumer implements VertexConsumer {
        int vertices;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices++;
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}
