// Plain stand-in for Minecraft's PostChain (written from the mod's calls alone).
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.Uniform;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/**
 * A post-processing chain read from its json: named temporary targets and passes that each run a
 * program (shaders/program/&lt;name&gt;.json) from one target into another. Running a pass binds its
 * output target; there are no pixels to process.
 */
public class PostChain implements AutoCloseable {
    private static final String MAIN = "minecraft:main";

    private final RenderTarget screenTarget;
    private final Map<String, RenderTarget> targets = new LinkedHashMap<>();
    private final List<Pass> passes = new ArrayList<>();

    public PostChain(TextureManager textureManager, ResourceProvider resources, RenderTarget screenTarget,
            ResourceLocation location) throws IOException {
        this.screenTarget = screenTarget;
        JsonObject json = ShaderInstance.readJson(resources, location);
        if (json.has("targets")) {
            for (JsonElement target : json.getAsJsonArray("targets")) {
                String name = target.isJsonObject() ? target.getAsJsonObject().get("name").getAsString()
                        : target.getAsString();
                // Each target is sized to the screen, while Minecraft's PostChain honours a
                // target's own width and height fields.
                targets.put(name, new RenderTarget(screenTarget.width, screenTarget.height));
            }
        }
        if (json.has("passes")) {
            for (JsonElement element : json.getAsJsonArray("passes")) {
                JsonObject pass = element.getAsJsonObject();
                String program = pass.get("name").getAsString();
                RenderTarget in = target(pass.get("intarget").getAsString());
                RenderTarget out = target(pass.get("outtarget").getAsString());
                ResourceLocation programId = ResourceLocation.parse(program);
                JsonObject programJson = ShaderInstance.readJson(resources, ResourceLocation.fromNamespaceAndPath(
                        programId.getNamespace(), "shaders/program/" + programId.getPath() + ".json"));
                requireSource(resources, programJson, "vertex", ".vsh");
                requireSource(resources, programJson, "fragment", ".fsh");
                Map<String, Uniform> uniforms = ShaderInstance.readUniforms(programJson);
                // Pass-level uniform values override the program's defaults.
                ShaderInstance.readUniforms(pass).forEach((name, value) -> {
                    // Uniforms that the program does not declare are skipped silently, while
                    // Minecraft's PostChain rejects them with an exception.
                    if (uniforms.containsKey(name)) {
                        uniforms.put(name, value);
                    }
                });
                passes.add(new Pass(program, in, out, uniforms));
            }
        }
    }

    /** A program's vertex or fragment source (shaders/program/&lt;name&gt;.vsh/.fsh) must exist. */
    private static void requireSource(ResourceProvider resources, JsonObject program, String key, String extension)
            throws IOException {
        if (!program.has(key)) {
            throw new IOException("Post program json lacks \"" + key + "\"");
        }
        ResourceLocation name = ResourceLocation.parse(program.get(key).getAsString());
        ResourceLocation file = ResourceLocation.fromNamespaceAndPath(name.getNamespace(),
                "shaders/program/" + name.getPath() + extension);
        if (resources.getResource(file).isEmpty()) {
            throw new FileNotFoundException(file.toString());
        }
    }

    private RenderTarget target(String name) throws IOException {
        if (name.equals(MAIN) || name.equals("main")) {
            return screenTarget;
        }
        RenderTarget target = targets.get(name);
        if (target == null) {
            throw new IOException("Post chain refers to unknown target " + name);
        }
        return target;
    }

    public RenderTarget getTempTarget(String name) {
        return targets.get(name);
    }

    public void resize(int width, int height) {
        for (RenderTarget target : targets.values()) {
            target.resize(width, height);
        }
    }

    /** Sets the uniform in every pass whose program declares it. */
    public void setUniform(String name, float value) {
        for (Pass pass : passes) {
            Uniform uniform = pass.uniforms.get(name);
            if (uniform != null) {
                uniform.set(value);
            }
        }
    }

    /** Runs the passes in order, each writing into its output target, then rebinds the screen. */
    public void process(float partialTick) {
        // This only binds targets and ignores partialTick, whereas Minecraft's passes draw a
        // full-screen quad through their program and advance the chain's time from partialTick.
        for (Pass pass : passes) {
            pass.out.bindWrite(false);
        }
        screenTarget.bindWrite(false);
    }

    @Override
    public void close() {
        // This only forgets the targets and passes, while Minecraft's close also frees each
        // target's buffers and each pass's program.
        targets.clear();
        passes.clear();
    }

    private record Pass(String program, RenderTarget in, RenderTarget out, Map<String, Uniform> uniforms) {
    }
}
