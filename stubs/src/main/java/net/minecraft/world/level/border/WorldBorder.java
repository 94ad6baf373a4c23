// Plain stand-in for Minecraft's WorldBorder (written from the mod's calls alone).
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** A square border around a center; blocks outside it are out of bounds. */
public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 59_999_968.0;

    public void setCenter(double x, double z) {
        this.centerX = x;
        this.centerZ = z;
    }

    public void setSize(double size) { this.size = size; }

    public boolean isWithinBounds(BlockPos pos) {
        double half = size / 2.0;
        return pos.getX() + 1 > centerX - half && pos.getX() < centerX + half
                && pos.getZ() + 1 > centerZ - half && pos.getZ() < centerZ + half;
    }
}
