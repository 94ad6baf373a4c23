// Plain stand-in for Minecraft's Player (written from the mod's calls alone).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import org.jetbrains.annotations.Nullable;

/**
 * A player: a profile (name and id), an inventory whose selected slot and offhand are its hands, an
 * ender chest, abilities (flying, building, creative), item cooldowns, the attack strength that
 * recharges after each swing, and the messages it has been shown.
 *
 * <p>Its tick posts PlayerTickEvent.Pre, runs the living tick (effects, item use, movement), recharges
 * the attack, counts down cooldowns, ticks the inventory's items, then posts PlayerTickEvent.Post.
 */
public abstract class Player extends LivingEntity implements CommandSource {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final List<ClientMessage> clientMessages = new ArrayList<>();
    public final InventoryMenu inventoryMenu;
    /** The menu the player has open; its own inventory menu when none. */
    public AbstractContainerMenu containerMenu;
    protected int attackStrengthTicker;
    private int containerCounter;

    protected Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        this.containerMenu = inventoryMenu;
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
        setYHeadRot(yRot);
    }

    /** The attributes a player has. */
    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED);
    }

    public abstract boolean isCreative();

    @Override
    public abstract boolean isSpectator();

    public GameProfile getGameProfile() { return gameProfile; }

    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }

    public Inventory getInventory() { return inventory; }

    public PlayerEnderChestContainer getEnderChestInventory() { return enderChestInventory; }

    public Abilities getAbilities() { return abilities; }

    public ItemCooldowns getCooldowns() { return cooldowns; }

    public boolean mayBuild() { return abilities.mayBuild; }

    /** Whether this player may hurt the other; there are no teams here, so any player may. */
    public boolean canHarmPlayer(Player other) { return true; }

    @Override
    public SoundSource getSoundSource() { return SoundSource.PLAYERS; }

    /** Plays the sound at the player for everyone near except the player (whose client plays its own). */
    @Override
    public void playSound(SoundEvent sound, float volume, float pitch) {
        level().playSound(this, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    /** Tells the player's client that the abilities changed; the client reads this same object here. */
    public void onUpdateAbilities() {
        if (!abilities.mayfly) abilities.flying = false;
    }

    @Override
    protected boolean isFlying() { return abilities.flying; }

    /** The abilities' flying speed, doubled when sprinting. */
    @Override
    protected float getFlyingSpeed() {
        return abilities.flying ? abilities.getFlyingSpeed() * (isSprinting() ? 2.0F : 1.0F) : super.getFlyingSpeed();
    }

    // ---- menus ----

    /**
     * Opens the provider's menu (closing any other open menu first) with a fresh container id;
     * returns the id, or empty when nothing was opened.
     */
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    /** Closes the open menu; the player's own inventory menu is open again. */
    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    // ---- messages ----

    /** A message shown to this player: in chat, or above the hotbar ({@code overlay}). */
    public record ClientMessage(Component message, boolean overlay) {}

    @Override
    public void sendSystemMessage(Component message) {
        clientMessages.add(new ClientMessage(message, false));
    }

    public void displayClientMessage(Component message, boolean overlay) {
        clientMessages.add(new ClientMessage(message, overlay));
    }

    /** Every message shown to this player, oldest first. */
    public List<ClientMessage> getClientMessages() { return Collections.unmodifiableList(clientMessages); }

    // ---- hands ----

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
        inventory.setChanged();
    }

    /**
     * Throws the stack from the eyes along the look, as an item entity added to the level (on the
     * server); returns it, or null for an empty stack.
     */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (includeThrowerName) item.setThrower(this);
        item.setDeltaMovement(getLookAngle().scale(0.3).add(0.0, 0.1, 0.0));
        if (!level().isClientSide) level().addFreshEntity(item);
        return item;
    }

    // ---- attacking ----

    /** Ticks for the attack to recharge fully: 20 divided by the attack speed. */
    public float getCurrentItemAttackStrengthDelay() {
        return (float) (1.0 / getAttributeValue(Attributes.ATTACK_SPEED) * 20.0);
    }

    /** How far the attack has recharged, 0 to 1. */
    public float getAttackStrengthScale(float partialTick) {
        return Mth.clamp((attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay(), 0.0F, 1.0F);
    }

    public void resetAttackStrengthTicker() {
        attackStrengthTicker = 0;
    }

    /**
     * Hits the target (unless AttackEntityEvent is cancelled): the attack damage, scaled by how far
     * the attack has recharged, then the recharge starts over.
     */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        float strength = getAttackStrengthScale(0.5F);
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * (0.2F + strength * strength * 0.8F);
        resetAttackStrengthTicker();
        if (damage > 0.0F) target.hurt(damageSources().playerAttack(this), damage);
    }

    // ---- damage ----

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source) || abilities.invulnerable;
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        if (abilities.mayfly) return false;
        return super.causeFallDamage(fallDistance, multiplier, source);
    }

    @Override
    public boolean isPickable() { return !isSpectator() && !isRemoved(); }

    /** A dead player waits to respawn (the server replaces it with a new player); it is not removed. */
    @Override
    protected void tickDeath() {
        deathTime++;
    }

    // ---- ticking ----

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        attackStrengthTicker++;
        cooldowns.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    @Override
    public void aiStep() {
        // A player's head turns with its look.
        setYHeadRot(getYRot());
        if (!level().isClientSide) inventory.tick();
        super.aiStep();
        if (!level().isClientSide && isAlive() && !isSpectator()) {
            for (Entity touched : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0), e -> !e.isRemoved())) {
                touched.playerTouch(this);
            }
        }
    }

    // ---- saving ----

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        abilities.addSaveData(tag);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND));
        inventory.selected = tag.getInt("SelectedItemSlot");
        abilities.loadSaveData(tag);
    }
}
