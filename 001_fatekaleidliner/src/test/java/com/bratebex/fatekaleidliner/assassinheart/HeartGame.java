package com.bratebex.fatekaleidliner.assassinheart;

import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.cardsleeve.ModDataComponents;
import com.bratebex.fatekaleidliner.classcard.ClassCardPayloads;
import com.bratebex.fatekaleidliner.item.ModItems;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Blocks;

/** A booted game whose player stands on a stone floor, in assassin form, facing south (+z). */
final class HeartGame {
    final Main.Session s;

    HeartGame(Path dir) {
        s = Main.Session.start(dir, "Dev");
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 40; z++) level().setBlockAndUpdate(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState());
        p().moveTo(0.5, 1, 0.5, 0, 0);
        // The wand in the offhand becomes the dagger there; the card comes from the satchel.
        ItemStack satchel = new ItemStack(ModItems.CLASS_CARD_SATCHEL.get());
        satchel.set(ModDataComponents.SATCHEL_CONTENTS.get(), ItemContainerContents.fromItems(List.of(new ItemStack(ModItems.ASSASSIN_CARD.get()))));
        p().getInventory().setItem(9, satchel);
        p().setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.RUBY.get()));
        ClassCardPayloads.sendTransformRequest(0);
        s.tick(2);
        s.client().options.keyShift.setDown(true);
        s.tick();
    }

    /** A new fight: no mobs or dropped items, an empty main hand, the cooldown and old hearts run out, 500 mana. */
    void fresh() {
        for (Entity e : level().getAllEntities()) if (!(e instanceof Player)) e.discard();
        p().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        wall(0);
        s.tick(2400);
        PlayerMana.set(p(), 500);
        s.newMessages();
    }

    ServerPlayer p() { return s.player(); }

    /** A stone wall at x = 0, z = 5 up to the given height above the floor (0: none). */
    void wall(int top) {
        for (int y = 1; y <= 3; y++) level().setBlockAndUpdate(new BlockPos(0, y, 5), (y <= top ? Blocks.STONE : Blocks.AIR).defaultBlockState());
    }

    ServerLevel level() { return s.server().overworld(); }

    <T extends LivingEntity> T spawn(EntityType<T> type, double z) {
        T mob = type.create(level());
        mob.setPos(0.5, 1, z);
        level().addFreshEntity(mob);
        return mob;
    }

    /** Holds use for the given ticks and releases it; returns the action-bar texts of the hold and the release tick. */
    List<String> cast(int hold) {
        s.newMessages();
        s.client().options.keyUse.setDown(true);
        s.tick(hold);
        s.client().options.keyUse.setDown(false);
        s.tick();
        return texts();
    }

    /** A full cast on what the player faces; returns the main hand 27 ticks after the release. */
    ItemStack takeHeart() {
        cast(40);
        s.tick(26);
        return p().getMainHandItem();
    }

    List<String> texts() { return s.newMessages().stream().map(m -> m.message().getString()).toList(); }
}
