// Plain stand-in for Minecraft's RenderType (written from the mod's calls alone).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * A vertex format plus the render state its batches are drawn with. With no GPU, drawing a batch
 * runs the state's setup and clear and counts the vertices drawn (see {@link #drawnVertices()}).
 */
public class RenderType extends RenderStateShard {
    private static final Map<ResourceLocation, RenderType> ENTITY_TRANSLUCENT_EMISSIVE = new HashMap<>();
    private static final Map<ResourceLocation, RenderType> ENTITY_CUTOUT_NO_CULL = new HashMap<>();
    private static final Map<ResourceLocation, RenderType> OUTLINE = new HashMap<>();
    private static final RenderType DEBUG_QUADS = create("debug_quads", DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS, 1536, false, false, CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER).setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(NO_CULL).createCompositeState(false));

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;
    private final CompositeState state;
    private int drawnVertices;

    private RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        super(name, () -> state.shards.forEach(RenderStateShard::setupRenderState),
                () -> state.shards.forEach(RenderStateShard::clearRenderState));
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
        this.state = state;
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    /** Self-lit translucent entity geometry; one instance per texture. */
    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        // No shader, lightmap or overlay shard is set, so this type selects no shader, while
        // Minecraft's type uses its emissive entity shader with the overlay.
        return ENTITY_TRANSLUCENT_EMISSIVE.computeIfAbsent(texture, location -> create(
                "entity_translucent_emissive", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536,
                true, true, CompositeState.builder().setTextureState(new TextureStateShard(location))
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY).setCullState(NO_CULL)
                        .setWriteMaskState(COLOR_WRITE).createCompositeState(false)));
    }

    /** Opaque entity geometry with cut-out alpha and both faces; one instance per texture. */
    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        // No shader, lightmap or overlay shard is set, while Minecraft's type uses its cutout
        // no-cull entity shader with lightmap and overlay.
        return ENTITY_CUTOUT_NO_CULL.computeIfAbsent(texture, location -> create("entity_cutout_no_cull",
                DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, false,
                CompositeState.builder().setTextureState(new TextureStateShard(location))
                        .setTransparencyState(NO_TRANSPARENCY).setCullState(NO_CULL).createCompositeState(true)));
    }

    public static RenderType debugQuads() {
        return DEBUG_QUADS;
    }

    /** The silhouette type drawn for entity outlines, for types whose state asked for one. */
    public Optional<RenderType> outline() {
        if (!state.outline || state.texture == null) {
            return Optional.empty();
        }
        // This outline type draws into the main target with no shader, while Minecraft's outline
        // types use the outline shader and write into the outline target.
        return Optional.of(OUTLINE.computeIfAbsent(state.texture.texture, location -> create("outline",
                DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS, 1536, false, false,
                CompositeState.builder().setTextureState(new TextureStateShard(location)).setCullState(NO_CULL)
                        .setDepthTestState(NO_DEPTH_TEST).createCompositeState(false))));
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    /** Runs the render state around one draw of the mesh and counts its vertices. */
    public void draw(MeshData mesh) {
        try (mesh) {
            // Only this stub counts vertices, while Minecraft's draw just sets up the state, draws
            // the mesh and clears the state.
            drawnVertices += mesh.drawState().vertexCount();
            setupRenderState();
            try {
                BufferUploader.drawWithShader(mesh);
            } finally {
                clearRenderState();
            }
        }
    }

    /** Total vertices drawn with this type so far. */
    public int drawnVertices() {
        return drawnVertices;
    }

    @Override
    public String toString() {
        return "RenderType[" + name + ":" + state.shards + ", format=" + format + ", bufferSize=" + bufferSize
                + ", crumbling=" + affectsCrumbling + ", sort=" + sortOnUpload + "]";
    }

    /** The set of shards a render type applies, in the order they are set up. */
    public static final class CompositeState {
        final TextureStateShard texture;
        final boolean outline;
        final List<RenderStateShard> shards;

        private CompositeState(CompositeStateBuilder builder, boolean outline) {
            this.texture = builder.texture;
            this.outline = outline;
            List<RenderStateShard> list = new ArrayList<>();
            if (builder.texture != null) {
                list.add(builder.texture);
            }
            // Only seven kinds of shard are kept, while Minecraft's composite state also holds
            // lightmap, overlay, layering, texturing, line and colour-logic shards.
            list.add(builder.shader);
            list.add(builder.transparency);
            list.add(builder.depthTest);
            list.add(builder.cull);
            list.add(builder.writeMask);
            list.add(builder.output);
            this.shards = List.copyOf(list);
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        /** Unset shards keep the defaults: no texture or shader, opaque, depth-tested, culled, full writes. */
        public static final class CompositeStateBuilder {
            private TextureStateShard texture;
            private ShaderStateShard shader = new ShaderStateShard();
            private TransparencyStateShard transparency = NO_TRANSPARENCY;
            private DepthTestStateShard depthTest = LEQUAL_DEPTH_TEST;
            private CullStateShard cull = CULL;
            private WriteMaskStateShard writeMask = COLOR_DEPTH_WRITE;
            private OutputStateShard output = MAIN_TARGET;

            private CompositeStateBuilder() {
            }

            public CompositeStateBuilder setTextureState(TextureStateShard texture) {
                this.texture = texture;
                return this;
            }

            public CompositeStateBuilder setShaderState(ShaderStateShard shader) {
                this.shader = shader;
                return this;
            }

            public CompositeStateBuilder setTransparencyState(TransparencyStateShard transparency) {
                this.transparency = transparency;
                return this;
            }

            public CompositeStateBuilder setDepthTestState(DepthTestStateShard depthTest) {
                this.depthTest = depthTest;
                return this;
            }

            public CompositeStateBuilder setCullState(CullStateShard cull) {
                this.cull = cull;
                return this;
            }

            public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard writeMask) {
                this.writeMask = writeMask;
                return this;
            }

            public CompositeStateBuilder setOutputState(OutputStateShard output) {
                this.output = output;
                return this;
            }

            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(this, outline);
            }
        }
    }
}
