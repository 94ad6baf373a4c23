// Plain stand-in for Minecraft's Entity (written from the mod's calls alone).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Anything that lives in a level and moves: position, the position at the start of the tick, motion,
 * rotations, a bounding box sized by its type, synched data, persistent data and a removal state.
 *
 * <p>How a level drives it, once per game tick: {@link #setOldPosAndRot()}, then {@code tickCount++},
 * then {@link #tick()}; afterwards an entity whose {@link #isRemoved()} is true is dropped from the
 * level. Saving is {@link #saveWithoutId}/{@link #load}, which wrap the subclass hooks
 * {@link #addAdditionalSaveData}/{@link #readAdditionalSaveData}.
 */
public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    /** Synched flag bits: sneaking, sprinting, invisible. */
    private static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID =
            SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BYTE);
    private static final int FLAG_SHIFT_KEY_DOWN = 1;
    private static final int FLAG_SPRINTING = 3;
    private static final int FLAG_INVISIBLE = 5;

    private final EntityType<?> type;
    private final Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    /** Ticks this entity has been ticked in its level. */
    public int tickCount;
    /** When true the entity moves through blocks. */
    public boolean noPhysics;
    /** Ticks left in which new damage is ignored (living entities set it when hurt). */
    public int invulnerableTime;
    public float fallDistance;
    /** Position and rotation at the start of the current tick (for drawing between ticks). */
    public double xo, yo, zo;
    public double xOld, yOld, zOld;
    public float yRotO, xRotO;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.containing(0, 0, 0);
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private AABB bb;
    private boolean onGround;
    private boolean invulnerable;
    private boolean noGravity;
    private RemovalReason removalReason;
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.bb = makeBoundingBox();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        builder.define(DATA_SHARED_FLAGS_ID, (byte) 0);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0, 0.0, 0.0);
    }

    /** Defines this entity's own synched values with their defaults (the shared flags come first). */
    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    /** Writes the subclass's own state. */
    protected abstract void addAdditionalSaveData(CompoundTag tag);

    /** Reads back what {@link #addAdditionalSaveData} wrote. */
    protected abstract void readAdditionalSaveData(CompoundTag tag);

    // ---- identity ----

    public EntityType<?> getType() { return type; }

    public int getId() { return id; }

    /** Gives the entity another id (a copy takes the id of the entity it copies). */
    public void setId(int id) { this.id = id; }

    public UUID getUUID() { return uuid; }

    public SynchedEntityData getEntityData() { return entityData; }

    public Level level() { return level; }

    public RegistryAccess registryAccess() { return level.registryAccess(); }

    public DamageSources damageSources() { return level.damageSources(); }

    public RandomSource getRandom() { return random; }

    public Component getName() { return Component.translatable(type.getDescriptionId()); }

    public Component getDisplayName() { return getName(); }

    /** NeoForge's per-entity data that mods keep; saved with the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- position, motion, rotation ----

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    public Vec3 position() { return position; }

    public BlockPos blockPosition() { return blockPosition; }

    /** The position between the last tick's and this one's, {@code partialTick} of the way. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()), Mth.lerp(partialTick, zo, getZ()));
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.blockPosition = BlockPos.containing(x, y, z);
        this.bb = makeBoundingBox();
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    /** Places the entity with the given rotation, as if it had been there since the last tick too. */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z, getYRot(), getXRot()); }

    /** Remembers the current position and rotation as the start of the tick. */
    public void setOldPosAndRot() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = getYRot();
        xRotO = getXRot();
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    public void setXRot(float xRot) { this.xRot = Mth.clamp(xRot % 360.0F, -90.0F, 90.0F); }

    /** The direction of the head's yaw; only living entities turn their head apart from their body. */
    public float getYHeadRot() { return 0.0F; }

    /** A unit vector for pitch {@code xRot} and yaw {@code yRot} in degrees (yaw 0 looks to +z). */
    public Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    public Vec3 getLookAngle() { return calculateViewVector(getXRot(), getYRot()); }

    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(Mth.lerp(partialTick, xRotO, getXRot()), Mth.lerp(partialTick, yRotO, getYRot()));
    }

    public float getEyeHeight() { return type.getEyeHeight(); }

    public double getEyeY() { return getY() + getEyeHeight(); }

    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }

    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()) + getEyeHeight(), Mth.lerp(partialTick, zo, getZ()));
    }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }

    public double distanceToSqr(Vec3 pos) { return position.distanceToSqr(pos); }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    public boolean onGround() { return onGround; }

    public boolean isNoGravity() { return noGravity; }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    /**
     * Moves by {@code movement}, stopping at the collision boxes of the level's blocks (unless
     * {@link #noPhysics}): the box is pushed along y, then x, then z, each as far as it fits.
     */
    public void move(MoverType moverType, Vec3 movement) {
        if (noPhysics) {
            setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
            return;
        }
        AABB box = getBoundingBox();
        List<AABB> obstacles = blockBoxes(box.expandTowards(movement));
        double dy = movement.y;
        for (AABB o : obstacles) dy = clipY(o, box, dy);
        box = box.move(0.0, dy, 0.0);
        double dx = movement.x;
        for (AABB o : obstacles) dx = clipX(o, box, dx);
        box = box.move(dx, 0.0, 0.0);
        double dz = movement.z;
        for (AABB o : obstacles) dz = clipZ(o, box, dz);
        setPos(getX() + dx, getY() + dy, getZ() + dz);
        boolean verticalCollision = dy != movement.y;
        onGround = verticalCollision && movement.y < 0.0;
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(dx != movement.x ? 0.0 : motion.x, verticalCollision ? 0.0 : motion.y, dz != movement.z ? 0.0 : motion.z);
        checkFallDamage(dy, onGround);
    }

    /** Adds a downward move to the fall distance; on landing the fall may hurt, then it starts over. */
    protected void checkFallDamage(double dy, boolean onGround) {
        if (onGround) {
            if (fallDistance > 0.0F) causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            fallDistance = 0.0F;
        } else if (dy < 0.0) {
            fallDistance -= (float) dy;
        }
    }

    /** Landing after a fall of {@code fallDistance} blocks; plain entities aren't hurt by it. */
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    private List<AABB> blockBoxes(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        for (int x = Mth.floor(area.minX); x <= Mth.floor(area.maxX); x++) {
            for (int y = Mth.floor(area.minY); y <= Mth.floor(area.maxY); y++) {
                for (int z = Mth.floor(area.minZ); z <= Mth.floor(area.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    var state = level.getBlockState(pos);
                    if (state.isAir()) continue;
                    for (AABB shape : state.getCollisionShape(level, pos).toAabbs()) boxes.add(shape.move(pos));
                }
            }
        }
        return boxes;
    }

    private static double clipY(AABB o, AABB box, double dy) {
        if (box.maxX <= o.minX || box.minX >= o.maxX || box.maxZ <= o.minZ || box.minZ >= o.maxZ) return dy;
        if (dy > 0.0 && box.maxY <= o.minY) return Math.min(dy, o.minY - box.maxY);
        if (dy < 0.0 && box.minY >= o.maxY) return Math.max(dy, o.maxY - box.minY);
        return dy;
    }

    private static double clipX(AABB o, AABB box, double dx) {
        if (box.maxY <= o.minY || box.minY >= o.maxY || box.maxZ <= o.minZ || box.minZ >= o.maxZ) return dx;
        if (dx > 0.0 && box.maxX <= o.minX) return Math.min(dx, o.minX - box.maxX);
        if (dx < 0.0 && box.minX >= o.maxX) return Math.max(dx, o.maxX - box.minX);
        return dx;
    }

    private static double clipZ(AABB o, AABB box, double dz) {
        if (box.maxX <= o.minX || box.minX >= o.maxX || box.maxY <= o.minY || box.minY >= o.maxY) return dz;
        if (dz > 0.0 && box.maxZ <= o.minZ) return Math.min(dz, o.minZ - box.maxZ);
        if (dz < 0.0 && box.minZ >= o.maxZ) return Math.max(dz, o.maxZ - box.minZ);
        return dz;
    }

    // ---- size ----

    public float getBbWidth() { return type.getWidth(); }

    public float getBbHeight() { return type.getHeight(); }

    public AABB getBoundingBox() { return bb; }

    protected AABB makeBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(position.x - half, position.y, position.z - half, position.x + half, position.y + getBbHeight(), position.z + half);
    }

    /** The box a viewer tests against its view to decide whether to draw the entity. */
    public AABB getBoundingBoxForCulling() { return getBoundingBox(); }

    /** Whether a viewer at this squared distance draws the entity: up to 64 times its box size. */
    public boolean shouldRenderAtSqrDistance(double distance) {
        AABB box = getBoundingBox();
        double size = ((box.maxX - box.minX) + (box.maxY - box.minY) + (box.maxZ - box.minZ)) / 3.0;
        if (Double.isNaN(size)) size = 1.0;
        size *= 64.0;
        return distance < size * size;
    }

    // ---- state flags ----

    private boolean getSharedFlag(int bit) {
        return (entityData.get(DATA_SHARED_FLAGS_ID) & (1 << bit)) != 0;
    }

    private void setSharedFlag(int bit, boolean on) {
        byte flags = entityData.get(DATA_SHARED_FLAGS_ID);
        entityData.set(DATA_SHARED_FLAGS_ID, (byte) (on ? flags | (1 << bit) : flags & ~(1 << bit)));
    }

    public boolean isShiftKeyDown() { return getSharedFlag(FLAG_SHIFT_KEY_DOWN); }

    public void setShiftKeyDown(boolean shiftKeyDown) { setSharedFlag(FLAG_SHIFT_KEY_DOWN, shiftKeyDown); }

    public boolean isSprinting() { return getSharedFlag(FLAG_SPRINTING); }

    public void setSprinting(boolean sprinting) { setSharedFlag(FLAG_SPRINTING, sprinting); }

    public boolean isInvisible() { return getSharedFlag(FLAG_INVISIBLE); }

    public void setInvisible(boolean invisible) { setSharedFlag(FLAG_INVISIBLE, invisible); }

    public boolean isInvulnerable() { return invulnerable; }

    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean isSpectator() { return false; }

    /** Whether a player's pointer can land on this entity. */
    public boolean isPickable() { return false; }

    public boolean isPushable() { return false; }

    public boolean isAlive() { return !isRemoved(); }

    // ---- ticking, damage, removal ----

    /** One game tick of this entity's own behaviour; the level has already advanced tickCount. */
    public void tick() {
        baseTick();
    }

    /** The per-tick upkeep every entity shares: the damage cooldown runs down. */
    public void baseTick() {
        if (invulnerableTime > 0) invulnerableTime--;
    }

    /** True when this entity ignores the damage. */
    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved() || invulnerable;
    }

    /** Deals damage; a plain entity takes none. Returns whether the damage was taken. */
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    /** A player came within reach of this entity (to pick it up, say); most entities ignore it. */
    public void playerTouch(Player player) {
    }

    /** The volume category of this entity's sounds. */
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    /** Plays the sound at this entity for everyone near. */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    /**
     * What the entity's view hits within {@code distance} blocks: the first block shape on the line
     * from the eyes along the look, or a miss at the line's end.
     */
    public HitResult pick(double distance, float partialTick, boolean hitFluids) {
        Vec3 from = getEyePosition(partialTick);
        Vec3 to = from.add(getViewVector(partialTick).scale(distance));
        return level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
    }

    public void discard() { remove(RemovalReason.DISCARDED); }

    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public boolean isRemoved() { return removalReason != null; }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION
    }

    // ---- saving ----

    /** Writes position, motion, rotation, flags, persistent data and the subclass's state. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putDouble("PosX", getX());
        tag.putDouble("PosY", getY());
        tag.putDouble("PosZ", getZ());
        tag.putDouble("MotionX", deltaMovement.x);
        tag.putDouble("MotionY", deltaMovement.y);
        tag.putDouble("MotionZ", deltaMovement.z);
        tag.putFloat("Yaw", yRot);
        tag.putFloat("Pitch", xRot);
        tag.putFloat("FallDistance", fallDistance);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putBoolean("NoGravity", noGravity);
        tag.putUUID("UUID", uuid);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    /** Restores what {@link #saveWithoutId} wrote. */
    public void load(CompoundTag tag) {
        setDeltaMovement(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        setYRot(tag.getFloat("Yaw"));
        setXRot(tag.getFloat("Pitch"));
        setPos(tag.getDouble("PosX"), tag.getDouble("PosY"), tag.getDouble("PosZ"));
        setOldPosAndRot();
        fallDistance = tag.getFloat("FallDistance");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        noGravity = tag.getBoolean("NoGravity");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData").copy();
        readAdditionalSaveData(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getId() + " at " + getX() + ", " + getY() + ", " + getZ() + "]";
    }
}
