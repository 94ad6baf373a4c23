/*
 * Takes one villager heart and checks that its ledger entry survives a save and a reload of the
 * world. Copies of the heart are then placed in a chest and on the ground, and time is advanced to
 * the entry's expiry. One tick before the expiry, the heart in the hand, the chest copy and the
 * dropped copy all remain. On the expiry tick all three are gone and the ledger entry is cleared.
 */
package com.bratebex.fatekaleidliner.assassinheart;

import static org.junit.jupiter.api.Assertions.*;

import com.bratebex.fatekaleidliner.Game;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HeartExpiryTest {
    @TempDir static Path dir;

    @Test void heartsVanishEverywhereAt600TicksAndTheLedgerIsSavedWithTheWorld() {
        Game g = Game.boot(dir).floor(0, 4, -4, 40).at(0.5, 1, 0.5).sneakingAssassin();
        g.fresh();
        g.spawn(EntityType.VILLAGER, 0.5, 1, 10.5);
        ItemStack heart = g.takeHeart();
        UUID token = HeartItem.token(heart);
        HeartLedger.Link link = HeartLedger.get(g.session.server()).lookup(token);
        g.session.server().saveEverything();
        // A second server built from the saved world directory reads the ledger from disk, so an
        // equal link shows the entry was saved.
        MinecraftServer reloaded = new MinecraftServer(RegistryDataLoader.load(), dir.resolve("saves").resolve("world"));
        assertEquals(link, HeartLedger.get(reloaded).lookup(token));
        // The same heart in the inventory, in a chest and on the ground.
        BlockPos pos = new BlockPos(2, 1, 3);
        g.level().setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        ChestBlockEntity chest = new ChestBlockEntity(pos);
        g.level().setBlockEntity(chest);
        chest.setItem(4, heart.copy());
        ItemEntity dropped = new ItemEntity(g.level(), -2.5, 1, 3.5, heart.copy());
        g.level().addFreshEntity(dropped);
        // Advances game time to one tick before the expiry; for example, with expires at 700 and
        // time at 100 it runs 599 ticks and stops at 699.
        g.session.tick((int) (link.expires() - 1 - g.level().getGameTime()));
        assertSame(heart, g.player().getMainHandItem());
        assertFalse(chest.getItem(4).isEmpty());
        assertFalse(dropped.isRemoved());
        g.session.tick();
        assertTrue(g.player().getMainHandItem().isEmpty());
        assertTrue(chest.getItem(4).isEmpty());
        assertTrue(dropped.isRemoved());
        assertNull(HeartLedger.get(g.session.server()).lookup(token));
    }
}
