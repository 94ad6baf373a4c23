/*
 * Registers the mod's client-side pieces on the mod event bus: renderers for three entity types,
 * the shield key mapping, a config screen factory, arm-pose and hand hooks for the ruby item, and
 * sprite-based particle providers. NeoForge finds the class through its subscriber annotation and
 * calls each static handler when its event fires during loading. No handler calls another, so
 * their relative order comes from the loader, not from this class. The shared state is SHIELD_KEY,
 * which the key-mapping event must register, and a few local fill constants that the ruby and
 * sapphire particle entries both capture. Particle appearance is set by Look objects built here
 * and handed to provider factories from BeamVfxParticle, ShieldGlintParticle and
 * PinkSparkParticle.
 */
package com.bratebex.fatekaleidliner.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.bratebex.fatekaleidliner.FateKaleidLiner;
import com.bratebex.fatekaleidliner.ModParticles;
import com.bratebex.fatekaleidliner.entity.ModEntities;
import com.bratebex.fatekaleidliner.item.ModItems;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/** Client-only setup: entity renderers, key mappings, config screen, item extensions and particles. */
@EventBusSubscriber(modid = "fatekaleidliner", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ModClientSetup {

    /** The Mana Shield activation key. Bound to V by default. */
    public static final KeyMapping SHIELD_KEY = new KeyMapping(
            "key.fatekaleidliner.mana_shield",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_V,
            "key.categories.gameplay");

    /**
     * The class only holds static event handlers and the key field, so it is never instantiated.
     * The annotation's Dist.CLIENT value keeps these handlers off a dedicated server, where the
     * renderer and particle classes they touch do not exist.
     */
    private ModClientSetup() {}

    /**
     * Fired once while entity renderers are being set up. Each entity type gets one renderer
     * factory. The factory is a constructor reference, so a new renderer is built each time the
     * game rebuilds its renderers, not once here.
     */
    @SubscribeEvent
    public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Logs before registering, so a crash inside registration still leaves a line showing this
        // handler was reached.
        FateKaleidLiner.LOGGER.info(
                "[FKL-BEAM-REG] registerEntityRenderers: registering ruby_beam -> RubyBeamRenderer.class and crescent_blade -> CrescentBladeRenderer.class");
        // The get() on each registry holder only works once entity types are registered, which
        // happens before this client event fires.
        event.registerEntityRenderer(ModEntities.CRESCENT_BLADE.get(), CrescentBladeRenderer::new);
        // Ruby and sapphire beams use separate renderer classes, so changing one beam's look does
        // not affect the other.
        event.registerEntityRenderer(ModEntities.RUBY_BEAM.get(), RubyBeamRenderer::new);
        // The two log calls around these lines only name the ruby and crescent bindings. This
        // third binding appears in neither message.
        event.registerEntityRenderer(ModEntities.SAPPHIRE_BEAM.get(), SapphireBeamRenderer::new);
        // Diagnostic: log the entity→renderer bindings registered this session.
        FateKaleidLiner.LOGGER.info(
                "[FKL-BEAM-REG] registerEntityRenderers done: ruby_beam -> {} (expected {}), crescent_blade -> {} (expected {})",
                RubyBeamRenderer.class.getName(),
                ModEntities.RUBY_BEAM.get().getClass().getName(),
                CrescentBladeRenderer.class.getName(),
                ModEntities.CRESCENT_BLADE.get().getClass().getName());
    }

    /**
     * The key only appears in the controls menu and receives input state if it is registered
     * through this event. Creating the KeyMapping object alone does neither.
     */
    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        // KeyConflictContext.IN_GAME means the V default only clashes with other in-game bindings.
        // It does not clash with keys that are used while a screen is open.
        event.register(SHIELD_KEY);
    }

    // ------------------------------------------------------------------
    // Config screen (Mods → fatekaleidliner → Config)
    // ------------------------------------------------------------------

    /** Factory-based config screen. */
    @SubscribeEvent
    public static void registerConfigScreen(FMLClientSetupEvent event) {
        // getModContainerById returns an Optional. If no container matches the id, the lambda
        // never runs and no config button is attached, and no error is raised.
        ModList.get().getModContainerById("fatekaleidliner").ifPresent(container -> {
            // ConfigurationScreen::new fits the factory's (container, parent screen) shape.
            // NeoForge then builds a generic screen from the config specs the mod registered, so
            // new config options show up without any change here.
            container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
            // Runs inside the ifPresent lambda, so the message is logged only when registration
            // actually happened.
            FateKaleidLiner.LOGGER.info(
                    "[FKL-CONFIG] registered IConfigScreenFactory for {} -> {} (mod list \"Config\" button enabled)",
                    "fatekaleidliner", ConfigurationScreen.class.getName());
        });
    }

    // ------------------------------------------------------------------
    // Ruby item arm pose and hand transform
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        // The anonymous extension is attached to the ruby item alone. Any other item keeps default
        // arm poses and first-person transforms. All the logic is delegated to ClientShieldPose,
        // so the two overrides here are thin adapters.
        event.registerItem(new IClientItemExtensions() {
            // Called while a humanoid model is posed for an entity holding the ruby. Whatever pose
            // ClientShieldPose picks for that entity, hand and stack becomes the arm pose.
            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entityLiving, InteractionHand hand, ItemStack itemStack) {
                // The entity, hand and stack are passed through unchanged, so any check on shield
                // state or which hand holds the item happens in ClientShieldPose.
                return ClientShieldPose.armPose(entityLiving, hand, itemStack);
            }

            // Called when the local player's held ruby is drawn in first person. Returning true
            // tells NeoForge the transform has been applied and the vanilla hand transform is
            // skipped. Returning false keeps the vanilla transform.
            @Override
            public boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm,
                                                   ItemStack itemInHand, float partialTick, float equipProcess,
                                                   float swingProcess) {
                // Only the pose stack, player, arm, stack and equip progress are passed on.
                // Partial tick and swing progress are not forwarded, so the transform chosen there
                // cannot depend on them.
                return ClientShieldPose.applyItemArmTransform(poseStack, player, arm, itemInHand, equipProcess);
            }
        }, ModItems.RUBY.get());
    }

    // ------------------------------------------------------------------
    // Particles
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // Each registerSpriteSet call ties a particle type to a factory. The factory receives the
        // SpriteSet loaded from that type's particle definition file and returns the provider that
        // spawns particles. The two pink spark types share one provider class and differ only in
        // the float passed after the sprites: 1.0 here, 0.7 for the small variant.
        event.registerSpriteSet(ModParticles.PINK_SPARK.get(),
                sprites -> new PinkSparkParticle.Provider(sprites, 1.0f));
        // Same provider class as above, so a change to PinkSparkParticle.Provider affects both
        // sparks. Only this per-type float keeps them apart.
        event.registerSpriteSet(ModParticles.PINK_SPARK_SMALL.get(),
                sprites -> new PinkSparkParticle.Provider(sprites, 0.7f));

        // ----- Sapphire Beam VFX -----
        event.registerSpriteSet(ModParticles.SAPPHIRE_MUZZLE.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "sapphire_muzzle", 0.875f, 0.85f, 1.3f, 7, 3,
                0.08f, 0.04f, 0.18f, 1.0f, 0.95f, 0.0f, 0.55f, 0.28f)));
        // In every BeamVfxParticle entry, the string passed to Look repeats the particle
        // constant's name in lower case. Keep the two in step when adding or renaming a type.
        event.registerSpriteSet(ModParticles.SAPPHIRE_STREAK.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "sapphire_streak", 0.812f, 0.7f, 0.3f, 6, 5,
                0.05f, 0.05f, 0.4f, 0.95f, 0.9f, 0.1f, 0.45f, 0.3f)));
        // The lambdas run when the particle engine asks for providers, not at registration. So
        // each Look is built then, from the literal values in that lambda.
        event.registerSpriteSet(ModParticles.SAPPHIRE_DUST.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "sapphire_dust", 1.0f, 0.55f, 1.05f, 10, 10,
                0.04f, 0.04f, 0.3f, 0.93f, 0.7f, 0.12f, 0.5f, 0.3f)));
        // Of the sapphire entries, only the mote and streak pass a first float well below the
        // others here: 0.438 and 0.812.
        event.registerSpriteSet(ModParticles.SAPPHIRE_MOTE.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "sapphire_mote", 0.438f, 0.34f, 0.11f, 6, 7,
                0.1f, 0.08f, 0.6f, 0.94f, 1.0f, 0.05f, 0.45f, 0.4f)));
        event.registerSpriteSet(ModParticles.SAPPHIRE_IMPACT.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "sapphire_impact", 0.875f, 0.95f, 1.7f, 8, 5,
                0.06f, 0.04f, 0.2f, 1.0f, 0.95f, 0.0f, 0.55f, 0.3f)));

        // ----- Radiant Wing main anchor -----
        event.registerSpriteSet(ModParticles.RADIANT_WING_FLAME.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "radiant_wing_flame", 0.656f, 0.7f, 0.2f, 11, 13,
                0.05f, 0.08f, 0.95f, 0.94f, 0.62f, 0.22f, 0.55f, 0.35f)));
        // The ember, hind and star entries repeat many of the flame's later values. Editing one
        // wing entry does not change the others, because each entry has its own literals.
        event.registerSpriteSet(ModParticles.RADIANT_WING_EMBER.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "radiant_wing_ember", 0.312f, 0.32f, 0.08f, 9, 10,
                0.12f, 0.1f, 1.0f, 0.96f, 0.9f, 0.05f, 0.5f, 0.45f)));
        // The haze has the largest second and third floats of the main wing group, 1.1 and 1.6,
        // and the longest first integer, 16.
        event.registerSpriteSet(ModParticles.RADIANT_WING_HAZE.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "radiant_wing_haze", 1.0f, 1.1f, 1.6f, 16, 14,
                0.02f, 0.02f, 0.6f, 0.9f, 0.22f, 0.35f, 0.55f, 0.25f)));
        // Hind shares the flame's first float, 0.656, but uses smaller second and third floats,
        // 0.34 against 0.7 and 0.1 against 0.2.
        event.registerSpriteSet(ModParticles.RADIANT_WING_HIND.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "radiant_wing_hind", 0.656f, 0.34f, 0.1f, 10, 11,
                0.05f, 0.08f, 0.95f, 0.94f, 0.55f, 0.22f, 0.55f, 0.4f)));
        // The star has no crimson counterpart among the entries below, so the crimson set
        // registers four types while the main set registers five.
        event.registerSpriteSet(ModParticles.RADIANT_WING_STAR.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "radiant_wing_star", 0.75f, 0.22f, 0.1f, 12, 14,
                0.15f, 0.2f, 1.0f, 0.97f, 0.95f, 0.15f, 0.45f, 0.5f)));
        // ----- Radiant Wing crimson recolour -----
        event.registerSpriteSet(ModParticles.RADIANT_WING_FLAME_CRIMSON.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "radiant_wing_flame_crimson", 0.656f, 0.7f, 0.2f, 11, 13,
                0.05f, 0.08f, 0.95f, 0.94f, 0.62f, 0.22f, 0.55f, 0.35f)));
        // Each crimson entry uses the same numbers as its main counterpart and differs only in the
        // name string and particle type. So anything that tells them apart on screen comes from
        // the name or from the sprites bound to the crimson type.
        event.registerSpriteSet(ModParticles.RADIANT_WING_EMBER_CRIMSON.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "radiant_wing_ember_crimson", 0.312f, 0.32f, 0.08f, 9, 10,
                0.12f, 0.1f, 1.0f, 0.96f, 0.9f, 0.05f, 0.5f, 0.45f)));
        event.registerSpriteSet(ModParticles.RADIANT_WING_HAZE_CRIMSON.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "radiant_wing_haze_crimson", 1.0f, 1.1f, 1.6f, 16, 14,
                0.02f, 0.02f, 0.6f, 0.9f, 0.22f, 0.35f, 0.55f, 0.25f)));
        // Tuning the main hind entry's numbers does not carry over to this crimson copy. Both
        // literal lists have to be edited together.
        event.registerSpriteSet(ModParticles.RADIANT_WING_HIND_CRIMSON.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "radiant_wing_hind_crimson", 0.656f, 0.34f, 0.1f, 10, 11,
                0.05f, 0.08f, 0.95f, 0.94f, 0.55f, 0.22f, 0.55f, 0.4f)));

        // ----- Cannon sub-projectile -----
        event.registerSpriteSet(ModParticles.CANNON_JET.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "cannon_jet", 1.0f, 1.6f, 0.55f, 8, 8, 0.04f, 0.06f, 0.45f, 0.92f, 0.55f, 0.1f, 0.55f, 0.3f)));
        // The cannon entries write all arguments on one line each, but they use the same Look
        // constructor as the multi-line entries above.
        event.registerSpriteSet(ModParticles.CANNON_RIBBON.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "cannon_ribbon", 0.812f, 0.85f, 0.3f, 10, 10, 0.2f, 0.18f, 0.55f, 0.93f, 0.7f, 0.08f, 0.5f, 0.35f)));
        // Cannon spark and radiant-wing ember share the 1.0 value in the ninth position, but
        // otherwise use different numbers.
        event.registerSpriteSet(ModParticles.CANNON_SPARK.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "cannon_spark", 0.75f, 0.3f, 0.08f, 6, 8, 0.15f, 0.2f, 1.0f, 0.96f, 1.0f, 0.05f, 0.45f, 0.5f)));

        // ----- Raindrop sub-projectile variants -----
        event.registerSpriteSet(ModParticles.CANNON_RAINDROP_CYAN.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "cannon_raindrop_cyan", 1.0f, 0.42f, 0.1f, 5, 6, 0.0f, 0.0f, 0.85f, 0.99f, 0.95f, 0.0f, 0.35f, 0.35f)));
        // The cyan and magenta raindrops pass identical numbers. Only the name and particle type
        // differ, so any colour difference is not set by these numbers.
        event.registerSpriteSet(ModParticles.CANNON_RAINDROP_MAGENTA.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "cannon_raindrop_magenta", 1.0f, 0.42f, 0.1f, 5, 6, 0.0f, 0.0f, 0.85f, 0.99f, 0.95f, 0.0f, 0.35f, 0.35f)));
        // The violet entry sits under the raindrop heading but uses its own numbers, close to
        // those of cannon_ribbon.
        event.registerSpriteSet(ModParticles.CANNON_VIOLET.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "cannon_violet", 0.812f, 0.55f, 0.18f, 8, 10,
                0.18f, 0.16f, 0.7f, 0.94f, 0.75f, 0.12f, 0.5f, 0.35f)));

        // ----- Ruby Charge Impact VFX -----
        event.registerSpriteSet(ModParticles.CHARGE_MOTE.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "charge_mote", 0.531f, 0.3f, 0.09f, 12, 0,
                0.06f, 0.05f, 0.5f, 1.1f, 0.95f, 0.15f, 0.25f, 0.35f)));

        // ORB_FILL, RING_FILL and RAY_FILL are locals captured by the lambdas below, so Java
        // requires them to stay effectively final. Assigning them again later in the method would
        // not compile. Each one feeds both the ruby and sapphire charge entries.
        float ORB_FILL = 0.938f;
        // Changing RING_FILL moves all six ring stages at once: three ruby and three sapphire.
        float RING_FILL = 0.688f;
        // RAY_FILL is 1.0 and is used by the six ray stages only.
        float RAY_FILL = 1.0f;

        // Orb core in three growth stages.
        event.registerSpriteSet(ModParticles.CHARGE_CORE.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "charge_core", ORB_FILL, 0.1f, 0.1f, 3, 1,
                0.02f, 0.02f, 0.18f, 1.0f, 0.62f, 0.25f, 0.45f, 0.1f)));
        // The three core stages share every number except the second and third floats, which grow
        // 0.1 → 0.2 → 0.3 across base, mid and full.
        event.registerSpriteSet(ModParticles.CHARGE_CORE_MID.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "charge_core_mid", ORB_FILL, 0.2f, 0.2f, 3, 1,
                0.02f, 0.02f, 0.18f, 1.0f, 0.62f, 0.25f, 0.45f, 0.1f)));
        // The full core stage still uses ORB_FILL and the same integers 3 and 1, so the stages
        // differ only by the two growing floats.
        event.registerSpriteSet(ModParticles.CHARGE_CORE_FULL.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "charge_core_full", ORB_FILL, 0.3f, 0.3f, 3, 1,
                0.02f, 0.02f, 0.18f, 1.0f, 0.62f, 0.25f, 0.45f, 0.1f)));
        // Spin ring in three growth stages.
        float RING_END = 0.48f;
        // The ring stages grow their second and third floats 0.14 → 0.31 → RING_END (0.48).
        // RING_END is used only by the full stage, so changing it leaves the base and mid rings as
        // they are.
        event.registerSpriteSet(ModParticles.CHARGE_RING.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "charge_ring", RING_FILL, 0.14f, 0.14f, 6, 2,
                0.035f, 0.012f, 0.1f, 1.0f, 0.7f, 0.22f, 0.4f, 0.05f)));
        // The mid ring keeps RING_FILL and the other values of the base ring. Only 0.31 replaces
        // 0.14.
        event.registerSpriteSet(ModParticles.CHARGE_RING_MID.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "charge_ring_mid", RING_FILL, 0.31f, 0.31f, 6, 2,
                0.035f, 0.012f, 0.1f, 1.0f, 0.7f, 0.22f, 0.4f, 0.05f)));
        // RING_END is passed twice, so both growing floats stay equal at the full stage, as they
        // do at the base and mid stages.
        event.registerSpriteSet(ModParticles.CHARGE_RING_FULL.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "charge_ring_full", RING_FILL, RING_END, RING_END, 6, 2,
                0.035f, 0.012f, 0.1f, 1.0f, 0.7f, 0.22f, 0.4f, 0.05f)));
        // Rays in three growth stages.
        event.registerSpriteSet(ModParticles.CHARGE_RAY.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "charge_ray", RAY_FILL, 0.12f, 0.12f, 4, 2,
                0.0f, 0.02f, 0.55f, 1.0f, 0.85f, 0.12f, 0.45f, 0.3f)));
        // The ray stages grow 0.12 → 0.27 → 0.42, a step of 0.15 each time. The ring steps are
        // 0.17 each.
        event.registerSpriteSet(ModParticles.CHARGE_RAY_MID.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "charge_ray_mid", RAY_FILL, 0.27f, 0.27f, 4, 2,
                0.0f, 0.02f, 0.55f, 1.0f, 0.85f, 0.12f, 0.45f, 0.3f)));
        // The full ray is the last stage. Its first float is still RAY_FILL, so editing RAY_FILL
        // also rescales the base and mid rays.
        event.registerSpriteSet(ModParticles.CHARGE_RAY_FULL.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "charge_ray_full", RAY_FILL, 0.42f, 0.42f, 4, 2,
                0.0f, 0.02f, 0.55f, 1.0f, 0.85f, 0.12f, 0.45f, 0.3f)));

        // ----- Ruby Beam VFX -----
        event.registerSpriteSet(ModParticles.BEAM_PRISM.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "beam_prism", 0.75f, 0.95f, 0.95f, 7, 1,
                0.1f, 0.03f, 0.15f, 1.0f, 0.95f, 0.0f, 0.6f, 0.06f)));
        // The flash and the fixed ray share their first three floats, 1.0, 0.5 and 0.8 vs 0.85,
        // but use different integers: 7, 4 against 4, 2.
        event.registerSpriteSet(ModParticles.BEAM_FLASH.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "beam_flash", 1.0f, 0.5f, 0.8f, 7, 4,
                0.05f, 0.03f, 0.2f, 1.0f, 0.85f, 0.0f, 0.55f, 0.3f)));
        // The fixed ray's 0.55 and 0.45 match the charge ray stages, while its other values
        // differ.
        event.registerSpriteSet(ModParticles.BEAM_RAY_FIXED.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "beam_ray_fixed", 1.0f, 0.5f, 0.85f, 4, 2,
                0.0f, 0.02f, 0.55f, 1.0f, 0.85f, 0.0f, 0.45f, 0.25f)));
        // The two later floats here equal 0.531 × 0.52 = 0.27612 and 0.531 × 0.1 = 0.0531. Because
        // they are written as literals, changing 0.531 does not update them.
        event.registerSpriteSet(ModParticles.BEAM_GLINT.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "beam_glint", 0.531f, 0.27612f, 0.0531f, 6, 8,
                0.06f, 0.06f, 0.55f, 0.94f, 0.9f, 0.1f, 0.45f, 0.35f)));
        // The filament's 0.7875 and 2.0125 equal 0.875 × 0.9 and 0.875 × 2.3. Like the glint, the
        // values are written out rather than computed.
        event.registerSpriteSet(ModParticles.BEAM_FILAMENT.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "beam_filament", 0.875f, 0.7875f, 2.0125f, 10, 10,
                0.03f, 0.02f, 0.3f, 0.9f, 0.55f, 0.12f, 0.55f, 0.35f)));

        // ----- Ruby Beam Impact VFX -----
        event.registerSpriteSet(ModParticles.IMPACT_FLASH.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "impact_flash", 0.875f, 1.0f, 1.7f, 8, 4,
                0.02f, 0.02f, 0.15f, 1.0f, 1.0f, 0.0f, 0.55f, 0.22f, 0.35f)));
        // The impact entries pass one more float than the Look calls above, always 0.35, so they
        // use a Look constructor with an extra trailing parameter.
        event.registerSpriteSet(ModParticles.IMPACT_WAVE.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "impact_wave", 0.75f, 0.75f, 1.45f, 12, 6,
                0.09f, 0.04f, 0.1f, 1.0f, 0.95f, 0.0f, 0.6f, 0.14f, 0.35f)));
        // The spray has the largest first integer among the impact entries, 14, tied with nothing.
        // Of the four impact types, only the spray uses 0.86 in the ninth position.
        event.registerSpriteSet(ModParticles.IMPACT_SPRAY.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "impact_spray", 0.594f, 0.8f, 0.7f, 14, 8,
                0.10f, 0.08f, 0.35f, 0.86f, 1.0f, 0.0f, 0.50f, 0.30f, 0.35f)));
        // The haze is the last ruby impact entry. Its first integer, 16, is the longest in the
        // impact group and matches the radiant-wing haze.
        event.registerSpriteSet(ModParticles.IMPACT_HAZE.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "impact_haze", 0.812f, 0.65f, 1.25f, 16, 10,
                0.05f, 0.05f, 0.2f, 0.92f, 0.7f, 0.0f, 0.6f, 0.25f, 0.35f)));

        // ----- Mana Shield VFX -----
        event.registerSpriteSet(ModParticles.SHIELD_RING.get(),
                sprites -> new ShieldGlintParticle.Provider(sprites, new ShieldGlintParticle.Look(
                        5.0f / 1.5f, 3.3633332f, 5, 2, 0.035f, 0.004f, 0.0f, 1.0f, 0.0f)));
        // Worked numbers: the outer ring passes 5.0f / 1.5f ≈ 3.333 and then 3.3633332. The inner
        // ring passes 2.7 / 1.5 = 1.8 and 2.745 / 1.5 = 1.83. The inner ring is the only shield
        // entry with a negative fifth value, -0.06.
        event.registerSpriteSet(ModParticles.SHIELD_RING_INNER.get(),
                sprites -> new ShieldGlintParticle.Provider(sprites, new ShieldGlintParticle.Look(
                        2.7f / 1.5f, 2.745f / 1.5f, 5, 2, -0.06f, 0.005f, 0.0f, 1.0f, 0.0f)));
        // The core uses the largest first float among the shield entries except the two rings,
        // 1.3, and has zeros in both the fifth and sixth positions.
        event.registerSpriteSet(ModParticles.SHIELD_CORE.get(),
                sprites -> new ShieldGlintParticle.Provider(sprites, new ShieldGlintParticle.Look(
                        1.3f, 1.0f, 12, 5, 0.0f, 0.0f, 0.35f, 1.0f, 0.0f)));
        // The rune's first integer, 14, matches the wave, and it has the largest second integer of
        // the shield group, 6.
        event.registerSpriteSet(ModParticles.SHIELD_RUNE.get(),
                sprites -> new ShieldGlintParticle.Provider(sprites, new ShieldGlintParticle.Look(
                        0.34f, 0.5f, 14, 6, 0.04f, 0.02f, 0.15f, 1.0f, 0.0f)));
        // The spark has the largest fifth and sixth values in the shield group, 0.25 and 0.12, and
        // one of the two 0.9-range eighth values.
        event.registerSpriteSet(ModParticles.SHIELD_SPARK.get(),
                sprites -> new ShieldGlintParticle.Provider(sprites, new ShieldGlintParticle.Look(
                        0.22f, 0.08f, 12, 8, 0.25f, 0.12f, 0.2f, 0.9f, 0.0f)));
        // The sparkle shares the spark's first float, 0.22, but has zero fifth and sixth values
        // and a larger seventh, 0.45.
        event.registerSpriteSet(ModParticles.SHIELD_SPARKLE.get(),
                sprites -> new ShieldGlintParticle.Provider(sprites, new ShieldGlintParticle.Look(
                        0.22f, 0.06f, 12, 6, 0.0f, 0.0f, 0.45f, 0.94f, 0.0f)));
        // The ripple's second float, 1.45, is more than twice its first, 0.65.
        event.registerSpriteSet(ModParticles.SHIELD_RIPPLE.get(),
                sprites -> new ShieldGlintParticle.Provider(sprites, new ShieldGlintParticle.Look(
                        0.65f, 1.45f, 9, 3, 0.02f, 0.01f, 0.1f, 1.0f, 0.0f)));
        // Only the burst passes a third argument, 0.6f, to ShieldGlintParticle.Provider. Every
        // other shield entry uses the two-argument form, so that extra value affects the burst
        // types alone.
        event.registerSpriteSet(ModParticles.SHIELD_BURST.get(),
                sprites -> new ShieldGlintParticle.Provider(sprites, new ShieldGlintParticle.Look(
                        0.85f, 1.35f, 6, 2, 0.08f, 0.02f, 0.2f, 1.0f, 0.0f), 0.6f));
        // The wave's second float, 3.33, is close to the outer ring's 5.0 / 1.5 but written as a
        // separate literal.
        event.registerSpriteSet(ModParticles.SHIELD_WAVE.get(),
                sprites -> new ShieldGlintParticle.Provider(sprites, new ShieldGlintParticle.Look(
                        0.35f, 3.33f, 14, 4, 0.02f, 0.01f, 0.1f, 1.0f, 0.0f)));
        // The crescent is the last ruby shield entry. Its eighth value is 0.95, one of the values
        // below 1.0 in this group.
        event.registerSpriteSet(ModParticles.SHIELD_CRESCENT.get(),
                sprites -> new ShieldGlintParticle.Provider(sprites, new ShieldGlintParticle.Look(
                        0.55f, 0.42f, 12, 4, 0.05f, 0.02f, 0.15f, 0.95f, 0.0f)));

        // ----- Sapphire Charge Impact VFX — same values as Ruby -----
        event.registerSpriteSet(ModParticles.SAPPHIRE_CHARGE_MOTE.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "sapphire_charge_mote", 0.531f, 0.3f, 0.09f, 12, 0,
                0.06f, 0.05f, 0.5f, 1.1f, 0.95f, 0.15f, 0.25f, 0.35f)));
        // The sapphire charge stages reuse ORB_FILL, RING_FILL, RAY_FILL and RING_END. Changing
        // those constants changes both colour sets, while every other number here is a separate
        // copy.
        event.registerSpriteSet(ModParticles.SAPPHIRE_CHARGE_CORE.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "sapphire_charge_core", ORB_FILL, 0.1f, 0.1f, 3, 1,
                0.02f, 0.02f, 0.18f, 1.0f, 0.62f, 0.25f, 0.45f, 0.1f)));
        // If the ruby mid core's growing floats are retuned, this entry's 0.2 has to be changed by
        // hand to stay matched.
        event.registerSpriteSet(ModParticles.SAPPHIRE_CHARGE_CORE_MID.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "sapphire_charge_core_mid", ORB_FILL, 0.2f, 0.2f, 3, 1,
                0.02f, 0.02f, 0.18f, 1.0f, 0.62f, 0.25f, 0.45f, 0.1f)));
        // The same goes for the full stage: 0.3 here is a literal, not linked to the ruby entry.
        event.registerSpriteSet(ModParticles.SAPPHIRE_CHARGE_CORE_FULL.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "sapphire_charge_core_full", ORB_FILL, 0.3f, 0.3f, 3, 1,
                0.02f, 0.02f, 0.18f, 1.0f, 0.62f, 0.25f, 0.45f, 0.1f)));
        // The ring stages keep the ruby ordering of base, mid and full, with the same growing
        // values.
        event.registerSpriteSet(ModParticles.SAPPHIRE_CHARGE_RING.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "sapphire_charge_ring", RING_FILL, 0.14f, 0.14f, 6, 2,
                0.035f, 0.012f, 0.1f, 1.0f, 0.7f, 0.22f, 0.4f, 0.05f)));
        // Mid ring: 0.31 literal, copied from the ruby mid ring.
        event.registerSpriteSet(ModParticles.SAPPHIRE_CHARGE_RING_MID.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "sapphire_charge_ring_mid", RING_FILL, 0.31f, 0.31f, 6, 2,
                0.035f, 0.012f, 0.1f, 1.0f, 0.7f, 0.22f, 0.4f, 0.05f)));
        // RING_END is shared, so the ruby and sapphire full rings always agree on these two
        // floats.
        event.registerSpriteSet(ModParticles.SAPPHIRE_CHARGE_RING_FULL.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "sapphire_charge_ring_full", RING_FILL, RING_END, RING_END, 6, 2,
                0.035f, 0.012f, 0.1f, 1.0f, 0.7f, 0.22f, 0.4f, 0.05f)));
        // The ray stages copy the ruby 0.12 / 0.27 / 0.42 progression as literals.
        event.registerSpriteSet(ModParticles.SAPPHIRE_CHARGE_RAY.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "sapphire_charge_ray", RAY_FILL, 0.12f, 0.12f, 4, 2,
                0.0f, 0.02f, 0.55f, 1.0f, 0.85f, 0.12f, 0.45f, 0.3f)));
        // Mid ray value 0.27 must be kept in step with the ruby mid ray by hand.
        event.registerSpriteSet(ModParticles.SAPPHIRE_CHARGE_RAY_MID.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "sapphire_charge_ray_mid", RAY_FILL, 0.27f, 0.27f, 4, 2,
                0.0f, 0.02f, 0.55f, 1.0f, 0.85f, 0.12f, 0.45f, 0.3f)));
        // The full ray closes the sapphire charge set, with the same integers 4 and 2 as every ray
        // stage.
        event.registerSpriteSet(ModParticles.SAPPHIRE_CHARGE_RAY_FULL.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "sapphire_charge_ray_full", RAY_FILL, 0.42f, 0.42f, 4, 2,
                0.0f, 0.02f, 0.55f, 1.0f, 0.85f, 0.12f, 0.45f, 0.3f)));

        // ----- Sapphire Beam VFX — same values as Ruby -----
        event.registerSpriteSet(ModParticles.SAPPHIRE_BEAM_PRISM.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "sapphire_beam_prism", 0.75f, 0.95f, 0.95f, 7, 1,
                0.1f, 0.03f, 0.15f, 1.0f, 0.95f, 0.0f, 0.6f, 0.06f)));
        // The sapphire beam entries have no shared constants, so every number is a separate
        // literal copy of its ruby counterpart.
        event.registerSpriteSet(ModParticles.SAPPHIRE_BEAM_FLASH.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "sapphire_beam_flash", 1.0f, 0.5f, 0.8f, 7, 4,
                0.05f, 0.03f, 0.2f, 1.0f, 0.85f, 0.0f, 0.55f, 0.3f)));
        // Copy of the ruby fixed ray, including its 0.85 third float.
        event.registerSpriteSet(ModParticles.SAPPHIRE_BEAM_RAY_FIXED.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "sapphire_beam_ray_fixed", 1.0f, 0.5f, 0.85f, 4, 2,
                0.0f, 0.02f, 0.55f, 1.0f, 0.85f, 0.0f, 0.45f, 0.25f)));
        // Copy of the ruby glint's 0.27612 and 0.0531 literals. These also do not follow the 0.531
        // before them automatically.
        event.registerSpriteSet(ModParticles.SAPPHIRE_BEAM_GLINT.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "sapphire_beam_glint", 0.531f, 0.27612f, 0.0531f, 6, 8,
                0.06f, 0.06f, 0.55f, 0.94f, 0.9f, 0.1f, 0.45f, 0.35f)));
        // Copy of the ruby filament's values, ending the sapphire beam group.
        event.registerSpriteSet(ModParticles.SAPPHIRE_BEAM_FILAMENT.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "sapphire_beam_filament", 0.875f, 0.7875f, 2.0125f, 10, 10,
                0.03f, 0.02f, 0.3f, 0.9f, 0.55f, 0.12f, 0.55f, 0.35f)));

        // ----- Sapphire Beam Impact VFX -----
        event.registerSpriteSet(ModParticles.SAPPHIRE_IMPACT_FLASH.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "sapphire_impact_flash", 0.875f, 1.0f, 1.7f, 8, 4,
                0.02f, 0.02f, 0.15f, 1.0f, 1.0f, 0.0f, 0.55f, 0.22f, 0.35f)));
        // Like the ruby impact entries, the sapphire impact entries pass the extra trailing 0.35,
        // so they go through the same longer Look constructor.
        event.registerSpriteSet(ModParticles.SAPPHIRE_IMPACT_WAVE.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "sapphire_impact_wave", 0.75f, 0.75f, 1.45f, 12, 6,
                0.09f, 0.04f, 0.1f, 1.0f, 0.95f, 0.0f, 0.6f, 0.14f, 0.35f)));
        // Copy of the ruby spray, including the 0.86 ninth value.
        event.registerSpriteSet(ModParticles.SAPPHIRE_IMPACT_SPRAY.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "sapphire_impact_spray", 0.594f, 0.8f, 0.7f, 14, 8,
                0.10f, 0.08f, 0.35f, 0.86f, 1.0f, 0.0f, 0.50f, 0.30f, 0.35f)));
        // Copy of the ruby impact haze, with the same 16 and 10 integers.
        event.registerSpriteSet(ModParticles.SAPPHIRE_IMPACT_HAZE.get(), sprites -> new BeamVfxParticle.Provider(sprites, new BeamVfxParticle.Look(
                "sapphire_impact_haze", 0.812f, 0.65f, 1.25f, 16, 10,
                0.05f, 0.05f, 0.2f, 0.92f, 0.7f, 0.0f, 0.6f, 0.25f, 0.35f)));
        // ----- Sapphire Mana Shield VFX — same values as Ruby -----
        event.registerSpriteSet(ModParticles.SAPPHIRE_SHIELD_RING.get(),
                sprites -> new ShieldGlintParticle.Provider(sprites, new ShieldGlintParticle.Look(
                        5.0f / 1.5f, 3.3633332f, 5, 2, 0.035f, 0.004f, 0.0f, 1.0f, 0.0f)));
        // Same inner-ring arithmetic as the ruby version: 2.7 / 1.5 = 1.8 and 2.745 / 1.5 = 1.83.
        event.registerSpriteSet(ModParticles.SAPPHIRE_SHIELD_RING_INNER.get(),
                sprites -> new ShieldGlintParticle.Provider(sprites, new ShieldGlintParticle.Look(
                        2.7f / 1.5f, 2.745f / 1.5f, 5, 2, -0.06f, 0.005f, 0.0f, 1.0f, 0.0f)));
        // Copy of the ruby core values.
        event.registerSpriteSet(ModParticles.SAPPHIRE_SHIELD_CORE.get(),
                sprites -> new ShieldGlintParticle.Provider(sprites, new ShieldGlintParticle.Look(
                        1.3f, 1.0f, 12, 5, 0.0f, 0.0f, 0.35f, 1.0f, 0.0f)));
        // Copy of the ruby rune values.
        event.registerSpriteSet(ModParticles.SAPPHIRE_SHIELD_RUNE.get(),
                sprites -> new ShieldGlintParticle.Provider(sprites, new ShieldGlintParticle.Look(
                        0.34f, 0.5f, 14, 6, 0.04f, 0.02f, 0.15f, 1.0f, 0.0f)));
        // Copy of the ruby spark values.
        event.registerSpriteSet(ModParticles.SAPPHIRE_SHIELD_SPARK.get(),
                sprites -> new ShieldGlintParticle.Provider(sprites, new ShieldGlintParticle.Look(
                        0.22f, 0.08f, 12, 8, 0.25f, 0.12f, 0.2f, 0.9f, 0.0f)));
        // Copy of the ruby sparkle values.
        event.registerSpriteSet(ModParticles.SAPPHIRE_SHIELD_SPARKLE.get(),
                sprites -> new ShieldGlintParticle.Provider(sprites, new ShieldGlintParticle.Look(
                        0.22f, 0.06f, 12, 6, 0.0f, 0.0f, 0.45f, 0.94f, 0.0f)));
        // Copy of the ruby ripple values.
        event.registerSpriteSet(ModParticles.SAPPHIRE_SHIELD_RIPPLE.get(),
                sprites -> new ShieldGlintParticle.Provider(sprites, new ShieldGlintParticle.Look(
                        0.65f, 1.45f, 9, 3, 0.02f, 0.01f, 0.1f, 1.0f, 0.0f)));
        // Like the ruby burst, only this sapphire shield entry passes the provider's extra 0.6f.
        event.registerSpriteSet(ModParticles.SAPPHIRE_SHIELD_BURST.get(),
                sprites -> new ShieldGlintParticle.Provider(sprites, new ShieldGlintParticle.Look(
                        0.85f, 1.35f, 6, 2, 0.08f, 0.02f, 0.2f, 1.0f, 0.0f), 0.6f));
        // Copy of the ruby wave, including the 3.33 literal.
        event.registerSpriteSet(ModParticles.SAPPHIRE_SHIELD_WAVE.get(),
                sprites -> new ShieldGlintParticle.Provider(sprites, new ShieldGlintParticle.Look(
                        0.35f, 3.33f, 14, 4, 0.02f, 0.01f, 0.1f, 1.0f, 0.0f)));
        // The last registration. If a sapphire shield type had no provider, NeoForge would have no
        // way to spawn it, so each sapphire constant above is paired with its ruby twin.
        event.registerSpriteSet(ModParticles.SAPPHIRE_SHIELD_CRESCENT.get(),
                sprites -> new ShieldGlintParticle.Provider(sprites, new ShieldGlintParticle.Look(
                        0.55f, 0.42f, 12, 4, 0.05f, 0.02f, 0.15f, 0.95f, 0.0f)));
    }
}
