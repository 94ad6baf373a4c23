// Plain stand-in for Minecraft's Block (written from the mod's calls alone).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A kind of block: hardness (negative = unbreakable), collision and outline shapes, air and liquid flags. */
public class Block {
    private final float hardness;
    private final VoxelShape collision;
    private final VoxelShape outline;
    private final boolean air;
    private final boolean liquid;
    private final BlockState defaultState;

    public Block(float hardness, VoxelShape collision, VoxelShape outline, boolean air, boolean liquid) {
        this.hardness = hardness;
        this.collision = collision;
        this.outline = outline;
        this.air = air;
        this.liquid = liquid;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() { return defaultState; }

    public float hardness() { return hardness; }
    public VoxelShape collisionShape() { return collision; }
    public VoxelShape outlineShape() { return outline; }
    public boolean isAir() { return air; }
    public boolean isLiquid() { return liquid; }
}
