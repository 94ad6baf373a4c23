package com.bratebex.fatekaleidliner.cardsleeve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratebex.fatekaleidliner.Game;
import com.bratebex.fatekaleidliner.item.ModItems;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J11: the satchel opens its menu on use, keeps a card put in its third slot, refuses an axe, and keeps the card across a save. */
class CardSatchelTest {
    @TempDir
    static Path dir;

    @Test
    void aCardPutInTheThirdSlotIsCardTwoAnAxeIsRefusedAndTheCardIsSavedWithThePlayer() {
        Game g = Game.boot(dir);
        ServerPlayer p = g.player();
        p.getInventory().items.set(0, new ItemStack(ModItems.CLASS_CARD_SATCHEL.get()));
        p.getInventory().items.set(5, new ItemStack(ModItems.ASSASSIN_CARD.get()));
        p.getInventory().items.set(6, new ItemStack(Items.IRON_AXE));
        g.session.tick();

        g.press(g.client().options.keyUse);
        CardSatchelScreen screen = assertInstanceOf(CardSatchelScreen.class, g.client().screen);
        assertInstanceOf(CardSatchelMenu.class, p.containerMenu);

        // Pick the card up from hotbar slot 5 (menu slot 9 + 27 + 5), put it into satchel slot 2; then
        // pick the axe up from hotbar slot 6, click satchel slot 0 (refused) and put it back.
        int left = (screen.width - 176) / 2;
        int top = (screen.height - 166) / 2;
        for (int index : new int[] {41, 2, 42, 0, 42}) {
            Slot slot = screen.getMenu().slots.get(index);
            screen.mouseClicked(left + slot.x + 8, top + slot.y + 8, 0);
        }
        screen.onClose();
        g.session.tick();
        assertNull(g.client().screen);
        assertTrue(p.getInventory().items.get(5).isEmpty());
        assertEquals(Items.IRON_AXE, p.getInventory().items.get(6).getItem());

        List<ItemStack> cards = CardSatchelItem.contents(p.getMainHandItem());
        assertEquals(9, cards.size());
        assertEquals(ModItems.ASSASSIN_CARD.get(), cards.get(2).getItem());
        assertTrue(cards.get(0).isEmpty());

        ServerPlayer loaded = new ServerPlayer(g.session.server(), p.serverLevel(), p.getGameProfile());
        loaded.load(p.saveWithoutId(new CompoundTag()));
        assertEquals(ModItems.ASSASSIN_CARD.get(), CardSatchelItem.contents(loaded.getMainHandItem()).get(2).getItem());
    }
}
