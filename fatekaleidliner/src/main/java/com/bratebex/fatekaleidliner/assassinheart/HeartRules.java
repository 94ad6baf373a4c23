/*
 * Gathers the fixed numbers and checks used by the heart ability: whether a player is equipped for
 * it, which living entity they are aiming at, whether charging is complete, whether a deadline has
 * passed, and how much health remains after the drain.
 */
package com.bratebex.fatekaleidliner.assassinheart;

import com.bratebex.fatekaleidliner.classcard.ModClassCardEffects;
import com.bratebex.fatekaleidliner.item.AssassinDaggerItem;

import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** 夺心的规则与常量：装备判定、视线锁定目标与时间判定。 */
public final class HeartRules {
    public static final int CHARGE = 40;
    public static final int LIFE = 600;
    public static final int EXTEND = 12;
    public static final int CONTACT = 15;
    public static final int RETURN = 27;
    public static final double RANGE = 25.0;

    private HeartRules() {
    }

    /**
     * True only for a living, non-spectator player with the assassin form effect, an empty main
     * hand and an assassin dagger in the offhand.
     */
    public static boolean equipped(Player p) {
        return p.isAlive() && !p.isSpectator()
                && p.hasEffect(ModClassCardEffects.ASSASSIN_FORM)
                && p.getMainHandItem().isEmpty()
                && p.getOffhandItem().getItem() instanceof AssassinDaggerItem;
    }

    /**
     * Returns the nearest living entity whose slightly enlarged box meets the look ray within
     * RANGE blocks without a solid block in between, or null.
     */
    public static LivingEntity aim(Player p) {
        Vec3 eye = p.getEyePosition();
        Vec3 end = eye.add(p.getLookAngle().scale(RANGE));
        BlockHitResult block = p.level().clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // Squared distances throughout. If the ray misses every block, the hit location is the
        // ray's end, so nearest starts at 625; a wall 10 blocks away lowers it to 100.
        double nearest = Math.min(RANGE * RANGE, eye.distanceToSqr(block.getLocation()));
        LivingEntity result = null;
        // The search box is the player's box swept along the look ray and widened by one block,
        // which narrows the candidates before the exact ray test.
        for (LivingEntity e : p.level().getEntitiesOfClass(LivingEntity.class,
                p.getBoundingBox().expandTowards(p.getLookAngle().scale(RANGE)).inflate(1.0),
                other -> other != p && other.isAlive() && !other.isSpectator() && !(other instanceof ArmorStand))) {
            Optional<Vec3> hit = e.getBoundingBox().inflate(0.08).clip(eye, end);
            // An eye inside the box counts as distance 0 so a touching entity wins. A missed ray
            // gives MAX_VALUE, which is always above nearest and so never selected.
            double distance = e.getBoundingBox().contains(eye) ? 0.0
                    : hit.map(eye::distanceToSqr).orElse(Double.MAX_VALUE);
            // With an equal distance the later entity in the list replaces the earlier one; an
            // entity 12 blocks away behind a wall 10 blocks away gives 144 > 100 and is rejected.
            if (distance <= nearest) {
                nearest = distance;
                result = e;
            }
        }
        return result;
    }

    /**
     * Charging is complete once elapsed reaches CHARGE, so 39 returns false and 40 returns true.
     */
    public static boolean ready(long elapsed) {
        return elapsed >= CHARGE;
    }

    /**
     * The deadline tick itself already counts as expired.
     */
    public static boolean expired(long now, long deadline) {
        return now >= deadline;
    }

    /**
     * Subtracts 300 and floors the result at zero: 450 gives 150, while 20 gives 0.
     */
    public static float drain(float health) {
        return Math.max(0.0F, health - 300.0F);
    }
}
