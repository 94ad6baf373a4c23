/*
 * Drains a player's health by a given amount without going below MIN_HEALTH, dealing the loss as
 * the custom stellar_drain damage type. apply computes the floored target. When no health can be
 * taken, because the player is already at the floor or the amount is not positive, it instead
 * moves a RubyItem out of the offhand via stowOffhandWand.
 */
package com.bratebex.fatekaleidliner;

import com.bratebex.fatekaleidliner.item.RubyItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class StellarDrain {
    public static final ResourceKey<DamageType> TYPE = ResourceKey.create(
            Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "stellar_drain"));
    public static final float MIN_HEALTH = 1.0F;
    /**
     * Slots 0–8 are the hotbar, so the backpack search begins at 9 and the hotbar is only tried
     * second.
     */
    private static final int BACKPACK_FIRST_SLOT = 9;

    /**
     * Returns the first empty slot in [from, to), or -1 when there is none.
     */
    private static int firstEmpty(Inventory inventory, int from, int to) {
        for (int slot = from; slot < to; slot++) {
            if (inventory.getItem(slot).isEmpty()) return slot;
        }
        return -1;
    }

    // Moves a wand out of the offhand: into a free slot (backpack first), else dropped
    // if every slot holds a wand, else swapped with a random non-wand slot
    private static void stowOffhandWand(ServerPlayer player) {
        ItemStack offhand = player.getOffhandItem();
        if (!(offhand.getItem() instanceof RubyItem)) return;
        Inventory inventory = player.getInventory();
        // INVENTORY_SIZE covers only the main slots, so armour and offhand slots are never chosen.
        int size = Inventory.INVENTORY_SIZE;
        int stowed = firstEmpty(inventory, BACKPACK_FIRST_SLOT, size);
        if (stowed < 0) stowed = firstEmpty(inventory, 0, BACKPACK_FIRST_SLOT);
        if (stowed >= 0) {
            // A copy goes into the slot and the offhand is then emptied, so the same stack object
            // never sits in two slots.
            inventory.setItem(stowed, offhand.copy());
            player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
            FateKaleidLiner.LOGGER.info("[FKL-DRAIN] health at the floor -> offhand wand stowed into slot {}", stowed);
            return;
        }
        List<Integer> candidates = new ArrayList<>();
        for (int slot = 0; slot < size; slot++) {
            if (!(inventory.getItem(slot).getItem() instanceof RubyItem)) candidates.add(slot);
        }
        if (candidates.isEmpty()) {
            player.drop(offhand.copy(), false);
            player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
            FateKaleidLiner.LOGGER.info("[FKL-DRAIN] health at the floor, inventory full of wands -> offhand dropped");
            return;
        }
        // Uniform pick among non-wand slots; the displaced stack moves into the offhand, so
        // nothing is lost.
        int slot = candidates.get(player.getRandom().nextInt(candidates.size()));
        ItemStack swappedOut = inventory.getItem(slot);
        inventory.setItem(slot, offhand.copy());
        player.setItemInHand(InteractionHand.OFF_HAND, swappedOut);
        FateKaleidLiner.LOGGER.info("[FKL-DRAIN] health at the floor, inventory full -> slot {} swapped into the offhand", slot);
    }

    private StellarDrain() {
    }

    public static void apply(ServerPlayer player, float amount) {
        float before = player.getHealth();
        // Example: health 5, amount 10 gives target max(1, -5) = 1, so 4 damage is dealt. At
        // health 1, or with an amount of 0 or less, target is at least before and the wand is
        // stowed instead.
        float target = Math.max(MIN_HEALTH, before - amount);
        if (target >= before) {
            stowOffhandWand(player);
            return;
        }
        DamageSource source = player.damageSources().source(TYPE);
        // Only the health above the floor is dealt, so the hit itself can't kill.
        player.hurt(source, before - target);
        // setHealth pins the result to target whatever hurt did with armour or resistance.
        // Clearing invulnerableTime lets the next drain land without waiting out the hurt
        // cooldown.
        player.setHealth(target);
        player.invulnerableTime = 0;
    }
}
