// Plain stand-in for Minecraft's TextureSheetParticle (written from the mod's calls alone).
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A particle drawn as one camera-facing quad (turned by its roll) showing a sprite of the particle
 * atlas, with sides of 2 × quad size.
 */
public abstract class TextureSheetParticle extends Particle {
    protected float quadSize;
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z,
                                   double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
        this.quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    protected void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    /** Picks one sprite of the set at random. */
    public void pickSprite(SpriteSet sprites) {
        setSprite(sprites.get(random));
    }

    /** Picks the sprite matching the particle's age within its lifetime. */
    public void setSpriteFromAge(SpriteSet sprites) {
        if (!removed) {
            setSprite(sprites.get(age, lifetime));
        }
    }

    public float getQuadSize(float partialTick) {
        return quadSize;
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        Vec3 cam = camera.getPosition();
        float px = (float) (Mth.lerp(partialTick, xo, x) - cam.x);
        float py = (float) (Mth.lerp(partialTick, yo, y) - cam.y);
        float pz = (float) (Mth.lerp(partialTick, zo, z) - cam.z);
        Quaternionf facing = new Quaternionf(camera.rotation());
        if (roll != 0.0F) {
            facing.rotateZ(Mth.lerp(partialTick, oRoll, roll));
        }
        float size = getQuadSize(partialTick);
        int light = getLightColor(partialTick);
        // The UVs come straight from the sprite. In Minecraft they go through getU0, getU1, getV0
        // and getV1 methods of this class that a subclass can override.
        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        corner(buffer, facing, px, py, pz, 1.0F, -1.0F, size, u1, v1, light);
        corner(buffer, facing, px, py, pz, 1.0F, 1.0F, size, u1, v0, light);
        corner(buffer, facing, px, py, pz, -1.0F, 1.0F, size, u0, v0, light);
        corner(buffer, facing, px, py, pz, -1.0F, -1.0F, size, u0, v1, light);
    }

    private void corner(VertexConsumer buffer, Quaternionf facing, float px, float py, float pz,
                        float cx, float cy, float size, float u, float v, int light) {
        Vector3f at = new Vector3f(cx, cy, 0.0F).rotate(facing).mul(size).add(px, py, pz);
        buffer.addVertex(at.x, at.y, at.z).setUv(u, v)
                .setColor(Math.round(rCol * 255), Math.round(gCol * 255), Math.round(bCol * 255), Math.round(alpha * 255))
                .setLight(light);
    }
}
