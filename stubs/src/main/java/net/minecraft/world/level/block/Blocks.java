// Plain stand-in for Minecraft's Blocks (the few kinds the stand-in world needs; written for the stand-in alone).
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    public static final Block AIR = new Block(0.0f, VoxelShape.EMPTY, VoxelShape.EMPTY, true, false);
    public static final Block STONE = new Block(1.5f, VoxelShape.BLOCK, VoxelShape.BLOCK, false, false);
    public static final Block BEDROCK = new Block(-1.0f, VoxelShape.BLOCK, VoxelShape.BLOCK, false, false);
    public static final Block WATER = new Block(100.0f, VoxelShape.EMPTY, VoxelShape.EMPTY, false, true);
    /** Holds a ChestBlockEntity (placed beside it with Level.setBlockEntity). */
    public static final Block CHEST = new Block(2.5f, new VoxelShape(List.of(new AABB(0.0625, 0.0, 0.0625, 0.9375, 0.875, 0.9375))),
            new VoxelShape(List.of(new AABB(0.0625, 0.0, 0.0625, 0.9375, 0.875, 0.9375))), false, false);
    /** No collision, but a smaller outline box. */
    public static final Block SHORT_GRASS = new Block(0.0f, VoxelShape.EMPTY,
            new VoxelShape(List.of(new AABB(0.125, 0.0, 0.125, 0.875, 0.8125, 0.875))), false, false);

    private Blocks() {}
}
