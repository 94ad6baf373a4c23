package com.bratebex.fatekaleidliner.classcard;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Record that a player is currently transformed, stored in the player's
 * persistent data together with the wand, the hand it was in, the chosen card
 * and the start time.
 */
public final class TransformState {
    /**
     * The compound under this key is itself the transformed flag. Clearing removes every field at
     * once.
     */
    private static final String ROOT = "fatekaleidliner_transform";
    private static final String SINCE = "since";
    private static final String HAND = "hand";
    private static final String WAND = "wand";
    private static final String CARD = "card";

    private TransformState() {
    }

    public static boolean isTransformed(Player player) {
        CompoundTag persisted = player.getPersistentData();
        // A non-compound tag under ROOT counts as not transformed.
        return persisted.contains(ROOT, Tag.TAG_COMPOUND);
    }

    /**
     * Start time if transformed, otherwise 0.
     */
    public static long since(Player player) {
        CompoundTag root = root(player);
        // A transform that started at tick 0 cannot be told apart from no transform.
        return root == null ? 0L : root.getLong(SINCE);
    }

    /**
     * Updates the start time of an existing transform.
     */
    public static void setSince(Player player, long tick) {
        CompoundTag root = root(player);
        if (root != null) {
            root.putLong(SINCE, tick);
        }
    }

    public static boolean wasMainHand(Player player) {
        // missing or unknown data counts as the main hand
        CompoundTag root = root(player);
        // Only the exact value "off" means the off hand.
        return root == null || !"off".equals(root.getString(HAND));
    }

    public static ItemStack wand(Player player) {
        CompoundTag root = root(player);
        if (root == null) {
            return ItemStack.EMPTY;
        }
        CompoundTag wand = root.getCompound(WAND);
        // An empty stack is saved as an empty compound, which is read back as ItemStack.EMPTY.
        return wand.isEmpty() ? ItemStack.EMPTY : ItemStack.parseOptional(player.registryAccess(), wand);
    }

    public static String card(Player player) {
        CompoundTag root = root(player);
        return root == null ? "" : root.getString(CARD);
    }

    public static void begin(Player player, ItemStack wand, boolean mainHand, String card, long tick) {
        CompoundTag root = new CompoundTag();
        root.putLong(SINCE, tick);
        root.putString(HAND, mainHand ? "main" : "off");
        root.putString(CARD, card);
        root.put(WAND, wand.saveOptional(player.registryAccess()));
        // Replaces any earlier record whole, so no field from a previous transform survives.
        player.getPersistentData().put(ROOT, root);
    }

    public static void clear(Player player) {
        player.getPersistentData().remove(ROOT);
    }

    private static CompoundTag root(Player player) {
        CompoundTag persisted = player.getPersistentData();
        // Returns the live child compound, so setSince writes straight into the persistent data.
        return persisted.contains(ROOT, Tag.TAG_COMPOUND) ? persisted.getCompound(ROOT) : null;
    }
}
