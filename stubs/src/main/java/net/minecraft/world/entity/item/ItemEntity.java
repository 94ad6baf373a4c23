// Plain stand-in for Minecraft's ItemEntity (written from the mod's calls alone).
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/**
 * A dropped item stack lying or falling in the world. Each tick the stack's item may take over the
 * update ({@code onEntityItemUpdate} returning true); otherwise it falls, slides, and after 6000
 * ticks (or once its stack is empty) it is gone.
 */
public class ItemEntity extends Entity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.defineId(ItemEntity.class, new EntityDataSerializer<>() {
                @Override public ItemStack copy(ItemStack value) { return value; }
            });
    private static final int LIFETIME = 6000;

    private int age;
    private int pickupDelay;
    @Nullable private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
        setDeltaMovement(random.nextDouble() * 0.2 - 0.1, 0.2, random.nextDouble() * 0.2 - 0.1);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
    }

    public ItemStack getItem() { return entityData.get(DATA_ITEM); }

    public void setItem(ItemStack stack) { entityData.set(DATA_ITEM, stack); }

    public void setPickUpDelay(int ticks) { this.pickupDelay = ticks; }

    public void setThrower(Entity thrower) { this.thrower = thrower.getUUID(); }

    /**
     * A player touches the item: once the pickup delay is over, as much of the stack as fits goes
     * into the player's inventory, and the entity is gone when all of it did.
     */
    @Override
    public void playerTouch(Player player) {
        if (level().isClientSide || pickupDelay > 0 || isRemoved()) return;
        ItemStack stack = getItem();
        player.getInventory().add(stack);
        if (stack.isEmpty()) discard();
    }

    @Override
    public void tick() {
        ItemStack stack = getItem();
        if (stack.isEmpty()) {
            discard();
            return;
        }
        if (stack.getItem().onEntityItemUpdate(stack, this)) return;
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
        Vec3 motion = getDeltaMovement();
        if (!isNoGravity()) setDeltaMovement(motion.x, motion.y - 0.04, motion.z);
        move(MoverType.SELF, getDeltaMovement());
        double drag = onGround() ? 0.98 * 0.6 : 0.98;
        motion = getDeltaMovement();
        setDeltaMovement(motion.x * drag, motion.y * 0.98, motion.z * drag);
        if (!level().isClientSide && ++age >= LIFETIME) discard();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Age", age);
        tag.putInt("PickupDelay", pickupDelay);
        if (thrower != null) tag.putUUID("Thrower", thrower);
        if (!getItem().isEmpty()) tag.put("Item", getItem().save(registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getInt("Age");
        pickupDelay = tag.getInt("PickupDelay");
        thrower = tag.hasUUID("Thrower") ? tag.getUUID("Thrower") : null;
        setItem(tag.contains("Item") ? ItemStack.parseOptional(registryAccess(), tag.getCompound("Item")) : ItemStack.EMPTY);
        if (getItem().isEmpty()) discard();
    }
}
