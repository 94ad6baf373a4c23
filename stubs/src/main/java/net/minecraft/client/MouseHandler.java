// Plain stand-in for Minecraft's MouseHandler (written for the stand-in's client, which has no window).
package net.minecraft.client;

/**
 * Where the mouse pointer is, in window pixels. There is no window here, so whoever plays the user
 * moves it with {@link #setPos}; screens are drawn with this position scaled to GUI pixels.
 */
public class MouseHandler {
    private double xpos;
    private double ypos;

    public void setPos(double xpos, double ypos) {
        this.xpos = xpos;
        this.ypos = ypos;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }
}
