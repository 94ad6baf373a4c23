// Plain stand-in for NeoForge's GlStateBackup (written from the mod's calls alone).
package net.neoforged.neoforge.client;

/**
 * A snapshot of the render state that RenderSystem.backupGlState fills and restoreGlState puts
 * back.
 */
public final class GlStateBackup {
    public boolean blendEnabled;
    public int blendSrcRgb;
    public int blendDstRgb;
    public int blendSrcAlpha;
    public int blendDstAlpha;
    public boolean depthEnabled;
    public boolean depthMask;
    public int depthFunc;
    public boolean cullEnabled;
    public boolean polyOffsetFillEnabled;
    public boolean colorLogicEnabled;
    public boolean scissorEnabled;
    public boolean[] colorMask = new boolean[4];
}
