// Plain stand-in for Minecraft's RenderSystem (written from the mod's calls alone).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.neoforged.neoforge.client.GlStateBackup;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;

/** Render state calls; with no GL context they land in the recording GL functions. */
public final class RenderSystem {
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static Supplier<ShaderInstance> shader = () -> null;

    private RenderSystem() {
    }

    /**
     * These calls go straight to GL every time and check no thread. Minecraft's RenderSystem
     * asserts the render thread, and its GlStateManager skips a call when its cached state already
     * matches.
     */
    public static void enableDepthTest() {
        GL11.glEnable(GL11.GL_DEPTH_TEST);
    }

    public static void disableDepthTest() {
        GL11.glDisable(GL11.GL_DEPTH_TEST);
    }

    public static void depthFunc(int function) {
        GL11.glDepthFunc(function);
    }

    public static void depthMask(boolean flag) {
        GL11.glDepthMask(flag);
    }

    public static void enableCull() {
        GL11.glEnable(GL11.GL_CULL_FACE);
    }

    public static void disableCull() {
        GL11.glDisable(GL11.GL_CULL_FACE);
    }

    public static void disableScissor() {
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }

    public static void disablePolygonOffset() {
        GL11.glDisable(GL11.GL_POLYGON_OFFSET_FILL);
    }

    public static void disableColorLogicOp() {
        GL11.glDisable(GL11.GL_COLOR_LOGIC_OP);
    }

    public static void enableBlend() {
        GL11.glEnable(GL11.GL_BLEND);
    }

    public static void disableBlend() {
        GL11.glDisable(GL11.GL_BLEND);
    }

    public static void blendEquation(int mode) {
        GL14.glBlendEquation(mode);
    }

    public static void blendFuncSeparate(GlStateManager.SourceFactor srcRgb, GlStateManager.DestFactor dstRgb,
            GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {
        GL14.glBlendFuncSeparate(srcRgb.value, dstRgb.value, srcAlpha.value, dstAlpha.value);
    }

    /** Plain alpha blending for colour, additive-over for alpha. */
    public static void defaultBlendFunc() {
        blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
    }

    public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        GL11.glColorMask(red, green, blue, alpha);
    }

    public static void activeTexture(int texture) {
        GL13.glActiveTexture(texture);
    }

    public static void bindTexture(int texture) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
    }

    public static void viewport(int x, int y, int width, int height) {
        GL11.glViewport(x, y, width, height);
    }

    /**
     * The supplier is kept and called again on each getShader. Minecraft's setShader calls the
     * supplier once and stores the shader it returns.
     */
    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier;
    }

    /** The shader the last render state chose; null when none is loaded. */
    public static ShaderInstance getShader() {
        return shader.get();
    }

    /** The stand-in keeps view transforms in the pose stacks, so this matrix stays identity. */
    public static Matrix4f getModelViewMatrix() {
        return MODEL_VIEW;
    }

    public static void backupGlState(GlStateBackup state) {
        state.blendEnabled = GL11.glIsEnabled(GL11.GL_BLEND);
        state.blendSrcRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        state.blendDstRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
        state.blendSrcAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        state.blendDstAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        state.depthEnabled = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        state.depthMask = GL11.glGetInteger(GL11.GL_DEPTH_WRITEMASK) != 0;
        state.depthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
        state.cullEnabled = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        state.polyOffsetFillEnabled = GL11.glIsEnabled(GL11.GL_POLYGON_OFFSET_FILL);
        state.colorLogicEnabled = GL11.glIsEnabled(GL11.GL_COLOR_LOGIC_OP);
        state.scissorEnabled = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, state.colorMask);
    }

    public static void restoreGlState(GlStateBackup state) {
        capability(GL11.GL_BLEND, state.blendEnabled);
        GL14.glBlendFuncSeparate(state.blendSrcRgb, state.blendDstRgb, state.blendSrcAlpha, state.blendDstAlpha);
        capability(GL11.GL_DEPTH_TEST, state.depthEnabled);
        GL11.glDepthMask(state.depthMask);
        GL11.glDepthFunc(state.depthFunc);
        capability(GL11.GL_CULL_FACE, state.cullEnabled);
        capability(GL11.GL_POLYGON_OFFSET_FILL, state.polyOffsetFillEnabled);
        capability(GL11.GL_COLOR_LOGIC_OP, state.colorLogicEnabled);
        capability(GL11.GL_SCISSOR_TEST, state.scissorEnabled);
        GL11.glColorMask(state.colorMask[0], state.colorMask[1], state.colorMask[2], state.colorMask[3]);
    }

    private static void capability(int capability, boolean enabled) {
        if (enabled) {
            GL11.glEnable(capability);
        } else {
            GL11.glDisable(capability);
        }
    }
}
