// Plain stand-in for the Iris shader mod's public API (written from the mod's calls alone).
package net.irisshaders.iris.api.v0;

/**
 * Whether a shader pack is in use: none is until {@link #setShaderPackInUse(boolean)} switches one
 * on. While a pack is in use, each frame's level drawing starts with a shadow pass (run through
 * {@link #renderShadowPass(Runnable)}), during which {@link #isRenderingShadowPass()} is true.
 */
public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    private boolean shaderPackInUse;
    private boolean renderingShadowPass;

    private IrisApi() {
    }

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return shaderPackInUse;
    }

    public boolean isRenderingShadowPass() {
        return renderingShadowPass;
    }

    /** Switches the (imaginary) shader pack on or off. */
    public void setShaderPackInUse(boolean inUse) {
        this.shaderPackInUse = inUse;
    }

    /** Runs the drawing of a shadow pass: the flag is set while it runs. Needs a pack in use. */
    public void renderShadowPass(Runnable pass) {
        if (!shaderPackInUse) {
            throw new IllegalStateException("No shader pack in use, so there is no shadow pass");
        }
        renderingShadowPass = true;
        try {
            pass.run();
        } finally {
            renderingShadowPass = false;
        }
    }
}
