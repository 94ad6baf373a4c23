// Plain stand-in for Minecraft's LivingEntity (written from the mod's calls alone).
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import org.jetbrains.annotations.Nullable;

/**
 * An entity with health, attributes, status effects, two hands and item use.
 *
 * <p>Each tick: the damage cooldown and hurt animation run down, effects count down (and end), a dead
 * entity counts its death time, the item in use gets {@code onUseTick} (finishing when its use time
 * is up), and the entity moves by its motion with gravity and block collision.
 *
 * <p>Damage ({@link #hurt}): ignored when invulnerable, on a client, or when dead; LivingIncomingDamageEvent
 * may change or cancel it; LivingShieldBlockEvent may block it; within the 10 ticks after a hit only
 * the part above that hit's damage is taken; then health drops, LivingDamageEvent.Post is posted,
 * and at zero health the entity dies (LivingDeathEvent, cancellable).
 */
public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID =
            SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private ItemStack mainHandItem = ItemStack.EMPTY;
    private ItemStack offHandItem = ItemStack.EMPTY;
    /** Ticks left of the red hurt animation. */
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    public float yHeadRot;
    /** Movement input this tick, -1 to 1: sideways (left positive) and forward. */
    public float xxa, zza;
    protected float lastHurt;
    protected boolean dead;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usingItemHand = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        setHealth(getMaxHealth());
    }

    /** The attributes every living entity has. */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.WATER_MOVEMENT_EFFICIENCY);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    // ---- attributes and health ----

    /** This entity's instance of the attribute, or null when its type doesn't have it. */
    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public float getHealth() { return entityData.get(DATA_HEALTH_ID); }

    /** Sets health, kept between 0 and the maximum. */
    public void setHealth(float health) {
        entityData.set(DATA_HEALTH_ID, Math.max(0.0F, Math.min(health, getMaxHealth())));
    }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }

    // ---- head ----

    @Override
    public float getYHeadRot() { return yHeadRot; }

    public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }

    /** The arm holding the main hand. */
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    // ---- effects ----

    /** Adds the effect, or lets a running one of the same kind take over a stronger or longer one. */
    public boolean addEffect(MobEffectInstance instance) {
        if (level().isClientSide) return false;
        MobEffect effect = instance.getEffect().value();
        MobEffectInstance current = activeEffects.get(effect);
        boolean changed;
        if (current == null) {
            activeEffects.put(effect, instance);
            changed = true;
        } else {
            changed = current.update(instance);
        }
        updateInvisibilityStatus();
        return changed;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        boolean removed = activeEffects.remove(effect.value()) != null;
        if (removed) updateInvisibilityStatus();
        return removed;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return Collections.unmodifiableCollection(activeEffects.values());
    }

    private void tickEffects() {
        if (level().isClientSide) return;
        boolean ended = activeEffects.values().removeIf(instance -> !instance.tick());
        if (ended) updateInvisibilityStatus();
    }

    private void updateInvisibilityStatus() {
        setInvisible(hasEffect(MobEffects.INVISIBILITY));
    }

    // ---- hands and item use ----

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHandItem : offHandItem;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHandItem = stack;
        else offHandItem = stack;
    }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }

    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    /** Starts using the item in the hand for its use duration (nothing happens with an empty hand). */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        useItemRemaining = stack.getUseDuration(this);
        usingItemHand = hand;
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }

    public ItemStack getUseItem() { return useItem; }

    public int getUseItemRemainingTicks() { return useItemRemaining; }

    /** Ticks the current item has been in use. */
    public int getTicksUsingItem() {
        return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0;
    }

    /** Lets go of the item in use: the item's {@code releaseUsing} gets the ticks left, then use stops. */
    public void releaseUsingItem() {
        if (!useItem.isEmpty()) useItem.releaseUsing(level(), this, getUseItemRemainingTicks());
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    /** One tick of item use: stops when the hand no longer holds the item, else ticks it. */
    private void updatingUsingItem() {
        if (!isUsingItem()) return;
        ItemStack inHand = getItemInHand(usingItemHand);
        if (!ItemStack.isSameItem(inHand, useItem)) {
            stopUsingItem();
            return;
        }
        useItem = inHand;
        if (useItemRemaining > 0) useItem.onUseTick(level(), this, useItemRemaining);
        if (!isUsingItem()) return; // onUseTick may have stopped the use
        if (--useItemRemaining == 0 && !level().isClientSide) completeUsingItem();
    }

    /** The use time ran out: the item finishes and its result replaces it in the hand. */
    protected void completeUsingItem() {
        ItemStack result = useItem.finishUsingItem(level(), this);
        if (result != useItem) setItemInHand(usingItemHand, result);
        stopUsingItem();
    }

    // ---- damage and death ----

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        amount = incoming.getAmount();
        if (amount > 0.0F) {
            LivingShieldBlockEvent block = NeoForge.EVENT_BUS.post(new LivingShieldBlockEvent(this, source, amount, false));
            if (block.getBlocked()) return false;
        }
        if (invulnerableTime > 10) {
            // Still inside the last hit's cooldown: only damage above that hit's counts.
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Takes the damage off health and posts LivingDamageEvent.Post. */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || amount <= 0.0F) return;
        setHealth(getHealth() - amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount));
    }

    /** Dies, unless a LivingDeathEvent listener cancels it. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
    }

    /** Takes fall damage for landing after a fall: one point per block beyond three. */
    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        int damage = (int) Math.ceil((fallDistance - 3.0F) * multiplier);
        if (damage <= 0) return false;
        hurt(source, damage);
        return true;
    }

    /** True when nothing solid lies on the line between the two entities' eyes. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    /** Whether this attacker's hit knocks a shield out of use. */
    public boolean canDisableShield() {
        // Only axes do that.
        return getMainHandItem().getItem() instanceof AxeItem;
    }

    // ---- ticking ----

    @Override
    public void baseTick() {
        super.baseTick();
        if (hurtTime > 0) hurtTime--;
        if (isDeadOrDying()) tickDeath();
        tickEffects();
    }

    /** A dead entity lies 20 ticks, then a server removes it. */
    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide && !isRemoved()) remove(RemovalReason.KILLED);
    }

    @Override
    public void tick() {
        super.tick();
        updatingUsingItem();
        aiStep();
    }

    /** Moves the entity for this tick (the dead don't move). */
    public void aiStep() {
        if (isDeadOrDying()) return;
        travel();
    }

    /**
     * Speeds up along the movement input (turned by the yaw), moves by the motion, then applies
     * gravity (unless flying or without gravity) and drag.
     */
    protected void travel() {
        moveRelative(isFlying() ? getFlyingSpeed() : onGround() ? getSpeed() : 0.02F, new Vec3(xxa, 0.0, zza));
        move(MoverType.SELF, getDeltaMovement());
        Vec3 motion = getDeltaMovement();
        boolean gravity = !isNoGravity() && !isFlying();
        double drag = onGround() ? 0.546 : 0.91;
        setDeltaMovement(motion.x * drag, (motion.y - (gravity ? 0.08 : 0.0)) * (isFlying() ? 0.6 : 0.98), motion.z * drag);
    }

    /** Adds the input, turned by the yaw and scaled to {@code speed} (at most), to the motion. */
    public void moveRelative(float speed, Vec3 input) {
        double length = input.lengthSqr();
        if (length < 1.0E-7) return;
        Vec3 scaled = (length > 1.0 ? input.normalize() : input).scale(speed);
        double sin = Math.sin(Math.toRadians(getYRot()));
        double cos = Math.cos(Math.toRadians(getYRot()));
        setDeltaMovement(getDeltaMovement().add(scaled.x * cos - scaled.z * sin, scaled.y, scaled.z * cos + scaled.x * sin));
    }

    /** Walking speed: the movement speed attribute, 30% more when sprinting. */
    public float getSpeed() {
        return (float) getAttributeValue(Attributes.MOVEMENT_SPEED) * (isSprinting() ? 1.3F : 1.0F);
    }

    /** Speed through the air while flying. */
    protected float getFlyingSpeed() { return 0.02F; }

    /** Whether the entity flies (players with flying on); fliers feel no gravity. */
    protected boolean isFlying() { return false; }

    // ---- saving ----

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.putInt("HurtTime", hurtTime);
        tag.putInt("DeathTime", deathTime);
        tag.put("attributes", attributes.save());
        ListTag effects = new ListTag();
        for (MobEffectInstance instance : activeEffects.values()) {
            instance.getEffect().unwrapKey().ifPresent(key -> {
                CompoundTag entry = new CompoundTag();
                entry.putString("id", key.location().toString());
                entry.putInt("duration", instance.getDuration());
                entry.putInt("amplifier", instance.getAmplifier());
                entry.putBoolean("ambient", instance.isAmbient());
                entry.putBoolean("show_particles", instance.isVisible());
                entry.putBoolean("show_icon", instance.showIcon());
                effects.add(entry);
            });
        }
        if (!effects.isEmpty()) tag.put("active_effects", effects);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("attributes", Tag.TAG_LIST)) attributes.load(tag.getList("attributes", Tag.TAG_COMPOUND));
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        hurtTime = tag.getInt("HurtTime");
        deathTime = tag.getInt("DeathTime");
        activeEffects.clear();
        if (tag.contains("active_effects", Tag.TAG_LIST)) {
            ListTag list = tag.getList("active_effects", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                ResourceLocation id = ResourceLocation.tryParse(entry.getString("id"));
                MobEffect effect = BuiltInRegistries.MOB_EFFECT.get(id);
                if (effect == null) continue;
                activeEffects.put(effect, new MobEffectInstance(
                        BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect),
                        entry.getInt("duration"), entry.getInt("amplifier"), entry.getBoolean("ambient"),
                        entry.getBoolean("show_particles"), entry.getBoolean("show_icon")));
            }
        }
        updateInvisibilityStatus();
    }
}
