package com.bratebex.fatekaleidliner.stellar;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;

/** What the stellar tests do in the game as a player (or the world around one). */
final class Play {
    private Play() {}

    static void stone(ServerLevel level, int x, int y, int z) {
        level.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState());
    }

    /** Puts the items in the hands (null leaves a hand empty), hotbar slot 0 selected. */
    static void wield(ServerPlayer player, ItemLike main, ItemLike off) {
        player.getInventory().selected = 0;
        player.setItemInHand(InteractionHand.MAIN_HAND, main == null ? ItemStack.EMPTY : new ItemStack(main));
        player.setItemInHand(InteractionHand.OFF_HAND, off == null ? ItemStack.EMPTY : new ItemStack(off));
    }

    /** A still zombie (no AI) with the given health, standing at x, 0, z. */
    static Zombie zombie(ServerLevel level, double x, double z, double health) {
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.setNoAi(true);
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        zombie.setHealth((float) health);
        zombie.moveTo(x, 0, z, 0, 0);
        level.addFreshEntity(zombie);
        return zombie;
    }

    /** Another player joining the game, standing on a stone at x, 0, z. */
    static ServerPlayer join(Main.Session game, String name, int x, int z) {
        ServerLevel level = game.server().overworld();
        stone(level, x, -1, z);
        ServerPlayer other = new ServerPlayer(game.server(), level, new GameProfile(UUID.randomUUID(), name));
        other.moveTo(x + 0.5, 0, z + 0.5, 0, 0);
        game.server().getPlayerList().placeNewPlayer(other);
        return other;
    }

    /** Presses and releases the key, one tick each. */
    static void tap(Main.Session game, KeyMapping key) {
        key.setDown(true);
        game.tick();
        key.setDown(false);
        game.tick();
    }

    /** Ticks until the overworld's game time is a multiple of 100 (the tick mana regenerates on). */
    static void toManaRegen(Main.Session game) {
        while (game.server().overworld().getGameTime() % 100 != 0) game.tick();
    }

    static boolean shown(Main.Session game, Component message) {
        return game.newMessages().stream().anyMatch(m -> m.overlay() && m.message().equals(message));
    }
}
