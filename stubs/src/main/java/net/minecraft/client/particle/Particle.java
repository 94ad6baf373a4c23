// Plain stand-in for Minecraft's Particle (written from the mod's calls alone).
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

/**
 * A client-only visual point: position, velocity, age and lifetime. Each tick it ages, is pulled
 * down by gravity, moves (stopping at solid blocks when it has physics) and slows by friction; it
 * is removed once its age reaches its lifetime.
 */
public abstract class Particle {
    private static final double GRAVITY_PER_TICK = 0.04D;
    private static final float HALF_SIZE = 0.1F;

    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    protected float roll;
    protected float oRoll;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        // 4 to 39 ticks unless the subclass sets its own lifetime.
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= GRAVITY_PER_TICK * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
        if (onGround) {
            xd *= 0.7D;
            zd *= 0.7D;
        }
    }

    /** Moves by the delta; with physics, an axis step into a solid block is dropped. */
    public void move(double dx, double dy, double dz) {
        if (!hasPhysics) {
            setPos(x + dx, y + dy, z + dz);
            return;
        }
        double ny = blocked(x, y + dy, z) ? y : y + dy;
        onGround = dy < 0.0D && ny == y && dy != 0.0D;
        if (ny == y && dy != 0.0D) {
            yd = 0.0D;
        }
        double nx = blocked(x + dx, ny, z) ? x : x + dx;
        if (nx == x && dx != 0.0D) {
            xd = 0.0D;
        }
        double nz = blocked(nx, ny, z + dz) ? z : z + dz;
        if (nz == z && dz != 0.0D) {
            zd = 0.0D;
        }
        setPos(nx, ny, nz);
    }

    private boolean blocked(double px, double py, double pz) {
        return !level.getBlockState(BlockPos.containing(px, py, pz)).isAir();
    }

    public abstract ParticleRenderType getRenderType();

    /** Writes the particle's quad as seen from the camera. */
    public abstract void render(VertexConsumer buffer, Camera camera, float partialTick);

    /** Packed block and sky light at the particle's block. */
    public int getLightColor(float partialTick) {
        return 0x00F000F0;
    }

    public boolean isAlive() {
        return !removed;
    }

    public void remove() {
        removed = true;
    }

    /** The box used to cull the particle against the view frustum. */
    public AABB getRenderBoundingBox(float partialTick) {
        double px = xo + (x - xo) * partialTick;
        double py = yo + (y - yo) * partialTick;
        double pz = zo + (z - zo) * partialTick;
        return new AABB(px - HALF_SIZE, py - HALF_SIZE, pz - HALF_SIZE, px + HALF_SIZE, py + HALF_SIZE, pz + HALF_SIZE);
    }
}
