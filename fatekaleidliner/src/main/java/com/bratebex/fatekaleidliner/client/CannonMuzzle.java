package com.bratebex.fatekaleidliner.client;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;

/**
 * Emit point of the cannon, placed ahead of and slightly below the player's eye.
 */
final class CannonMuzzle {
    /** Forward offset along the aim ray (m). */
    static final double MUZZLE_FORWARD = 1.2D;

    /** Drop below the eye (m), clamped in {@link #origin}. */
    static final double MUZZLE_DROP = 0.5D;

    /** The drop is limited so the eye point minus the drop stays at least this high above the feet. */
    private static final double MIN_ABOVE_FEET = 0.25D;

    /** Sideways offset of each hand point from the emit point (m). */
    private static final double HAND_SPREAD = 0.34D;

    /** How far below the emit point the hand points sit (m). */
    private static final double HAND_DROP = 0.18D;

    private CannonMuzzle() {}

    static Vec3 origin(AbstractClientPlayer player, float partialTick) {
        Vec3 look = player.getLookAngle();
        // A zero-length look would normalise to NaN, so +Z is used instead.
        if (look.lengthSqr() < 1.0E-6D) look = new Vec3(0.0D, 0.0D, 1.0D);
        else look = look.normalize();
        // Keeps the point above the feet when the eye height is small. For eye height 1.62 the
        // drop is 0.5; for 0.4 it is 0.15.
        double drop = Math.min(MUZZLE_DROP, player.getEyeHeight() - MIN_ABOVE_FEET);
        return player.getEyePosition(partialTick)
                .add(look.scale(MUZZLE_FORWARD))
                .add(0.0D, -drop, 0.0D);
    }

    /**
     * Hand point: the emit point shifted to the player's true left or right, perpendicular
     * to the aim line, and dropped slightly. Falls back to the emit point when no sideways
     * direction can be found.
     */
    static Vec3 hand(AbstractClientPlayer player, float partialTick, boolean mainHand) {
        Vec3 look = player.getLookAngle();
        if (look.lengthSqr() < 1.0E-6D) look = new Vec3(0.0D, 0.0D, 1.0D);
        else look = look.normalize();

        // When looking almost straight up or down, a cross product with Y would nearly vanish, so
        // X is used as the up reference.
        Vec3 worldUp = Math.abs(look.y) > 0.99D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        // look × up points to the player's right. For example, look +Z gives -X.
        Vec3 right = look.cross(worldUp);
        if (right.lengthSqr() < 1.0E-6D) return origin(player, partialTick);
        right = right.normalize();

        // True for the main hand of a right-handed player or the off hand of a left-handed one.
        boolean rightSide = (player.getMainArm() == HumanoidArm.RIGHT) == mainHand;
        double sideways = rightSide ? HAND_SPREAD : -HAND_SPREAD;
        return origin(player, partialTick)
                .add(right.scale(sideways))
                .add(0.0D, -HAND_DROP, 0.0D);
    }
}
