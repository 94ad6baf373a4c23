/*
 * Defines a single-stack item whose stacks carry a heart token and an expiry tick in custom data,
 * and are named after a target. On the server, each inventory tick and each dropped-entity tick
 * looks the token up in HeartLedger. A stack with no token, no ledger entry or an expired entry is
 * emptied, and a dropped one is also discarded. Main-hand use passes server players to
 * HeartServer.crush, while the tooltip text stays fixed whatever the stack holds.
 */
package com.bratebex.fatekaleidliner.assassinheart;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.RegisterEvent;

@EventBusSubscriber(modid = "fatekaleidliner", bus = EventBusSubscriber.Bus.MOD)
public final class HeartItem extends Item {
    /**
     * Null until the registry event below runs, so create must not be called before item
     * registration.
     */
    public static HeartItem INSTANCE;

    public HeartItem() {
        super(new Properties().stacksTo(1));
    }

    @SubscribeEvent
    public static void register(RegisterEvent e) {
        // The supplier stores the new item in INSTANCE as a side effect, so the registered object
        // and the static field are the same instance.
        e.register(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "assassin_heart"), () -> INSTANCE = new HeartItem());
    }

    /**
     * The token should be one issued by HeartLedger, or clean empties the stack on its first
     * server tick. expires is compared with overworld game time through HeartRules.expired.
     */
    public static ItemStack create(Component target, UUID token, long expires) {
        ItemStack stack = new ItemStack(INSTANCE);
        // Appends the fixed suffix to a copy of target, so the caller's component is left as it
        // was.
        stack.set(DataComponents.CUSTOM_NAME, target.copy().append("的心脏").withStyle(ChatFormatting.RED));
        CompoundTag tag = new CompoundTag();
        tag.putUUID("heart_token", token);
        tag.putLong("heart_expires", expires);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    public static UUID token(ItemStack stack) {
        // Stacks without custom data read as an empty tag and give null.
        CompoundTag t = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return t.hasUUID("heart_token") ? t.getUUID("heart_token") : null;
    }

    /**
     * Returns true only when it has just emptied the stack; other items are left alone. It reads
     * overworld game time in every dimension, matching the ledger kept in overworld storage.
     */
    public static boolean clean(ItemStack stack, ServerLevel level) {
        if (!(stack.getItem() instanceof HeartItem)) return false;
        UUID token = token(stack);
        HeartLedger.Link link = token == null ? null : HeartLedger.get(level.getServer()).lookup(token);
        // A missing token and an unknown token both land here, as link is null for either.
        if (link == null || HeartRules.expired(level.getServer().overworld().getGameTime(), link.expires())) { stack.setCount(0); return true; }
        return false;
    }

    @Override public Component getName(ItemStack stack) { return Component.literal("生物的心脏"); }

    @Override public InteractionResultHolder<ItemStack> use(Level level, Player p, InteractionHand hand) {
        // Off-hand use fails without reaching HeartServer.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResultHolder.fail(p.getItemInHand(hand));
        if (p instanceof ServerPlayer sp) HeartServer.crush(sp);
        // The client gets success and the server gets consume, while crush runs only on the server
        // branch above.
        return InteractionResultHolder.sidedSuccess(p.getItemInHand(hand), level.isClientSide);
    }

    @Override public void inventoryTick(ItemStack s, Level level, Entity holder, int slot, boolean selected) {
        if (level instanceof ServerLevel sl) clean(s, sl);
    }

    @Override public boolean onEntityItemUpdate(ItemStack s, ItemEntity e) {
        // Returns false so the normal item-entity update still runs after a heart that was still
        // live has been checked.
        if (e.level() instanceof ServerLevel sl && clean(s, sl)) e.discard();
        return false;
    }

    /**
     * Keeps the heart out of container items such as bundles or shulker boxes.
     */
    @Override public boolean canFitInsideContainerItems() { return false; }

    @Override
    public void appendHoverText(ItemStack s, TooltipContext c, List<Component> lines, TooltipFlag f) {
        lines.add(Component.literal("主手右键：捏碎心脏").withStyle(ChatFormatting.RED));
        lines.add(Component.literal("5 点伤害，并直接扣除 300 点生命").withStyle(ChatFormatting.GRAY));
        lines.add(Component.literal("生成后 30 秒消散；只能由夺取者使用").withStyle(ChatFormatting.DARK_GRAY));
    }
}
