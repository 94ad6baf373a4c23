/*
 * Each client tick, spawns particles for every player partway through a Ruby cannon charge: a
 * swarm flying in toward two hand points and a small cluster around the muzzle, with count, spread
 * and speed set by the charge fraction. Each Style pairs a BeamVfxParticle.Look with texture names
 * and serves as the particle's SpriteSet. ChargeParticle runs several simulation steps per tick
 * and draws itself moved by CannonRayRenderer.firstPersonOffset. chargeTicks is shared with
 * CannonChargeAudio to tell where a player's charge stands.
 */
package com.bratebex.fatekaleidliner.client;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.bratebex.fatekaleidliner.RadiantWings;
import com.bratebex.fatekaleidliner.ServerCannonHandler;
import com.bratebex.fatekaleidliner.item.RubyItem;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Charge particles that gather at the hands and muzzle while a cannon charge builds. */
@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT)
public final class CannonChargeVfx {
    private CannonChargeVfx() {}

    private static final Style VIOLET = new Style(
            new BeamVfxParticle.Look("cannon_violet", 0.812F, 0.55F, 0.18F,
                    8, 10, 0.18F, 0.16F, 0.70F, 0.94F, 0.75F, 0.12F, 0.50F, 0.35F),
            "cannon_violet__nebula_veil",
            "cannon_violet__nebula_cloud_cirrus",
            "cannon_violet__nebula_veil_wisp");
    private static final Style CYAN = new Style(
            new BeamVfxParticle.Look("cannon_raindrop_cyan", 1.0F, 0.42F, 0.10F,
                    5, 6, 0.0F, 0.0F, 0.85F, 0.99F, 0.95F, 0.0F, 0.35F, 0.35F),
            "cannon_raindrop_cyan");
    private static final Style MAGENTA = new Style(
            new BeamVfxParticle.Look("cannon_raindrop_magenta", 1.0F, 0.42F, 0.10F,
                    5, 6, 0.0F, 0.0F, 0.85F, 0.99F, 0.95F, 0.0F, 0.35F, 0.35F),
            "cannon_raindrop_magenta");
    private static final Style JET = new Style(
            new BeamVfxParticle.Look("cannon_jet", 1.0F, 1.60F, 0.55F,
                    8, 8, 0.04F, 0.06F, 0.45F, 0.92F, 0.55F, 0.10F, 0.55F, 0.30F),
            "cannon_jet__comet_azur_jet_core",
            "cannon_jet__comet_azur_glow",
            "cannon_jet__comet_azur_mist",
            "cannon_jet__comet_azur_dust");
    private static final Style SPARK = new Style(
            new BeamVfxParticle.Look("cannon_spark", 0.75F, 0.30F, 0.08F,
                    6, 8, 0.15F, 0.20F, 1.0F, 0.96F, 1.0F, 0.05F, 0.45F, 0.50F),
            "cannon_spark__star_streak",
            "cannon_spark__void_mote_0",
            "cannon_spark__nova_star",
            "cannon_spark__binary_star");

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        for (AbstractClientPlayer player : level.players()) {
            int ticks = chargeTicks(player);
            // Only ticks 1 to CHARGE_TICKS − 1 emit, so q stays above 0 and below 1.
            if (ticks >= 1 && ticks < ServerCannonHandler.CHARGE_TICKS) emit(level, player, ticks / (float) ServerCannonHandler.CHARGE_TICKS);
        }
    }

    /** Ticks the player has been charging the Ruby with active wings, or -1 when not charging. */
    static int chargeTicks(AbstractClientPlayer player) {
        if (player.isAlive() && RadiantWings.isActive(player) && player.isUsingItem()
                && player.getUseItem().getItem() instanceof RubyItem) {
            // Counts up as the remaining use ticks count down.
            return RubyItem.BOW_USE_DURATION - player.getUseItemRemainingTicks();
        }
        return -1;
    }

    private static Vec3 unit(RandomSource random) {
        // A uniform height with a uniform angle gives an even spread over the sphere; the max
        // guards the square root against rounding below zero.
        double angle = random.nextDouble() * Math.PI * 2.0;
        double y = random.nextDouble() * 2.0 - 1.0;
        double side = Math.sqrt(Math.max(0.0, 1.0 - y * y));
        return new Vec3(Math.cos(angle) * side, y, Math.sin(angle) * side);
    }

    private static void emit(ClientLevel level, AbstractClientPlayer player, float q) {
        Vec3 origin = CannonMuzzle.origin(player, 1.0F);
        RandomSource random = player.getRandom();
        // q of 0.1 gives 5 particles, 0.5 gives 14, and at most 24 since q stays below 1.
        int count = 3 + (int) (22.0F * q);
        // Spawn distance shrinks from about 3 blocks toward 0.9 and inward speed rises from 0.22
        // toward 0.62 as the charge fills.
        double radius = 3.0 - 2.1 * q;
        double speed = 0.22 + 0.40 * q;
        Vec3 main = CannonMuzzle.hand(player, 1.0F, true);
        Vec3 off = CannonMuzzle.hand(player, 1.0F, false);

        for (int i = 0; i < count; i++) {
            // Particles alternate between the two hands and fly inward toward them.
            Vec3 hand = (i & 1) == 0 ? main : off;
            // Each spawn sits 0.55 to 1.0 of the radius from its hand, never on it, so normalizing
            // the inward direction never meets a zero vector.
            Vec3 position = hand.add(unit(random).scale(radius * (0.55 + 0.45 * random.nextDouble())));
            Vec3 velocity = hand.subtract(position).normalize().scale(speed);
            float choice = random.nextFloat();
            // Draws violet 30%, cyan and magenta 22% each, jet 18% and spark 8%.
            Style style = choice < 0.3 ? VIOLET
                    : choice < 0.52 ? CYAN
                    : choice < 0.74 ? MAGENTA
                    : choice < 0.92 ? JET
                    : SPARK;
            spawn(level, player, position, velocity, style);
        }

        // No core particles until q reaches 1/6, then up to 5; each drifts outward at 5% of its
        // offset per tick before drag, choosing violet 40%, jet 35% or spark 25%.
        for (int i = 0; i < (int) (6.0F * q); i++) {
            double radiusCore = 0.85 * random.nextDouble();
            Vec3 delta = unit(random).scale(radiusCore);
            float choice = random.nextFloat();
            spawn(level, player, origin.add(delta), delta.scale(0.05),
                    choice < 0.4 ? VIOLET : choice < 0.75 ? JET : SPARK);
        }
    }

    private static void spawn(ClientLevel level, AbstractClientPlayer player,
                              Vec3 position, Vec3 velocity, Style style) {
        Minecraft.getInstance().particleEngine.add(
                new ChargeParticle(level, player, position, velocity, style));
    }

    /**
     * As a SpriteSet, pickSprite at spawn takes a random texture, while get(age, lifetime) walks
     * through them by age; each call looks the sprite up in the particle atlas.
     */
    private record Style(BeamVfxParticle.Look look, String... textures) implements SpriteSet {
        private TextureAtlasSprite sprite(int index) {
            TextureAtlas atlas = (TextureAtlas) Minecraft.getInstance().getTextureManager()
                    .getTexture(TextureAtlas.LOCATION_PARTICLES);
            return atlas.getSprite(ResourceLocation.fromNamespaceAndPath(
                    "fatekaleidliner", textures[index]));
        }

        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            // With 4 textures and lifetime 16, age 8 picks 8 × 3 / 16 = 1; the max avoids dividing
            // by zero and the min caps an overrun age.
            return sprite(Math.min(textures.length - 1, age * (textures.length - 1) / Math.max(1, lifetime)));
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return sprite(random.nextInt(textures.length));
        }
    }

    private static final class ChargeParticle extends BeamVfxParticle {
        private final AbstractClientPlayer owner;
        /**
         * Counts ticks only to alternate the step count.
         */
        private int clock;

        ChargeParticle(ClientLevel level, AbstractClientPlayer owner,
                       Vec3 position, Vec3 velocity, Style style) {
            super(level, position.x, position.y, position.z,
                    velocity.x, velocity.y, velocity.z, style, style.look());
            this.owner = owner;
        }

        @Override
        public void tick() {
            double oldX = this.x, oldY = this.y, oldZ = this.z;
            float oldRoll = this.roll;
            // Run two or three steps per tick, alternating; interpolation spans all of them.
            int steps = ((++clock) & 1) == 0 ? 3 : 2;
            for (int i = 0; i < steps && isAlive(); i++) super.tick();
            // Each base step overwrites the previous position, so the position from before the
            // first step is restored for rendering to interpolate over the whole tick.
            this.xo = oldX; this.yo = oldY; this.zo = oldZ;
            this.oRoll = oldRoll;
        }

        @Override
        public AABB getRenderBoundingBox(float partial) {
            // Widened by 3 blocks so culling does not drop a particle that the render offset
            // places outside its own box.
            return super.getRenderBoundingBox(partial).inflate(3.0);
        }

        @Override
        public void render(VertexConsumer out, Camera camera, float partial) {
            Vec3 offset = CannonRayRenderer.firstPersonOffset(
                    Minecraft.getInstance(), camera, owner.getUUID(),
                    CannonMuzzle.origin(owner, partial),
                    owner.getEyePosition(partial),
                    owner.getLookAngle().normalize());
            double sx = this.x, sy = this.y, sz = this.z;
            double ox = this.xo, oy = this.yo, oz = this.zo;
            // Moving both current and previous positions by the same offset shifts the
            // interpolated draw point without changing its motion, and the finally block restores
            // the real positions even if rendering throws.
            this.x += offset.x; this.y += offset.y; this.z += offset.z;
            this.xo += offset.x; this.yo += offset.y; this.zo += offset.z;
            try {
                super.render(out, camera, partial);
            } finally {
                this.x = sx; this.y = sy; this.z = sz;
                this.xo = ox; this.yo = oy; this.zo = oz;
            }
        }
    }
}
