// Plain stand-in for Minecraft's Explosion (written from the mod's calls alone).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A blast at a point with a radius. Plain rules of this stand-in: a block whose centre lies
 * within the radius is blown when breakable and its hardness is below 4 x (radius - distance);
 * entities within twice the radius take damage and a push scaled by nearness and by how much of
 * their box the blast can see.
 */
public class Explosion {
    public enum BlockInteraction { KEEP, DESTROY }

    private final Level level;
    private final Entity source;
    private final DamageSource damageSource;
    private final double x, y, z;
    private final float radius;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator,
                     double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.damageSource = damageSource;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.blockInteraction = blockInteraction;
    }

    /** Picks the blocks to blow (when blocks are affected) and hurts and pushes the entities near. */
    public void explode() {
        Vec3 center = new Vec3(x, y, z);
        if (blockInteraction != BlockInteraction.KEEP) {
            int r = Mth.floor(radius) + 1;
            for (int bx = Mth.floor(x) - r; bx <= Mth.floor(x) + r; bx++)
                for (int by = Mth.floor(y) - r; by <= Mth.floor(y) + r; by++)
                    for (int bz = Mth.floor(z) - r; bz <= Mth.floor(z) + r; bz++) {
                        BlockPos pos = new BlockPos(bx, by, bz);
                        double distance = center.distanceTo(new Vec3(bx + 0.5, by + 0.5, bz + 0.5));
                        if (distance > radius || !level.isLoaded(pos)) continue;
                        BlockState state = level.getBlockState(pos);
                        float hardness = state.getDestroySpeed(level, pos);
                        if (!state.isAir() && !state.liquid() && hardness >= 0.0f && hardness < 4.0 * (radius - distance)) toBlow.add(pos);
                    }
        }
        double reach = radius * 2.0;
        AABB area = new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach);
        for (Entity entity : level.getEntities(null, area, e -> true)) {
            Vec3 at = entity.getBoundingBox().getCenter();
            double distance = at.distanceTo(center);
            if (distance > reach) continue;
            double impact = (1.0 - distance / reach) * exposure(center, entity.getBoundingBox());
            if (impact <= 0.0) continue;
            entity.hurt(damageSource, (float) (impact * (radius * 7.0 + 1.0)));
            Vec3 away = distance < 1.0E-6 ? Vec3.ZERO : at.subtract(center).normalize();
            entity.setDeltaMovement(entity.getDeltaMovement().add(away.scale(impact)));
        }
    }

    /** Share of the box's eight corners and centre that a ray from the blast reaches unblocked. */
    private double exposure(Vec3 center, AABB box) {
        List<Vec3> points = new ArrayList<>();
        for (double px : new double[] {box.minX, box.maxX})
            for (double py : new double[] {box.minY, box.maxY})
                for (double pz : new double[] {box.minZ, box.maxZ}) points.add(new Vec3(px, py, pz));
        points.add(box.getCenter());
        int seen = 0;
        for (Vec3 p : points) {
            if (level.clip(new ClipContext(center, p, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, source)).getType() == HitResult.Type.MISS) seen++;
        }
        return seen / (double) points.size();
    }

    /** Removes the chosen blocks from the world. */
    public void finalizeExplosion() {
        for (BlockPos pos : toBlow) level.destroyBlock(pos, false, source, 512);
    }

    public BlockInteraction getBlockInteraction() { return blockInteraction; }

    public List<BlockPos> getToBlow() { return toBlow; }
}
