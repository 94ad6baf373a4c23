// Plain stand-in for Minecraft's RenderStateShard (written from the mod's calls alone).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

/** One named piece of render state: what to set before drawing a batch and undo after. */
public abstract class RenderStateShard {
    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    protected static final TransparencyStateShard NO_TRANSPARENCY = new TransparencyStateShard("no_transparency",
            RenderSystem::disableBlend, () -> {
            });
    protected static final TransparencyStateShard ADDITIVE_TRANSPARENCY = blending("additive_transparency",
            GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE);
    protected static final TransparencyStateShard LIGHTNING_TRANSPARENCY = blending("lightning_transparency",
            GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
    protected static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard(
            "translucent_transparency", () -> {
                RenderSystem.enableBlend();
                RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA,
                        GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE,
                        GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            }, RenderStateShard::endBlending);
    /** The stand-in ships no vanilla shader programs, so this shard selects none. */
    protected static final ShaderStateShard POSITION_COLOR_SHADER = new ShaderStateShard();
    protected static final CullStateShard CULL = new CullStateShard(true);
    protected static final CullStateShard NO_CULL = new CullStateShard(false);
    protected static final DepthTestStateShard NO_DEPTH_TEST = new DepthTestStateShard("always", GL11.GL_ALWAYS);
    protected static final DepthTestStateShard LEQUAL_DEPTH_TEST = new DepthTestStateShard("<=", GL11.GL_LEQUAL);
    protected static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard(true, false);
    protected static final WriteMaskStateShard COLOR_DEPTH_WRITE = new WriteMaskStateShard(true, true);
    /** The main target is bound throughout level rendering, so nothing needs switching. */
    protected static final OutputStateShard MAIN_TARGET = new OutputStateShard("main_target", () -> {
    }, () -> {
    });

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void setupRenderState() {
        setupState.run();
    }

    public void clearRenderState() {
        clearState.run();
    }

    @Override
    public String toString() {
        return name;
    }

    private static TransparencyStateShard blending(String name, GlStateManager.SourceFactor source,
            GlStateManager.DestFactor dest) {
        return new TransparencyStateShard(name, () -> {
            RenderSystem.enableBlend();
            RenderSystem.blendFuncSeparate(source, dest, source, dest);
        }, RenderStateShard::endBlending);
    }

    private static void endBlending() {
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
    }

    protected static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    /** Selects the shader for the batch; the supplier is read at draw time. */
    protected static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader", () -> RenderSystem.setShader(shader), () -> {
            });
        }

        public ShaderStateShard() {
            super("no_shader", () -> RenderSystem.setShader(() -> null), () -> {
            });
        }
    }

    /** Binds the texture to unit 0 while drawing. */
    protected static class TextureStateShard extends RenderStateShard {
        final ResourceLocation texture;

        public TextureStateShard(ResourceLocation texture) {
            super("texture[" + texture + "]", () -> {
                RenderSystem.activeTexture(GL13.GL_TEXTURE0);
                // The texture is bound directly here, while Minecraft's shard applies its blur and
                // mipmap filter and records the texture with RenderSystem.setShaderTexture for
                // unit 0.
                RenderSystem.bindTexture(Minecraft.getInstance().getTextureManager().getTexture(texture).getId());
            }, () -> {
            });
            this.texture = texture;
        }
    }

    protected static class CullStateShard extends RenderStateShard {
        public CullStateShard(boolean cull) {
            super(cull ? "cull" : "no_cull", () -> {
                if (!cull) {
                    RenderSystem.disableCull();
                }
            }, () -> {
                if (!cull) {
                    RenderSystem.enableCull();
                }
            });
        }
    }

    protected static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String functionName, int function) {
            super("depth_test[" + functionName + "]", () -> {
                if (function != GL11.GL_ALWAYS) {
                    RenderSystem.enableDepthTest();
                    RenderSystem.depthFunc(function);
                }
            }, () -> {
                if (function != GL11.GL_ALWAYS) {
                    RenderSystem.disableDepthTest();
                    RenderSystem.depthFunc(GL11.GL_LEQUAL);
                }
            });
        }
    }

    protected static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
            super("write_mask[color=" + writeColor + ", depth=" + writeDepth + "]", () -> {
                if (!writeDepth) {
                    RenderSystem.depthMask(false);
                }
                if (!writeColor) {
                    RenderSystem.colorMask(false, false, false, false);
                }
            }, () -> {
                RenderSystem.depthMask(true);
                RenderSystem.colorMask(true, true, true, true);
            });
        }
    }

    protected static class OutputStateShard extends RenderStateShard {
        public OutputStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }
}
