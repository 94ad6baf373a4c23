/*
 * A chargeable wand item that fires a beam. While use is held, each client tick draws charge
 * particles at a computed wand tip and sends that tip to the server. Each server tick plays the
 * start and full-charge sounds. On release, the server spends mana and picks a start point from
 * the reported tip or its own tip. It spawns a RubyBeamEntity whose reach and damage scale with
 * charge and the Power enchantment, and a full-charge block hit also explodes and broadcasts an
 * impact effect. Charge is read from the bow-style remaining use ticks, and two static fields hold
 * per-charge client logging state that onUseTick re-arms.
 */
package com.bratebex.fatekaleidliner.item;

import com.bratebex.fatekaleidliner.FateKaleidLiner;
import com.bratebex.fatekaleidliner.ModConfig;
import com.bratebex.fatekaleidliner.ModParticles;
import com.bratebex.fatekaleidliner.RadiantWings;
import com.bratebex.fatekaleidliner.ServerShieldHandler;
import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.entity.RubyBeamEntity;
import com.bratebex.fatekaleidliner.network.ImpactVfxPayload;
import com.bratebex.fatekaleidliner.network.ModPayloads;

import java.math.BigDecimal;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public class RubyItem extends Item {

    public static final double SHIELD_ACTIVATION_COST = 5.0;

    public static final double SHIELD_UPKEEP_COST = 3.0;

    public static final int SHIELD_UPKEEP_INTERVAL_TICKS = 20;

    public static final float SHIELD_DIAMETER = 3.0f;

    public static final double BLADE_MANA_COST = 10.0;

    public static final float BLADE_VELOCITY_MULTIPLIER = 3.0f;

    public static final double BLADE_BASE_DAMAGE = 15.0;

    public static final double POWER_FIRST_LEVEL_MULTIPLIER = 1.5;

    public static final double POWER_DAMAGE_BONUS_PER_LEVEL = 0.25;

    public static final float BLADE_DIAMETER = 2.5f;

    public static final double BLADE_MAX_RANGE = 60.0;

    /**
     * Ticks of holding needed for charge to reach 1.0; beamCharge divides elapsed ticks by this.
     */
    public static final int BEAM_CHARGE_TICKS = 40;

    /**
     * Starting value of the remaining-use counter; elapsed ticks are measured down from it, so it
     * is also the remaining count on the first use tick.
     */
    public static final int BOW_USE_DURATION = 72000;

    /**
     * Releases below this charge (8 ticks held, 0.20 * 40) do nothing and cost no mana.
     */
    public static final float BEAM_MIN_CHARGE = 0.20f;

    public static final double BEAM_BASE_DAMAGE = 35.0;

    public static final double BEAM_MAX_RANGE = 360.0;

    public static final double BEAM_MANA_COST = 30.0;

    public static final float BEAM_EXPLOSION_POWER = 2.5f;

    @Nullable
    private static final ExplosionDamageCalculator BEAM_EXPLOSION_DAMAGE_CALCULATOR = null;

    public static final float CHARGE_START_VOLUME = 0.7f;

    public static final float CHARGE_START_PITCH = 1.7f;

    public static final float CHARGE_FULL_VOLUME = 0.85f;

    public static final float CHARGE_FULL_PITCH = 1.5f;

    public static final float CHARGE_FULL_INTAKE_VOLUME = 0.5f;

    public static final float CHARGE_FULL_INTAKE_PITCH = 1.35f;

    public static final float BEAM_FIRE_VOLUME = 1.5f;

    public static final float BEAM_FIRE_PITCH = 1.55f;

    public static final float BEAM_FIRE_BODY_VOLUME = 0.6f;

    public static final float BEAM_FIRE_BODY_PITCH = 1.75f;

    public static final float BEAM_FIRE_RING_VOLUME = 0.8f;

    public static final float BEAM_FIRE_RING_PITCH = 1.55f;

    public static final double WAND_TIP_FORWARD_OFFSET = 0.8;

    public static final double WAND_TIP_SIDE_OFFSET = 0.576;

    public static final double WAND_TIP_DROP_OFFSET = 0.002;

    public static final double WAND_TIP_SIDE_OFFSET_THIRD_PERSON = 0.19;

    public static final double WAND_TIP_DROP_OFFSET_THIRD_PERSON = -0.557;

    /**
     * Scaled by the absolute pitch in degrees; at 90 degrees it adds about -0.242, giving a
     * third-person drop of about -0.799.
     */
    public static final double WAND_TIP_DROP_PITCH_COMPENSATION_PER_DEGREE = -0.0026888888888888887;

    public static final double WAND_TIP_FORWARD_OFFSET_THIRD_PERSON = 1.0;

    /**
     * Right-axis length (cosine of pitch) below which the basis uses only the yaw-based fallback;
     * BLEND_TO is where the look-based axis takes over fully.
     */
    private static final double POLE_FALLBACK_BLEND_FROM = 0.2;

    private static final double POLE_FALLBACK_BLEND_TO = 0.35;

    private static final int MOTE_LIFETIME = 12;

    private static final double MOTE_ACCELERATION = 1.1;

    private static final double MOTE_RADIUS_MIN = 2.6;

    /**
     * The radius used at full charge; spawnChargeVfx lerps from MIN at charge 0 to this at charge
     * 1, so motes spawn closer as charge grows.
     */
    private static final double MOTE_RADIUS_MAX = 1.15;

    private static final int MOTE_COUNT_MIN = 1;

    private static final int MOTE_COUNT_MAX = 4;

    private static final int START_MOTES = 10;

    /**
     * These three size arrays are indexed by the tier that chargeTier returns.
     */
    private static final float[] ORB_SIZES = {0.10f, 0.20f, 0.30f};

    private static final float[] RING_SIZES = {0.14f, 0.31f, 0.48f};

    private static final float[] RAY_SIZES = {0.12f, 0.27f, 0.42f};

    /**
     * A charge at or above each threshold raises the tier by one.
     */
    private static final float[] TIER_THRESHOLDS = {1f / 3f, 2f / 3f};

    private static final float ORB_DENSE_CHARGE = 0.35f;

    private static final float ORB_DOUBLE_CHARGE = 0.85f;

    private static final int RING_INTERVAL_TICKS = 3;

    private static final float RAY_START_CHARGE = 0.40f;

    private static final int RAY_INTERVAL_TICKS = 2;

    private static final int RAY_COUNT = 2;

    private static final int FULL_CHARGE_RAYS = 12;

    private static final int FULL_CHARGE_RINGS = 3;

    private static final int FULL_CHARGE_MOTES = 8;

    /**
     * Client-only; cleared on the first tick of each charge so logVfxTipOnce logs once per charge.
     */
    private static boolean vfxTipLogged;

    /**
     * Client-only; the last reported tip kept, replaced only after the tip moves more than
     * TIP_REPORT_LOG_STEP.
     */
    @Nullable
    private static Vec3 reportedTipLogged;

    private static final double TIP_REPORT_LOG_STEP = 0.05;

    /**
     * Negative levels count as 0. Level 0 gives 1.0, level 1 gives 1.5, and each further level
     * adds 0.25, so level 3 gives 2.0.
     */
    public static double bladeDamageMultiplier(int powerLevel) {
        int level = Math.max(0, powerLevel);
        return level <= 0 ? 1.0 : POWER_FIRST_LEVEL_MULTIPLIER + POWER_DAMAGE_BONUS_PER_LEVEL * (level - 1);
    }

    /**
     * Example: Power 3 gives 15 * 2.0 = 30.
     */
    public static float bladeDamage(int powerLevel) {
        return (float) (BLADE_BASE_DAMAGE * bladeDamageMultiplier(powerLevel));
    }

    /**
     * Returns 0 without a registry lookup when registries is null or the stack is empty; otherwise
     * getOrThrow throws if the key is not in the enchantment registry.
     */
    public static int enchantmentLevel(
            @Nullable HolderLookup.Provider registries, ItemStack stack, ResourceKey<Enchantment> enchantment) {
        if (registries == null || stack.isEmpty()) return 0;
        Holder<Enchantment> holder = registries.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(enchantment);
        return EnchantmentHelper.getItemEnchantmentLevel(holder, stack);
    }

    public static int powerLevel(@Nullable HolderLookup.Provider registries, ItemStack stack) {
        return enchantmentLevel(registries, stack, Enchantments.POWER);
    }

    /**
     * Reads only the main hand; fireBeam reads the item in use instead, so an off-hand wand is
     * counted there.
     */
    public static int mainHandPowerLevel(Player player) {
        return powerLevel(player.registryAccess(), player.getMainHandItem());
    }

    @Override
    public Component getName(ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.RED);
    }

    @Override
    public int getEnchantmentValue() {
        return 22;
    }

    @Override
    public boolean isEnchantable(ItemStack stack) {
        return true;
    }

    /**
     * Elapsed ticks over 40, clamped to 0..1. Example: 71980 remaining is 20 elapsed, giving 0.5;
     * 40 or more elapsed gives 1.0.
     */
    public static float beamCharge(int timeLeft) {
        return Mth.clamp((BOW_USE_DURATION - timeLeft) / (float) BEAM_CHARGE_TICKS, 0.0f, 1.0f);
    }

    public static float beamCharge(Player player) {
        return beamCharge(player.getUseItemRemainingTicks());
    }

    /**
     * Example: full charge with Power 2 gives 35 * 1.0 * 1.75 = 61.25.
     */
    public static float beamDamage(float charge, int powerLevel) {
        return (float) (BEAM_BASE_DAMAGE * charge * bladeDamageMultiplier(powerLevel));
    }

    public static boolean isFullCharge(float charge) {
        return charge >= 1.0f;
    }

    /**
     * Example: charge 0.5 reaches 180 blocks.
     */
    public static double beamRange(float charge) {
        return BEAM_MAX_RANGE * charge;
    }

    public RubyItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!PlayerMana.has(player, BEAM_MANA_COST)) {
            if (!level.isClientSide()) {
                PlayerMana.warnNotEnoughMana(player);
                player.stopUsingItem();
            }
            return InteractionResultHolder.fail(stack);
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return BOW_USE_DURATION;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public void onUseTick(Level level, LivingEntity livingEntity, ItemStack stack, int remainingUseDuration) {
        if (!(livingEntity instanceof Player player)) return;

        // Only true on the first tick, when the counter still equals BOW_USE_DURATION.
        boolean chargeStart = remainingUseDuration >= BOW_USE_DURATION;

        // True on exactly one tick: remaining 71961, the 40th tick counting the 72000 tick as the
        // first.
        boolean chargeFull = remainingUseDuration == BOW_USE_DURATION - BEAM_CHARGE_TICKS + 1;
        if (level.isClientSide) {
            if (chargeStart) {
                // Fresh charge: re-arm the once-logging and tip de-dup.
                vfxTipLogged = false;
                reportedTipLogged = null;
            }
            float charge = beamCharge(remainingUseDuration);
            // The tip is reported even while RadiantWings suppresses the visuals, so the server
            // always has a recent tip.
            reportChargeTip(player, charge);
            if (!RadiantWings.isActive(player)) {
                spawnChargeVfx(player, charge);
                if (chargeStart) spawnChargeStartBurst(player);
                if (chargeFull) spawnFullChargeBurst(player);
            }
        } else {
            if (chargeStart) {
                // A null player argument makes the sound reach every nearby client, the user
                // included.
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, CHARGE_START_VOLUME, CHARGE_START_PITCH);
            }
            if (chargeFull) {
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, CHARGE_FULL_VOLUME, CHARGE_FULL_PITCH);
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.PLAYERS, CHARGE_FULL_INTAKE_VOLUME, CHARGE_FULL_INTAKE_PITCH);
            }
        }
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity livingEntity, int timeCharged) {
        if (RadiantWings.isActive(livingEntity)) return;
        float charge = beamCharge(timeCharged);
        if (charge < BEAM_MIN_CHARGE) return;
        // The client branch plays the shooter's own sound and flash at once; the server then plays
        // the sound for everyone else.
        if (level.isClientSide && livingEntity instanceof Player shooter) {
            playBeamFireSound(shooter);
            spawnMuzzleFlash(shooter);
        } else if (livingEntity instanceof ServerPlayer player) {
            // Mana is spent before the beam exists, so a failed payment fires nothing.
            if (!PlayerMana.consume(player, BEAM_MANA_COST)) {
                PlayerMana.warnNotEnoughMana(player);
                return;
            }
            Vec3 serverTip = wandTip(player);
            // The server's own tip is passed along with the reported one; ModPayloads chooses
            // which start point to use.
            Vec3 start = ModPayloads.adoptReportedBeamTip(player, level, charge, serverTip);
            fireBeam(level, player, charge, start);
            ModPayloads.playBeamFireSoundForOthers(player.serverLevel(), player);
            // Firing ends any active shield for the shooter.
            ServerShieldHandler.deactivate(player);
        }
    }

    /**
     * Three layered sounds form the fire sound; distance delay is off, so they play at once.
     */
    public static void playBeamFireSound(Player player) {
        // Played locally at the shooter: a client's Player.playSound is heard only for its own player.
        Level level = player.level();
        level.playLocalSound(player.getX(), player.getY(), player.getZ(), SoundEvents.GUARDIAN_ATTACK,
                player.getSoundSource(), BEAM_FIRE_VOLUME, BEAM_FIRE_PITCH, false);
        level.playLocalSound(player.getX(), player.getY(), player.getZ(), SoundEvents.WARDEN_SONIC_BOOM,
                player.getSoundSource(), BEAM_FIRE_BODY_VOLUME, BEAM_FIRE_BODY_PITCH, false);
        level.playLocalSound(player.getX(), player.getY(), player.getZ(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                player.getSoundSource(), BEAM_FIRE_RING_VOLUME, BEAM_FIRE_RING_PITCH, false);
    }

    /**
     * Client-only, since the tip depends on the local camera type. Emits 12 top-tier rays, three
     * rings at tiers 0, 1 and 2, and 8 motes spawned 1.15 to 1.85 blocks out.
     */
    private static void spawnMuzzleFlash(Player player) {
        boolean sapphire = sapphireWand(player);
        Level level = player.level();
        Vec3 tip = vfxTipFor(player);
        RandomSource random = player.getRandom();
        int topTier = RAY_SIZES.length - 1;
        for (int i = 0; i < FULL_CHARGE_RAYS; i++) emit(level, rayType(topTier, sapphire), tip);
        for (int i = 0; i < FULL_CHARGE_RINGS; i++)
            emit(level, ringType(Math.min(i, topTier), sapphire), tip);
        for (int i = 0; i < FULL_CHARGE_MOTES; i++)
            spawnMote(level, random, tip, MOTE_RADIUS_MAX + random.nextDouble() * 0.7, sapphire);
    }

    /**
     * Reach and damage both scale with charge, and a block hit shortens the end point to the hit
     * location. The beam is added to the level before the explosion is attempted.
     */
    public static void fireBeam(Level level, Player player, float charge, Vec3 start) {
        // The Power of the wand being fired, in whichever hand it is.
        int power = powerLevel(player.registryAccess(), player.getUseItem());
        float damage = beamDamage(charge, power);
        Vec3 end = start.add(player.getLookAngle().scale(beamRange(charge)));
        BlockHitResult blockHit = RubyBeamEntity.hitBlock(level, player, start, end);
        if (blockHit != null) {
            end = blockHit.getLocation();
        }
        RubyBeamEntity beam = RubyBeamEntity.shoot(level, player, start, end, damage, isFullCharge(charge), blockHit,
                sapphireWand(player));
        level.addFreshEntity(beam);
        FateKaleidLiner.LOGGER.info("[FKL-BEAM-TIP] fired: id={} tick={} start=({},{},{}) storedStart={} delta={} end=({},{},{}) length={} charge={} fullCharge={} blockHit={} face={} power={} damage={}",
                beam.getId(), player.tickCount,
                fmt(start.x), fmt(start.y), fmt(start.z), fmt(beam.getBeamStart()),
                String.format("%.7f", beam.getBeamStart().distanceTo(start)),
                fmt(end.x), fmt(end.y), fmt(end.z), String.format("%.4f", end.distanceTo(start)), String.format("%.3f", charge),
                beam.isFullCharge(), beam.isBlockHit(), beam.getHitFace() == null ? "none" : beam.getHitFace().getName(), power, fmt(damage));
        explodeOnFullChargeImpact(level, player, isFullCharge(charge), blockHit, end, beam);
    }

    /**
     * Does nothing unless the shot was full charge, hit a block and runs on the server. The
     * ServerLevel cast below depends on this client-side return.
     */
    private static void explodeOnFullChargeImpact(Level level, Player player, boolean fullCharge,
                                                  @Nullable BlockHitResult blockHit, Vec3 end, RubyBeamEntity beam) {
        if (!fullCharge || blockHit == null || level.isClientSide) return;
        boolean breakBlocks = ModConfig.breakBlocks();
        // The config decides whether the explosion breaks blocks; with NONE it still damages
        // entities.
        Level.ExplosionInteraction interaction = breakBlocks
                ? Level.ExplosionInteraction.BLOCK
                : Level.ExplosionInteraction.NONE;
        Explosion explosion = level.explode(player,
                level.damageSources().explosion(player, player),
                BEAM_EXPLOSION_DAMAGE_CALCULATOR,
                end.x, end.y, end.z, BEAM_EXPLOSION_POWER, false, interaction);
        // The unit normal of the hit face lets clients orient the impact effect.
        Vec3 normal = new Vec3(blockHit.getDirection().step());
        PacketDistributor.sendToPlayersInDimension((ServerLevel) level,
                new ImpactVfxPayload(end.x, end.y, end.z, normal.x, normal.y, normal.z));
        FateKaleidLiner.LOGGER.info("[FKL-BEAM-EXPLODE] spawned id={} tick={} power={} at=({},{},{}) hitFace={} blockHit=true fullCharge=true fire=false breakBlocks={} interaction={} entityDamage=vanilla blocks={}",
                beam.getId(), player.tickCount, String.format("%.1f", BEAM_EXPLOSION_POWER),
                fmt(end.x), fmt(end.y), fmt(end.z), blockHit.getDirection().getName(),
                breakBlocks, explosion.getBlockInteraction(), explosion.getToBlow().size());
    }

    /**
     * Two-decimal formatting for log lines; fmt4 gives four decimals for the tip log.
     */
    private static String fmt(Vec3 vector) {
        return "(" + fmt(vector.x) + ", " + fmt(vector.y) + ", " + fmt(vector.z) + ")";
    }

    private static String fmt(double value) {
        return String.format("%.2f", value);
    }

    private static String fmt4(double value) {
        return String.format("%.4f", value);
    }

    private static String fmt4(Vec3 vector) {
        return "(" + fmt4(vector.x) + ", " + fmt4(vector.y) + ", " + fmt4(vector.z) + ")";
    }

    /**
     * Snapshot of how a tip was chosen, kept so logVfxTipOnce can log the branch and offsets.
     */
    private record WandTipChoice(boolean firstPerson, CameraType cameraType,
                                 Vec3 tip, double side, double drop, String hand) {
    }

    /**
     * First person uses the default offsets: 0.8 forward, 0.576 side, 0.002 drop. Third person
     * uses 1.0 forward, 0.19 side and a pitch-dependent drop.
     */
    private static WandTipChoice vfxTip(Player player, CameraType cameraType) {
        String hand = rubyHandName(player);
        if (cameraType.isFirstPerson()) {
            return new WandTipChoice(true, cameraType, wandTip(player), WAND_TIP_SIDE_OFFSET, WAND_TIP_DROP_OFFSET, hand);
        }
        double drop = thirdPersonDropOffset(player);
        return new WandTipChoice(false, cameraType,
                wandTip(player, WAND_TIP_SIDE_OFFSET_THIRD_PERSON, drop, WAND_TIP_FORWARD_OFFSET_THIRD_PERSON),
                WAND_TIP_SIDE_OFFSET_THIRD_PERSON, drop, hand);
    }

    /**
     * Example: pitch 0 gives -0.557; pitch 45 up or down gives about -0.678, lowering the point
     * further along the look-relative down axis.
     */
    private static double thirdPersonDropOffset(Player player) {
        return WAND_TIP_DROP_OFFSET_THIRD_PERSON
                + Math.abs(player.getXRot()) * WAND_TIP_DROP_PITCH_COMPENSATION_PER_DEGREE;
    }

    /**
     * Reads the local client's camera option, so it can only run on the client.
     */
    private static Vec3 vfxTipFor(Player player) {
        return vfxTip(player, Minecraft.getInstance().options.getCameraType()).tip();
    }

    private static void reportChargeTip(Player player, float charge) {
        // The client also ticks other players' use; only the local player's tip is sent.
        if (player != Minecraft.getInstance().player) return;
        Vec3 tip = vfxTipFor(player);
        ModPayloads.sendBeamTip(charge, tip);
        // Stores the tip on the first report and after any move of more than 0.05 blocks.
        if (reportedTipLogged == null || tip.distanceTo(reportedTipLogged) > TIP_REPORT_LOG_STEP) {
            reportedTipLogged = tip;
        }
    }

    private static void logVfxTipOnce(Player player, WandTipChoice choice) {
        if (vfxTipLogged) return;
        vfxTipLogged = true;
        FateKaleidLiner.LOGGER.info("[FKL-VFX-TIP] branch={} side={} drop={} cameraType={} hand={} eye={} tip={}",
                choice.firstPerson() ? "first" : "third", fmt4(choice.side()), fmt4(choice.drop()),
                choice.cameraType().name(), choice.hand(),
                fmt4(player.getEyePosition()), fmt4(choice.tip()));
    }

    /**
     * Radius lerps 2.6 to 1.15, so charge 0.5 gives 1.875. Motes per tick are 1 + (int)(3 *
     * charge), plus one half the time; charge 0.5 gives 2 or 3. Below 0.35, orbs appear only on
     * even ticks; from 0.85, two orbs appear each tick. Rings appear every third tick, and from
     * 0.40 two rays appear every other tick.
     */
    private static void spawnChargeVfx(Player player, float charge) {
        boolean sapphire = sapphireWand(player);
        Level level = player.level();
        WandTipChoice choice = vfxTip(player, Minecraft.getInstance().options.getCameraType());
        Vec3 tip = choice.tip();
        logVfxTipOnce(player, choice);
        RandomSource random = player.getRandom();
        int tier = chargeTier(charge);
        double radius = Mth.lerp(charge, MOTE_RADIUS_MIN, MOTE_RADIUS_MAX);
        int motes = MOTE_COUNT_MIN + (int) ((MOTE_COUNT_MAX - MOTE_COUNT_MIN) * charge);
        if (random.nextBoolean()) motes++;
        for (int i = 0; i < motes; i++) spawnMote(level, random, tip, radius, sapphire);
        if (charge >= ORB_DENSE_CHARGE || player.tickCount % 2 == 0) {
            emit(level, orbType(tier, sapphire), tip);
            if (charge >= ORB_DOUBLE_CHARGE) emit(level, orbType(tier, sapphire), tip);
        }
        if (player.tickCount % RING_INTERVAL_TICKS == 0)
            emit(level, ringType(tier, sapphire), tip);
        if (charge >= RAY_START_CHARGE && player.tickCount % RAY_INTERVAL_TICKS == 0) {
            for (int i = 0; i < RAY_COUNT; i++) emit(level, rayType(tier, sapphire), tip);
        }
    }

    /**
     * Ten motes spawned 2.6 to 3.5 blocks out, farther than any charging mote.
     */
    private static void spawnChargeStartBurst(Player player) {
        boolean sapphire = sapphireWand(player);
        Level level = player.level();
        Vec3 tip = vfxTip(player, Minecraft.getInstance().options.getCameraType()).tip();
        RandomSource random = player.getRandom();
        for (int i = 0; i < START_MOTES; i++)
            spawnMote(level, random, tip, MOTE_RADIUS_MIN + random.nextDouble() * 0.9, sapphire);
    }

    /**
     * Same effect as the muzzle flash, shown on the tick chargeFull is true.
     */
    private static void spawnFullChargeBurst(Player player) {
        boolean sapphire = sapphireWand(player);
        Level level = player.level();
        Vec3 tip = vfxTip(player, Minecraft.getInstance().options.getCameraType()).tip();
        RandomSource random = player.getRandom();
        int topTier = RAY_SIZES.length - 1;
        for (int i = 0; i < FULL_CHARGE_RAYS; i++) emit(level, rayType(topTier, sapphire), tip);
        for (int i = 0; i < FULL_CHARGE_RINGS; i++)
            emit(level, ringType(Math.min(i, topTier), sapphire), tip);
        for (int i = 0; i < FULL_CHARGE_MOTES; i++)
            spawnMote(level, random, tip, MOTE_RADIUS_MAX + random.nextDouble() * 0.7, sapphire);
    }

    /**
     * The speed is the start speed of a 12-term geometric series with ratio 1.1 whose sum equals
     * radius: radius * 0.1 / (1.1^12 - 1). For radius 2.6 that is about 0.1216. A mote moving
     * inward and gaining that factor each tick covers the whole radius over its lifetime.
     */
    private static void spawnMote(Level level, RandomSource random, Vec3 tip, double radius, boolean sapphire) {
        double[] direction = randomUnitVector(random);
        double speed = radius * (MOTE_ACCELERATION - 1.0)
                / (Math.pow(MOTE_ACCELERATION, MOTE_LIFETIME) - 1.0);
        level.addParticle(sapphire ? ModParticles.SAPPHIRE_CHARGE_MOTE.get() : ModParticles.CHARGE_MOTE.get(),
                tip.x + direction[0] * radius,
                tip.y + direction[1] * radius,
                tip.z + direction[2] * radius,
                -direction[0] * speed, -direction[1] * speed, -direction[2] * speed);
    }

    /**
     * Examples: 0.2 gives tier 0, 0.5 gives tier 1, 0.7 gives tier 2; the result is capped at the
     * last array index.
     */
    private static int chargeTier(float charge) {
        int tier = 0;
        for (float threshold : TIER_THRESHOLDS) if (charge >= threshold) tier++;
        return Math.min(tier, ORB_SIZES.length - 1);
    }

    /**
     * True if either hand holds a SapphireItem; it selects the sapphire particle variants.
     */
    private static boolean sapphireWand(Player player) {
        return player.getMainHandItem().getItem() instanceof SapphireItem
                || player.getOffhandItem().getItem() instanceof SapphireItem;
    }

    private static ParticleOptions orbType(int tier, boolean sapphire) {
        return switch (tier) {
            case 0 -> sapphire ? ModParticles.SAPPHIRE_CHARGE_CORE.get() : ModParticles.CHARGE_CORE.get();
            case 1 -> sapphire ? ModParticles.SAPPHIRE_CHARGE_CORE_MID.get() : ModParticles.CHARGE_CORE_MID.get();
            default -> sapphire ? ModParticles.SAPPHIRE_CHARGE_CORE_FULL.get() : ModParticles.CHARGE_CORE_FULL.get();
        };
    }

    private static ParticleOptions ringType(int tier, boolean sapphire) {
        return switch (tier) {
            case 0 -> sapphire ? ModParticles.SAPPHIRE_CHARGE_RING.get() : ModParticles.CHARGE_RING.get();
            case 1 -> sapphire ? ModParticles.SAPPHIRE_CHARGE_RING_MID.get() : ModParticles.CHARGE_RING_MID.get();
            default -> sapphire ? ModParticles.SAPPHIRE_CHARGE_RING_FULL.get() : ModParticles.CHARGE_RING_FULL.get();
        };
    }

    private static ParticleOptions rayType(int tier, boolean sapphire) {
        return switch (tier) {
            case 0 -> sapphire ? ModParticles.SAPPHIRE_CHARGE_RAY.get() : ModParticles.CHARGE_RAY.get();
            case 1 -> sapphire ? ModParticles.SAPPHIRE_CHARGE_RAY_MID.get() : ModParticles.CHARGE_RAY_MID.get();
            default -> sapphire ? ModParticles.SAPPHIRE_CHARGE_RAY_FULL.get() : ModParticles.CHARGE_RAY_FULL.get();
        };
    }

    /**
     * Zero velocity keeps orbs, rings and rays at the tip.
     */
    private static void emit(Level level, ParticleOptions type, Vec3 position) {
        level.addParticle(type, position.x, position.y, position.z, 0.0, 0.0, 0.0);
    }

    /**
     * The first-person tip; the server uses it as its own start point.
     */
    public static Vec3 wandTip(Player player) {
        return wandTip(player, WAND_TIP_SIDE_OFFSET, WAND_TIP_DROP_OFFSET);
    }

    private static Vec3 wandTip(Player player, double sideOffset, double dropOffset) {
        return wandTip(player, sideOffset, dropOffset, WAND_TIP_FORWARD_OFFSET);
    }

    /**
     * Eye position plus offsets along the look-relative forward, right and down axes. The side
     * sign mirrors the side offset for an off-hand wand, and a negative drop moves the point
     * upward.
     */
    private static Vec3 wandTip(Player player, double sideOffset, double dropOffset, double forwardOffset) {
        Vec3[] basis = wandTipBasis(player);
        double side = sideOffset * rubyHandSideSign(player);
        return player.getEyePosition()
                .add(basis[0].scale(forwardOffset))
                .add(basis[1].scale(side))
                .add(basis[2].scale(dropOffset));
    }

    /**
     * A main-hand wand gives +1 and an off-hand one -1; with neither, it uses +1.
     */
    private static double rubyHandSideSign(Player player) {
        if (player.getMainHandItem().getItem() instanceof RubyItem) return 1.0;
        if (player.getOffhandItem().getItem() instanceof RubyItem) return -1.0;
        return 1.0;
    }

    private static String rubyHandName(Player player) {
        if (player.getMainHandItem().getItem() instanceof RubyItem) return "main";
        if (player.getOffhandItem().getItem() instanceof RubyItem) return "off";
        return "none";
    }

    /**
     * forward × up has length cos(pitch), so it fades to zero looking straight up or down. There
     * the yaw-based right and forward × right take over by the poleBlend weight. Down is the
     * negated part of world up perpendicular to forward.
     */
    private static Vec3[] wandTipBasis(Player player) {
        Vec3 forward = normalize(player.getLookAngle());
        Vec3 worldUp = new Vec3(0.0, 1.0, 0.0);
        Vec3 rawRight = cross(forward, worldUp);
        double poleWeight = poleBlend(rawRight.length());
        Vec3 poleRight = poleRight(player.getYRot());
        Vec3 right = normalize(rawRight.scale(poleWeight).add(poleRight.scale(1.0 - poleWeight)));
        Vec3 localDown = normalize(negate(worldUp.add(forward.scale(-forward.dot(worldUp)))));
        localDown = normalize(localDown.scale(poleWeight).add(cross(forward, right).scale(1.0 - poleWeight)));
        return new Vec3[]{forward, right, localDown};
    }

    /**
     * Smoothstep over the 0.2 to 0.35 cosine band. A cosine of 0.275 gives t = 0.5 and weight 0.5.
     * Below 0.2 (about 78.5 degrees of pitch) the weight is 0, and above 0.35 (about 69.5 degrees)
     * it is 1.
     */
    private static double poleBlend(double cosineOfPitch) {
        double t = Math.max(0.0, Math.min(1.0,
                (cosineOfPitch - POLE_FALLBACK_BLEND_FROM) / (POLE_FALLBACK_BLEND_TO - POLE_FALLBACK_BLEND_FROM)));
        return t * t * (3.0 - 2.0 * t);
    }

    /**
     * For yaw 0 this gives (-1, 0, 0), matching forward × up for a level look along +Z.
     */
    private static Vec3 poleRight(float yawDegrees) {
        double yaw = Math.toRadians(yawDegrees);
        return new Vec3(-Math.cos(yaw), 0.0, -Math.sin(yaw));
    }

    private static Vec3 normalize(Vec3 vector) {
        double lengthSqr = vector.lengthSqr();
        // Near-zero vectors are returned as they are, which avoids dividing by zero.
        if (lengthSqr < 1.0E-12) return vector;
        return vector.scale(1.0 / Math.sqrt(lengthSqr));
    }

    private static Vec3 cross(Vec3 a, Vec3 b) {
        return new Vec3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }

    private static Vec3 negate(Vec3 v) {
        return new Vec3(-v.x, -v.y, -v.z);
    }

    /**
     * A uniform height on [-1, 1] and a uniform angle give points evenly spread over the unit
     * sphere.
     */
    private static double[] randomUnitVector(RandomSource random) {
        double axis = random.nextDouble() * 2.0 - 1.0;
        double angle = random.nextDouble() * Math.PI * 2.0;
        double ring = Math.sqrt(1.0 - axis * axis);
        return new double[]{ring * Math.cos(angle), ring * Math.sin(angle), axis};
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        HolderLookup.Provider registries = context.registries();
        int power = powerLevel(registries, stack);
        tooltipComponents.add(Component.translatable("tooltip.fatekaleidliner.ruby.blade").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("tooltip.fatekaleidliner.ruby.blade_stats",
                trimmed(bladeDamage(power)), (int) BLADE_MAX_RANGE, (int) BLADE_MANA_COST
        ).withStyle(ChatFormatting.DARK_GRAY));
        tooltipComponents.add(Component.translatable("tooltip.fatekaleidliner.ruby.beam").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("tooltip.fatekaleidliner.ruby.beam_stats",
                trimmed(2.0), trimmed(beamDamage(1.0f, power)),
                (int) BEAM_MAX_RANGE, (int) BEAM_MANA_COST
        ).withStyle(ChatFormatting.DARK_GRAY));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    /**
     * Rounds to hundredths and drops trailing zeros. Example: 30.0 becomes "30", 61.25 stays
     * "61.25" and 22.50 becomes "22.5".
     */
    protected static String trimmed(double value) {
        return BigDecimal.valueOf(Math.round(value * 100.0), 2).stripTrailingZeros().toPlainString();
    }
}
