// Plain stand-in for Minecraft's AbstractArrow (written from the mod's calls alone).
package net.minecraft.world.entity.projectile;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/**
 * An arrow-like projectile. In flight it moves by its motion each tick, hitting the nearest entity on
 * the way (damage = base damage times speed, rounded up) or sticking in the first block; it slows by
 * 1% a tick and falls by 0.05. Stuck in a block it stays 1200 ticks.
 */
public abstract class AbstractArrow extends Projectile {
    private static final int LIFE_IN_GROUND = 1200;
    private static final double ENTITY_HIT_INFLATION = 0.3;
    private static final EntityDataAccessor<Byte> PIERCE_LEVEL =
            SynchedEntityData.defineId(AbstractArrow.class, EntityDataSerializers.BYTE);

    /** Who may pick the arrow up once it lies in the ground. */
    public enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY
    }

    public Pickup pickup = Pickup.DISALLOWED;
    protected boolean inGround;
    protected int inGroundTime;
    private double baseDamage = 2.0;
    private ItemStack pickupItemStack;
    @Nullable private ItemStack firedFromWeapon;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
        this.pickupItemStack = getDefaultPickupItem();
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level,
            ItemStack pickupItemStack, @Nullable ItemStack firedFromWeapon) {
        this(type, level);
        this.pickupItemStack = pickupItemStack.copy();
        this.firedFromWeapon = firedFromWeapon == null ? null : firedFromWeapon.copy();
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        setOwner(owner);
        if (owner instanceof Player) pickup = Pickup.ALLOWED;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(PIERCE_LEVEL, (byte) 0);
    }

    /** The item the arrow gives back when picked up. */
    protected abstract ItemStack getDefaultPickupItem();

    public ItemStack getPickupItem() { return pickupItemStack.copy(); }

    /**
     * A player touches the arrow: one lying in the ground goes into the player's inventory if its
     * pickup rule allows (creative-only arrows just vanish for creative players).
     */
    @Override
    public void playerTouch(Player player) {
        if (level().isClientSide || !inGround || isRemoved()) return;
        boolean taken = switch (pickup) {
            case ALLOWED -> player.getInventory().add(getPickupItem());
            case CREATIVE_ONLY -> player.isCreative();
            case DISALLOWED -> false;
        };
        if (taken) discard();
    }

    public void setBaseDamage(double baseDamage) { this.baseDamage = baseDamage; }

    public double getBaseDamage() { return baseDamage; }

    /** How many entities the arrow passes through; 0 stops at the first. */
    public byte getPierceLevel() { return entityData.get(PIERCE_LEVEL); }

    public void setPierceLevel(byte pierceLevel) { entityData.set(PIERCE_LEVEL, pierceLevel); }

    @Override
    public void tick() {
        super.tick();
        if (inGround) {
            if (!level().isClientSide && ++inGroundTime >= LIFE_IN_GROUND) discard();
            return;
        }
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        Vec3 to = from.add(motion);
        BlockHitResult blockHit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (blockHit.getType() != HitResult.Type.MISS) to = blockHit.getLocation();
        EntityHitResult entityHit = findHitEntity(from, to);
        if (entityHit != null) {
            onHitEntity(entityHit);
        } else if (blockHit.getType() != HitResult.Type.MISS) {
            onHitBlock(blockHit);
        }
        if (isRemoved() || inGround) return;
        motion = getDeltaMovement();
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        faceMotion(motion);
        Vec3 slowed = motion.scale(0.99);
        setDeltaMovement(slowed.x, slowed.y - (isNoGravity() ? 0.0 : 0.05), slowed.z);
    }

    /** The nearest entity the arrow may hit whose (slightly grown) box the segment crosses. */
    @Nullable
    protected EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        AABB area = getBoundingBox().expandTowards(to.subtract(from)).inflate(1.0);
        Entity nearest = null;
        Vec3 nearestPoint = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Entity candidate : level().getEntities(this, area, this::canHitEntity)) {
            Optional<Vec3> hit = candidate.getBoundingBox().inflate(ENTITY_HIT_INFLATION).clip(from, to);
            if (hit.isEmpty()) continue;
            double distance = from.distanceToSqr(hit.get());
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = candidate;
                nearestPoint = hit.get();
            }
        }
        return nearest == null ? null : new EntityHitResult(nearest, nearestPoint);
    }

    /**
     * Damages the entity by the base damage times the arrow's speed (rounded up). A hit that lands
     * ends the arrow; one that doesn't bounces it back, slowed.
     */
    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        int damage = (int) Math.ceil(Math.max(0.0, getDeltaMovement().length() * baseDamage));
        Entity owner = getOwner();
        DamageSource source = damageSources().arrow(this, owner != null ? owner : this);
        if (target.hurt(source, damage)) {
            if (getPierceLevel() <= 0) discard();
        } else {
            setDeltaMovement(getDeltaMovement().scale(-0.1));
            setYRot(getYRot() + 180.0F);
            yRotO += 180.0F;
            if (!level().isClientSide && getDeltaMovement().lengthSqr() < 1.0E-7) discard();
        }
    }

    /** Sticks in the block just short of the hit point. */
    @Override
    protected void onHitBlock(BlockHitResult result) {
        Vec3 delta = result.getLocation().subtract(position());
        setDeltaMovement(delta);
        Vec3 back = delta.normalize().scale(0.05);
        setPos(result.getLocation().x - back.x, result.getLocation().y - back.y, result.getLocation().z - back.z);
        inGround = true;
        inGroundTime = 0;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("life", inGroundTime);
        tag.putBoolean("inGround", inGround);
        tag.putInt("pickup", pickup.ordinal());
        tag.putDouble("damage", baseDamage);
        tag.putInt("PierceLevel", getPierceLevel());
        tag.put("item", pickupItemStack.save(registryAccess()));
        if (firedFromWeapon != null) tag.put("weapon", firedFromWeapon.saveOptional(registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inGroundTime = tag.getInt("life");
        inGround = tag.getBoolean("inGround");
        pickup = Pickup.values()[Math.max(0, Math.min(Pickup.values().length - 1, tag.getInt("pickup")))];
        if (tag.contains("damage")) baseDamage = tag.getDouble("damage");
        setPierceLevel((byte) tag.getInt("PierceLevel"));
        if (tag.contains("item")) pickupItemStack = ItemStack.parseOptional(registryAccess(), tag.getCompound("item"));
        if (tag.contains("weapon")) firedFromWeapon = ItemStack.parseOptional(registryAccess(), tag.getCompound("weapon"));
    }
}
