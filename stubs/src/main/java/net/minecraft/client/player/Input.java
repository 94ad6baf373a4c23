// Plain stand-in for Minecraft's Input (written from the mod's calls alone).
package net.minecraft.client.player;

import net.minecraft.client.Options;

/** The local player's movement input of this tick, read from the movement keys. */
public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean jumping;
    public boolean shiftKeyDown;

    /** Reads the keys: each axis is +1, -1 or 0; sneaking scales both impulses to 0.3. */
    public void tick(Options options, boolean slowDown) {
        up = options.keyUp.isDown();
        down = options.keyDown.isDown();
        left = options.keyLeft.isDown();
        right = options.keyRight.isDown();
        jumping = options.keyJump.isDown();
        shiftKeyDown = options.keyShift.isDown();
        forwardImpulse = up == down ? 0.0F : (up ? 1.0F : -1.0F);
        leftImpulse = left == right ? 0.0F : (left ? 1.0F : -1.0F);
        if (slowDown) {
            forwardImpulse *= 0.3F;
            leftImpulse *= 0.3F;
        }
    }
}
