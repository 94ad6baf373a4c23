/*
 * Handles transform requests on the server. An index of 0 or more requires a ruby wand in hand, a
 * satchel, and a class card in that slot. It then records a copy of the wand and its hand in
 * TransformState and puts a new assassin dagger in that hand. A negative index reverts: state and
 * assassin form are cleared, and the saved wand replaces the dagger wherever it is found.
 * findSatchel is also used by the client screen and the key handler.
 */
package com.bratebex.fatekaleidliner.classcard;

import com.bratebex.fatekaleidliner.FateKaleidLiner;
import com.bratebex.fatekaleidliner.cardsleeve.CardSatchelItem;
import com.bratebex.fatekaleidliner.item.ClassCardItem;
import com.bratebex.fatekaleidliner.item.ModItems;
import com.bratebex.fatekaleidliner.item.RubyItem;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * 职介牌 → 刺客原地变身的服务端逻辑。
 * <p>
 * 变身时记录原武器与所在手，把该手的武器换成刺客之刃；还原时再把刀换回原武器。
 */
public final class ClassCardTransform {

    private ClassCardTransform() {}

    /**
     * 服务端请求处理入口：cardIndex 小于 0 表示还原，否则尝试用该槽位的牌变身。
     * @return 是否成功
     */
    public static boolean tryTransform(Player player, int cardIndex) {
        // Client-side calls always report failure and change nothing.
        if (player.level().isClientSide) return false;

        if (cardIndex < 0) {
            if (!TransformState.isTransformed(player)) {
                return false;
            }
            ClassCardTransform.revert(player);
            player.displayClientMessage(Component.translatable("message.fatekaleidliner.reverted"), true);
            return true;
        }

        // When already transformed with the dagger in hand, the old form is reverted first so a
        // new card can be applied in the same request; without the dagger the request is refused.
        if (TransformState.isTransformed(player)) {
            boolean holdingDagger = player.getMainHandItem().getItem() == ModItems.ASSASSIN_DAGGER.get()
                    || player.getOffhandItem().getItem() == ModItems.ASSASSIN_DAGGER.get();
            if (!holdingDagger) {
                player.displayClientMessage(Component.translatable("message.fatekaleidliner.already_transformed"), true);
                return false;
            }
            ClassCardTransform.revert(player);
        }

        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();
        boolean wandInMain = main.getItem() instanceof RubyItem;
        boolean wandInOff = off.getItem() instanceof RubyItem;
        if (!wandInMain && !wandInOff) {
            player.displayClientMessage(Component.translatable("message.fatekaleidliner.need_wand"), true);
            return false;
        }

        // If both hands hold a wand, the main hand is used.
        InteractionHand hand = wandInMain ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        ItemStack wand = player.getItemInHand(hand);

        ItemStack satchel = findSatchel(player);
        if (satchel.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.fatekaleidliner.need_satchel"), true);
            return false;
        }

        List<ItemStack> cards = CardSatchelItem.contents(satchel);
        // Indices past the satchel's contents fail with no message to the player.
        if (cardIndex < 0 || cardIndex >= cards.size()) {
            return false;
        }
        ItemStack card = cards.get(cardIndex);
        if (card.isEmpty() || !(card.getItem() instanceof ClassCardItem)) {
            player.displayClientMessage(Component.translatable("message.fatekaleidliner.bad_card"), true);
            return false;
        }

        long now = player.level().getGameTime();
        // The copy is recorded before the hand is replaced, so what is saved is the wand itself.
        TransformState.begin(player, wand.copy(), wandInMain, "assassin_card", now);

        // 新建刀，只继承牌上的附魔
        ItemStack dagger = new ItemStack(ModItems.ASSASSIN_DAGGER.get());
        // Only the card's enchantments are carried over; the dagger gets no other component from
        // the card.
        ItemEnchantments enchants = card.get(DataComponents.ENCHANTMENTS);
        if (enchants != null && !enchants.isEmpty()) {
            dagger.set(DataComponents.ENCHANTMENTS, enchants);
        }
        player.setItemInHand(hand, dagger);

        player.displayClientMessage(Component.translatable("message.fatekaleidliner.transformed"), true);
        FateKaleidLiner.LOGGER.info("[FKL-CARD] {} transformed with card slot {} (mainHand={})",
                player.getName().getString(), cardIndex, hand == InteractionHand.MAIN_HAND);
        return true;
    }

    /** 还原：把刀替换回原武器。 */
    public static void revert(Player player) {
        // A no-op when not transformed, so repeated calls change nothing.
        if (!TransformState.isTransformed(player)) return;
        ItemStack origin = TransformState.wand(player);
        // State is cleared before the item is restored, so with missing wand data the player ends
        // untransformed but keeps the dagger.
        TransformState.clear(player);

        if (player instanceof ServerPlayer sp) {
            DreamSummonTick.clearAssassinForm(sp);
        }

        if (origin.isEmpty()) {
            FateKaleidLiner.LOGGER.warn("[FKL-CARD] revert: original wand data missing, cannot restore");
            return;
        }

        // 依次在主手、副手、背包中找刀换回原武器；都找不到就放进背包或掉落
        if (player.getMainHandItem().getItem() == ModItems.ASSASSIN_DAGGER.get()) {
            player.setItemInHand(InteractionHand.MAIN_HAND, origin.copy());
        } else if (player.getOffhandItem().getItem() == ModItems.ASSASSIN_DAGGER.get()) {
            player.setItemInHand(InteractionHand.OFF_HAND, origin.copy());
        } else {
            // 刀在背包里：替换成原武器
            Inventory inv = player.getInventory();
            // inv.items is the main inventory including the hotbar; armour slots are not searched.
            for (int i = 0; i < inv.items.size(); i++) {
                if (inv.items.get(i).getItem() == ModItems.ASSASSIN_DAGGER.get()) {
                    inv.items.set(i, origin.copy());
                    return;
                }
            }
            // With no dagger anywhere, the wand goes into the inventory, or is dropped at the
            // player if it does not fit.
            if (!inv.add(origin.copy())) {
                player.drop(origin.copy(), false);
            }
        }
    }

    /** 先遍历背包（含快捷栏），再看副手。找不到就空。 */
    public static ItemStack findSatchel(Player player) {
        // Returns the inventory's own stack, not a copy; the first matching slot wins, and the off
        // hand is checked only after the main inventory.
        Inventory inv = player.getInventory();
        for (ItemStack s : inv.items) {
            if (s.getItem() instanceof CardSatchelItem) return s;
        }
        for (ItemStack s : inv.offhand) {
            if (s.getItem() instanceof CardSatchelItem) return s;
        }
        return ItemStack.EMPTY;
    }
}
