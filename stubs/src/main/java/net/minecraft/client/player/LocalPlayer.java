// Plain stand-in for Minecraft's LocalPlayer (written from the mod's calls alone).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The player this client controls. Each tick its {@link #input} is read from the movement keys
 * (slowed while sneaking), {@link MovementInputUpdateEvent} lets mods change it, and a press or
 * release of the sneak key sets the shift state.
 */
public class LocalPlayer extends AbstractClientPlayer {
    public Input input = new Input();
    private boolean wasShiftKeyDown;
    private boolean wasJumping;
    /** Ticks left in which a second press of jump toggles flying. */
    private int jumpTriggerTime;

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** Reads this tick's movement input and hands it to the listeners. */
    public void updateInput(Minecraft minecraft) {
        input.tick(minecraft.options, isShiftKeyDown());
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
        // Pressing or releasing the sneak key changes the shift state (as the game reports it).
        if (input.shiftKeyDown != wasShiftKeyDown) {
            setShiftKeyDown(input.shiftKeyDown);
            wasShiftKeyDown = input.shiftKeyDown;
        }
        // A second press of jump within 7 ticks of the first toggles flying, for a player who may fly.
        if (input.jumping && !wasJumping && getAbilities().mayfly) {
            if (jumpTriggerTime == 0) {
                jumpTriggerTime = 7;
            } else {
                getAbilities().flying = !getAbilities().flying;
                jumpTriggerTime = 0;
            }
        } else if (jumpTriggerTime > 0) {
            jumpTriggerTime--;
        }
        wasJumping = input.jumping;
        // Walking forward (not sneaking) with the sprint key held starts sprinting; no longer walking
        // forward, or sneaking, ends it.
        if (input.forwardImpulse < 0.8F || isShiftKeyDown()) {
            setSprinting(false);
        } else if (minecraft.options.keySprint.isDown()) {
            setSprinting(true);
        }
    }
}
