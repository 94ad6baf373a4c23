// Plain stand-in for Minecraft's ClipContext (written from the mod's calls alone).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A ray from one point to another, with which block shapes and fluids stop it. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;

    /** The entity is who casts the ray; with only block collision shapes it changes nothing here. */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }

    /** The shape of the state that stops this ray: its collision shape (COLLIDER); fluids have none (NONE). */
    VoxelShape shape(BlockState state, BlockGetter level, BlockPos pos) {
        return state.getCollisionShape(level, pos);
    }

    /** Which block shape stops the ray; the mod only asks for the collision shape. */
    public enum Block { COLLIDER }

    /** Whether fluids stop the ray; the mod only asks for none. */
    public enum Fluid { NONE }
}
