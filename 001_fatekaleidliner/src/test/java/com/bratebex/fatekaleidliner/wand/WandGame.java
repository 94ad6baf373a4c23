package com.bratebex.fatekaleidliner.wand;

import java.nio.file.Path;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

/** The game the wand tests play: a stone floor, the player at (0.5, 0, 0.5) looking along +z. */
final class WandGame {
    private WandGame() {}

    static Main.Session start(Path gameDir) {
        Main.Session session = Main.Session.start(gameDir, "Dev");
        ServerLevel level = session.server().overworld();
        for (int x = -8; x <= 8; x++)
            for (int z = -8; z <= 40; z++) level.setBlockAndUpdate(new BlockPos(x, -1, z), Blocks.STONE.defaultBlockState());
        session.tick(2);
        return session;
    }

    static void hold(Main.Session session, ItemStack wand) {
        session.player().setItemInHand(InteractionHand.MAIN_HAND, wand);
        session.tick();
    }

    /** Holds the use key for the given ticks, then lets go (the release lands on the next tick). */
    static void charge(Main.Session session, int ticks) {
        session.client().options.keyUse.setDown(true);
        session.tick(ticks);
        session.client().options.keyUse.setDown(false);
        session.tick();
    }

    /** Runs until just after a mana regen tick, so the next 99 ticks bring no regen. */
    static void afterRegen(Main.Session session) {
        while (session.server().overworld().getGameTime() % 100 != 1) session.tick();
    }

    static Zombie zombie(Main.Session session, double x, double z, boolean ai, double health) {
        ServerLevel level = session.server().overworld();
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.moveTo(x, 0.0, z, 180.0F, 0.0F);
        zombie.setNoAi(!ai);
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        zombie.setHealth((float) health);
        level.addFreshEntity(zombie);
        return zombie;
    }
}
