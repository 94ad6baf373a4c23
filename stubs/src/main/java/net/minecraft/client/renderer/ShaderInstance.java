// Plain stand-in for Minecraft's ShaderInstance (written from the mod's calls alone).
package net.minecraft.client.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;

/**
 * A core shader program read from shaders/core/&lt;name&gt;.json with its vertex and fragment
 * sources. Nothing is compiled (no GL context); the program keeps its uniforms by name and its
 * sampler bindings, and applying it makes it the program in use.
 */
public class ShaderInstance {
    private final String name;
    private final VertexFormat vertexFormat;
    private final int programId;
    private final Map<String, Uniform> uniforms;
    private final List<String> samplerNames = new ArrayList<>();
    private final Map<String, Integer> samplers = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat vertexFormat)
            throws IOException {
        this.name = location.toString();
        this.vertexFormat = vertexFormat;
        JsonObject json = readJson(provider, ResourceLocation.fromNamespaceAndPath(location.getNamespace(),
                "shaders/core/" + location.getPath() + ".json"));
        // The program sources must exist even though nothing compiles them.
        requireSource(provider, json, "vertex", ".vsh");
        requireSource(provider, json, "fragment", ".fsh");
        if (json.has("samplers")) {
            for (JsonElement sampler : json.getAsJsonArray("samplers")) {
                samplerNames.add(sampler.getAsJsonObject().get("name").getAsString());
            }
        }
        this.uniforms = readUniforms(json);
        this.programId = GL20.glCreateProgram();
    }

    /** The uniform of that name, or a detached one (setting it changes nothing) when absent. */
    public Uniform safeGetUniform(String uniformName) {
        Uniform uniform = uniforms.get(uniformName);
        // A new detached uniform is made on each miss, while Minecraft returns one shared dummy
        // uniform.
        return uniform != null ? uniform : new Uniform(uniformName, 16);
    }

    public void setSampler(String samplerName, int textureId) {
        samplers.put(samplerName, textureId);
    }

    public void setDefaultUniforms(VertexFormat.Mode mode, Matrix4f modelView, Matrix4f projection, Window window) {
        // Only the matrices and screen size are filled, while Minecraft's version also sets the
        // colour modulator, fog, game time and light uniforms, among others.
        Uniform uniform = uniforms.get("ModelViewMat");
        if (uniform != null) {
            uniform.set(modelView);
        }
        uniform = uniforms.get("ProjMat");
        if (uniform != null) {
            uniform.set(projection);
        }
        uniform = uniforms.get("ScreenSize");
        if (uniform != null) {
            uniform.set((float) window.getWidth(), (float) window.getHeight());
        }
    }

    /** Makes this the program in use and binds each declared sampler to its texture unit. */
    public void apply() {
        // Values set on uniforms are never uploaded here, while Minecraft's apply uploads each
        // changed uniform to the program.
        GlStateManager._glUseProgram(programId);
        for (int unit = 0; unit < samplerNames.size(); unit++) {
            RenderSystem.activeTexture(GL13.GL_TEXTURE0 + unit);
            RenderSystem.bindTexture(samplers.getOrDefault(samplerNames.get(unit), 0));
        }
        RenderSystem.activeTexture(GL13.GL_TEXTURE0);
    }

    public void clear() {
        GlStateManager._glUseProgram(0);
    }

    public int getId() {
        return programId;
    }

    @Override
    public String toString() {
        return "ShaderInstance[" + name + ", " + vertexFormat + "]";
    }

    static JsonObject readJson(ResourceProvider provider, ResourceLocation file) throws IOException {
        try (Reader reader = provider.openAsReader(file)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** Uniforms declared as {"name", "count", "values"}, filled with their default values. */
    static Map<String, Uniform> readUniforms(JsonObject json) {
        Map<String, Uniform> result = new LinkedHashMap<>();
        if (json.has("uniforms")) {
            for (JsonElement element : json.getAsJsonArray("uniforms")) {
                JsonObject object = element.getAsJsonObject();
                String uniformName = object.get("name").getAsString();
                JsonArray values = object.has("values") ? object.getAsJsonArray("values") : new JsonArray();
                // A missing count or values field falls back to a default here, and short value
                // lists are padded with zeros. Minecraft requires both fields and rejects a values
                // list of more than one entry whose size differs from count.
                int count = object.has("count") ? object.get("count").getAsInt() : Math.max(1, values.size());
                float[] defaults = new float[count];
                for (int i = 0; i < Math.min(count, values.size()); i++) {
                    defaults[i] = values.get(i).getAsFloat();
                }
                Uniform uniform = new Uniform(uniformName, count);
                uniform.set(defaults);
                result.put(uniformName, uniform);
            }
        }
        return result;
    }

    private static void requireSource(ResourceProvider provider, JsonObject json, String key, String extension)
            throws IOException {
        if (!json.has(key)) {
            throw new IOException("Shader json lacks \"" + key + "\"");
        }
        ResourceLocation program = ResourceLocation.parse(json.get(key).getAsString());
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(program.getNamespace(),
                "shaders/core/" + program.getPath() + extension);
        if (provider.getResource(file).isEmpty()) {
            throw new FileNotFoundException(file.toString());
        }
    }
}
