// Plain stand-in for Minecraft's Camera (written from the mod's calls alone).
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The viewpoint of a frame: at the entity's interpolated eyes, turned by its yaw and pitch, and
 * moved 4 blocks back (or to the front, facing it) when detached for third person.
 */
public class Camera {
    private static final double DETACHED_DISTANCE = 4.0D;

    private Vec3 position = Vec3.ZERO;
    private Entity entity;
    private boolean detached;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);

    public void setup(Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        float yaw = Mth.lerp(partialTick, entity.yRotO, entity.getYRot());
        float pitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        if (mirrored) {
            yaw += 180.0F;
            pitch = -pitch;
        }
        setRotation(yaw, pitch);
        Vec3 eye = entity.getEyePosition(partialTick);
        if (detached) {
            // Step back against the view direction.
            eye = eye.subtract(forwards.x() * DETACHED_DISTANCE, forwards.y() * DETACHED_DISTANCE,
                    forwards.z() * DETACHED_DISTANCE);
        }
        this.position = eye;
    }

    private void setRotation(float yaw, float pitch) {
        // Maps the view space's -Z onto the world look direction of this yaw and pitch.
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yaw), -(float) Math.toRadians(pitch), 0.0F);
        rotation.transform(0.0F, 0.0F, -1.0F, forwards);
        rotation.transform(0.0F, 1.0F, 0.0F, up);
        rotation.transform(-1.0F, 0.0F, 0.0F, left);
    }

    public Vec3 getPosition() {
        return position;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean isDetached() {
        return detached;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public Vector3f getUpVector() {
        return up;
    }

    public Vector3f getLeftVector() {
        return left;
    }
}
