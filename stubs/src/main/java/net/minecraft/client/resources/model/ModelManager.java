// Plain stand-in for Minecraft's ModelManager (written from the mod's calls alone).
package net.minecraft.client.resources.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bakes the inventory model of every registered item from {@code models/item/<path>.json} (with
 * its parents): each element face becomes a quad (culled by its cullface, if any); a model whose
 * root is {@code builtin/generated} gets a front and a back quad per layer texture and drops any
 * elements. Textures go into the block atlas. Items without a model file get the missing model, a
 * cube of the missing sprite. Nothing is baked before the first reload.
 */
public class ModelManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModelManager.class);
    private static final String GENERATED = "builtin/generated";

    private final TextureAtlas blockAtlas;
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();
    private BakedModel missingModel;

    public ModelManager(TextureAtlas blockAtlas) {
        this.blockAtlas = blockAtlas;
    }

    public BakedModel getMissingModel() {
        return missingModel;
    }

    /** The baked model, or the missing model when none was baked under that id. */
    public BakedModel getModel(ModelResourceLocation location) {
        return models.getOrDefault(location, missingModel);
    }

    public void reload(ResourceManager resources) {
        models.clear();
        Map<ResourceLocation, Unbaked> unbaked = new LinkedHashMap<>();
        Set<ResourceLocation> textures = new LinkedHashSet<>();
        for (ResourceLocation itemId : BuiltInRegistries.ITEM.keySet()) {
            ResourceLocation modelId = ResourceLocation.fromNamespaceAndPath(itemId.getNamespace(), "item/" + itemId.getPath());
            try {
                Unbaked model = resolve(resources, modelId, new LinkedHashSet<>());
                if (model == null) {
                    continue;
                }
                unbaked.put(itemId, model);
                textures.addAll(model.textures.values().stream()
                        .filter(t -> !t.startsWith("#")).map(ResourceLocation::parse).toList());
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Unable to load model {}: {}", modelId, e.toString());
            }
        }
        // Only textures named by item models go into the block atlas here; the game fills it from
        // its atlas definitions.
        List<SpriteContents> sprites = new ArrayList<>();
        for (ResourceLocation texture : textures) {
            ResourceLocation file = ResourceLocation.fromNamespaceAndPath(texture.getNamespace(), "textures/" + texture.getPath() + ".png");
            Optional<Resource> resource = resources.getResource(file);
            if (resource.isEmpty()) {
                LOGGER.warn("Missing texture {} (using the missing sprite)", file);
                continue;
            }
            try (InputStream in = resource.get().open(); NativeImage image = NativeImage.read(in)) {
                sprites.add(new SpriteContents(texture, image.getWidth(), image.getHeight()));
            } catch (IOException e) {
                LOGGER.warn("Unreadable texture {}: {}", file, e.toString());
            }
        }
        blockAtlas.upload(sprites);
        TextureAtlasSprite missingSprite = blockAtlas.getSprite(ResourceLocation.withDefaultNamespace("missingno"));
        missingModel = bakeCube(missingSprite);
        unbaked.forEach((itemId, model) -> models.put(ModelResourceLocation.inventory(itemId), bake(model)));
    }

    /** A model json merged with its parents: elements, textures and display of the nearest definer. */
    private static final class Unbaked {
        boolean generated;
        JsonArray elements;
        final Map<String, String> textures = new LinkedHashMap<>();
        final Map<ItemDisplayContext, ItemTransform> display = new EnumMap<>(ItemDisplayContext.class);
        Boolean ambientOcclusion;
        String guiLight;
    }

    private Unbaked resolve(ResourceManager resources, ResourceLocation modelId, Set<ResourceLocation> seen) throws IOException {
        if (!seen.add(modelId)) {
            throw new IllegalStateException("Circular model parents at " + modelId);
        }
        if (modelId.getPath().equals(GENERATED)) {
            Unbaked root = new Unbaked();
            root.generated = true;
            return root;
        }
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(modelId.getNamespace(), "models/" + modelId.getPath() + ".json");
        if (resources.getResource(file).isEmpty()) {
            // The game's own item parents are not on the class path; both lead to builtin/generated.
            if (modelId.getNamespace().equals("minecraft")
                    && (modelId.getPath().equals("item/generated") || modelId.getPath().equals("item/handheld"))) {
                // Both parents lead straight to builtin/generated here, so their display
                // transforms are lost and handheld items are held like generated ones; in the game
                // they are model files with display settings of their own.
                return resolve(resources, ResourceLocation.withDefaultNamespace(GENERATED), seen);
            }
            if (seen.size() == 1) {
                return null;
            }
            throw new IOException("Missing parent model " + file);
        }
        JsonObject json;
        try (Reader reader = resources.openAsReader(file)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        Unbaked model = json.has("parent")
                ? resolve(resources, ResourceLocation.parse(json.get("parent").getAsString()), seen)
                : new Unbaked();
        if (model == null) {
            throw new IOException("Missing parent of " + file);
        }
        if (json.has("elements")) {
            model.elements = json.getAsJsonArray("elements");
        }
        if (json.has("textures")) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("textures").entrySet()) {
                model.textures.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        if (json.has("display")) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("display").entrySet()) {
                ItemDisplayContext context = ItemDisplayContext.valueOf(entry.getKey().toUpperCase(Locale.ROOT));
                JsonObject t = entry.getValue().getAsJsonObject();
                // Translation and scale are taken unclamped here; the game clamps the translation,
                // after the 1/16 scaling, to -5..5 and the scale to -4..4.
                model.display.put(context, new ItemTransform(vector(t, "rotation", 0.0F),
                        vector(t, "translation", 0.0F).mul(1.0F / 16.0F), vector(t, "scale", 1.0F)));
            }
        }
        if (json.has("ambientocclusion")) {
            model.ambientOcclusion = json.get("ambientocclusion").getAsBoolean();
        }
        if (json.has("gui_light")) {
            model.guiLight = json.get("gui_light").getAsString();
        }
        return model;
    }

    private static Vector3f vector(JsonObject json, String key, float fallback) {
        if (!json.has(key)) {
            return new Vector3f(fallback);
        }
        JsonArray a = json.getAsJsonArray(key);
        return new Vector3f(a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat());
    }

    private String resolveTexture(Unbaked model, String reference) {
        String value = reference;
        for (int depth = 0; value != null && value.startsWith("#") && depth < 16; depth++) {
            value = model.textures.get(value.substring(1));
        }
        return value;
    }

    private TextureAtlasSprite sprite(Unbaked model, String reference) {
        String texture = resolveTexture(model, reference);
        return blockAtlas.getSprite(texture == null ? ResourceLocation.withDefaultNamespace("missingno") : ResourceLocation.parse(texture));
    }

    private BakedModel bake(Unbaked model) {
        List<BakedQuad> unculled = new ArrayList<>();
        Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);
        TextureAtlasSprite particle = model.textures.containsKey("particle") ? sprite(model, "#particle")
                : model.textures.containsKey("layer0") ? sprite(model, "#layer0") : sprite(model, "#missing");
        if (model.generated) {
            for (int layer = 0; model.textures.containsKey("layer" + layer); layer++) {
                TextureAtlasSprite s = sprite(model, "#layer" + layer);
                // Each layer gives only a front and a back quad here; the game's item model
                // generator also adds edge quads around the opaque pixels, which give the item its
                // one-pixel thickness.
                unculled.add(face(Direction.SOUTH, new Vector3f(0, 0, 7.5F), new Vector3f(16, 16, 8.5F), new float[] {0, 0, 16, 16}, s));
                unculled.add(face(Direction.NORTH, new Vector3f(0, 0, 7.5F), new Vector3f(16, 16, 8.5F), new float[] {16, 0, 0, 16}, s));
            }
        } else if (model.elements != null) {
            for (JsonElement e : model.elements) {
                JsonObject element = e.getAsJsonObject();
                // A missing from or to falls back to a full block here, where the game rejects the
                // element.
                Vector3f from = vector(element, "from", 0.0F);
                Vector3f to = vector(element, "to", 16.0F);
                for (Map.Entry<String, JsonElement> f : element.getAsJsonObject("faces").entrySet()) {
                    Direction direction = Direction.valueOf(f.getKey().toUpperCase(Locale.ROOT));
                    JsonObject faceJson = f.getValue().getAsJsonObject();
                    float[] uv = faceJson.has("uv") ? floats(faceJson.getAsJsonArray("uv")) : defaultUv(direction, from, to);
                    // The face's uv rotation, the element's rotation and the tintindex are not
                    // read here, though the game applies them.
                    BakedQuad quad = face(direction, from, to, uv, sprite(model, faceJson.get("texture").getAsString()));
                    if (faceJson.has("cullface")) {
                        Direction cull = Direction.valueOf(faceJson.get("cullface").getAsString().toUpperCase(Locale.ROOT));
                        culled.computeIfAbsent(cull, d -> new ArrayList<>()).add(quad);
                    } else {
                        unculled.add(quad);
                    }
                }
            }
        }
        boolean ao = model.ambientOcclusion == null || model.ambientOcclusion;
        boolean blockLight = !"front".equals(model.guiLight);
        return new SimpleBakedModel(unculled, culled, ao, !model.generated, blockLight, particle,
                new ItemTransforms(model.display));
    }

    private BakedModel bakeCube(TextureAtlasSprite sprite) {
        List<BakedQuad> quads = new ArrayList<>();
        for (Direction direction : Direction.values()) {
            quads.add(face(direction, new Vector3f(0, 0, 0), new Vector3f(16, 16, 16), new float[] {0, 0, 16, 16}, sprite));
        }
        return new SimpleBakedModel(quads, Map.of(), true, true, true, sprite, ItemTransforms.NO_TRANSFORMS);
    }

    private static float[] floats(JsonArray array) {
        return new float[] {array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat(), array.get(3).getAsFloat()};
    }

    /** The face's texture region when the json gives none: the element's extent on that face. */
    private static float[] defaultUv(Direction d, Vector3f f, Vector3f t) {
        // For DOWN, NORTH and EAST the game mirrors these ranges (NORTH, for example, takes 16 -
        // to.x to 16 - from.x), while here they equal those of UP, SOUTH and WEST.
        return switch (d) {
            case DOWN, UP -> new float[] {f.x, f.z, t.x, t.z};
            case NORTH, SOUTH -> new float[] {f.x, 16 - t.y, t.x, 16 - f.y};
            case WEST, EAST -> new float[] {f.z, 16 - t.y, t.z, 16 - f.y};
        };
    }

    /** One face of the box from..to (in 1/16 block), corners top-left, bottom-left, bottom-right, top-right. */
    private static BakedQuad face(Direction d, Vector3f from, Vector3f to, float[] uv, TextureAtlasSprite sprite) {
        float fx = from.x / 16, fy = from.y / 16, fz = from.z / 16;
        float tx = to.x / 16, ty = to.y / 16, tz = to.z / 16;
        float[] p = switch (d) {
            case DOWN -> new float[] {fx, fy, tz, fx, fy, fz, tx, fy, fz, tx, fy, tz};
            case UP -> new float[] {fx, ty, fz, fx, ty, tz, tx, ty, tz, tx, ty, fz};
            case NORTH -> new float[] {tx, ty, fz, tx, fy, fz, fx, fy, fz, fx, ty, fz};
            case SOUTH -> new float[] {fx, ty, tz, fx, fy, tz, tx, fy, tz, tx, ty, tz};
            case WEST -> new float[] {fx, ty, fz, fx, fy, fz, fx, fy, tz, fx, ty, tz};
            case EAST -> new float[] {tx, ty, tz, tx, fy, tz, tx, fy, fz, tx, ty, fz};
        };
        float u0 = atlasU(sprite, uv[0]);
        float v0 = atlasV(sprite, uv[1]);
        float u1 = atlasU(sprite, uv[2]);
        float v1 = atlasV(sprite, uv[3]);
        return new BakedQuad(p, new float[] {u0, v0, u0, v1, u1, v1, u1, v0}, d, sprite);
    }

    private static float atlasU(TextureAtlasSprite sprite, float u) {
        return sprite.getU0() + (sprite.getU1() - sprite.getU0()) * u / 16.0F;
    }

    private static float atlasV(TextureAtlasSprite sprite, float v) {
        return sprite.getV0() + (sprite.getV1() - sprite.getV0()) * v / 16.0F;
    }
}
