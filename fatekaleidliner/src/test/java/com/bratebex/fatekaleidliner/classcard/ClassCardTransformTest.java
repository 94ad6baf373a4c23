/*
 * Tests of the class card flow on one world that is booted once and reset before each test.
 * Opening the panel and clicking its first child starts a charge. After the eightieth tick the
 * main-hand wand becomes a dagger with the card's enchantment level. The other tests cover
 * reverting from the panel, losing the satchel during the charge, cancelling the charge, the mana
 * upkeep each interval, and where the wand goes back on revert.
 */
package com.bratebex.fatekaleidliner.classcard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratebex.fatekaleidliner.Game;
import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.item.ModItems;
import com.bratebex.fatekaleidliner.item.RubyItem;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.neoforged.neoforge.network.PayloadNetwork;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J12: the class card panel, the dream-summon charge and the transform into the assassin form. */
class ClassCardTransformTest {
    @TempDir static Path dir;
    static Game g;

    /**
     * Booted once for the whole class, so every test shares this world and depends on reset() to
     * start clean.
     */
    @BeforeAll static void boot() { g = Game.boot(dir).floor(-1, 20, -20, 20); }

    /**
     * Also called directly inside the looping tests, so that each scenario in a loop starts from a
     * fresh state.
     */
    @BeforeEach
    void reset() {
        g.startOver();
        // Empties the payload log so that requested() sees only packets sent by the current
        // scenario.
        PayloadNetwork.clearLog();
        g.session.newMessages();
    }

    /**
     * True if any packet sent to the server is a TransformRequestPayload; a cancelled charge must
     * never produce one.
     */
    private boolean requested() {
        return PayloadNetwork.sentToServer().stream().anyMatch(TransformRequestPayload.class::isInstance);
    }

    @Test
    void clickingTheCardChargesEightyTicksThenTurnsTheWandIntoTheDagger() {
        // The card is sharpness level 3, and the dagger is later expected to carry that same
        // level.
        Game.arm(g.player(), Game.satchel(g.card("sharpness", 3)));
        ClassCardPanelScreen panel = g.openPanel();
        g.client().renderFrame(0.5F);
        // Exactly one fill covers the panel's full width and height; this is the panel's backdrop.
        assertEquals(1, g.client().getLastGuiGraphics().drawn().stream()
                .filter(d -> d.kind().equals("fill") && d.width() == panel.width && d.height() == panel.height).count());
        // Clicking the first child starts the charge, and the next assertion shows that the screen
        // closes.
        Game.click(panel, panel.children().get(0));
        assertNull(g.client().screen);

        g.session.tick(79);
        assertTrue(g.player().getMainHandItem().getItem() instanceof RubyItem);
        g.session.tick();
        ServerPlayer p = g.player();
        ItemStack dagger = p.getMainHandItem();
        assertEquals(ModItems.ASSASSIN_DAGGER.get(), dagger.getItem());
        assertEquals(3, EnchantmentHelper.getItemEnchantmentLevel(g.enchantment("sharpness"), dagger));
        assertTrue(p.hasEffect(ModClassCardEffects.ASSASSIN_FORM));
        assertTrue(g.texts().contains(Game.text("message.fatekaleidliner.transformed")));
    }

    @Test
    void theRevertButtonGivesTheWandBack() {
        // Puts the player straight into the form without running the charge.
        g.transform();
        ClassCardPanelScreen panel = g.openPanel();
        // The panel's last child is the revert button.
        Game.click(panel, panel.children().get(panel.children().size() - 1));
        g.session.tick();
        assertTrue(g.player().getMainHandItem().getItem() instanceof RubyItem);
        assertFalse(g.player().hasEffect(ModClassCardEffects.ASSASSIN_FORM));
        assertTrue(g.texts().contains(Game.text("message.fatekaleidliner.reverted")));
    }

    @Test
    void aSatchelGoneByTheEndOfTheChargeGivesNeedSatchel() {
        Game.arm(g.player(), Game.satchel(g.card("sharpness", 1)));
        g.startCharge();
        // Empties slot 8, where this test expects arm() to have put the satchel.
        g.player().getInventory().items.set(8, ItemStack.EMPTY);
        // 81 ticks runs past the end of the 80-tick charge, when the satchel is checked again.
        g.session.tick(81);
        assertTrue(g.player().getMainHandItem().getItem() instanceof RubyItem);
        assertTrue(g.texts().contains(Game.text("message.fatekaleidliner.need_satchel")));
    }

    /** Walking away, getting hurt or changing the held item during the charge cancels it: no request is sent. */
    @Test
    void moveHurtAndItemChangeCancelTheCharge() {
        // The three ways to break a charge: holding the forward key, taking 1 point of magic
        // damage, and switching the selected hotbar slot to 1.
        List<Consumer<ServerPlayer>> breaks = List.of(
                p -> g.client().options.keyUp.setDown(true),
                p -> p.hurt(p.damageSources().magic(), 1.0F),
                p -> p.getInventory().selected = 1);
        for (Consumer<ServerPlayer> breakCharge : breaks) {
            reset();
            Game.arm(g.player(), Game.satchel(g.card("sharpness", 1)));
            g.startCharge();
            g.session.tick(20);
            breakCharge.accept(g.player());
            g.session.tick(15);
            // The forward key is released after the 15 ticks so that the next scenario does not
            // start out walking.
            g.client().options.keyUp.setDown(false);
            assertFalse(ClassCardClient.isCharging());
            // This brings the total to 95 ticks, past the 80-tick charge, so a charge that had not
            // been cancelled would have sent its request by now.
            g.session.tick(60);
            assertFalse(requested());
            assertFalse(TransformState.isTransformed(g.player()));
        }
    }

    /** Every 600 ticks the form costs 30 mana; when it can't be paid the form ends. */
    @Test
    void upkeepTakesThirtyManaEachIntervalAndEndsTheFormWhenShort() {
        g.afterRegen(10);
        g.transform();
        ServerPlayer p = g.player();
        // The tick on which the first upkeep falls due: the tick the form began plus the interval.
        long due = TransformState.since(p) + DreamSummonTick.INTERVAL_TICKS;
        // Ticks until one tick before the due tick, so that mana can be set to a known value just
        // before the charge: 100 minus 30 leaves 70.
        g.session.tick((int) (due - 1 - p.level().getGameTime()));
        PlayerMana.set(p, 100);
        g.session.tick();
        assertEquals(70, PlayerMana.get(p));
        assertTrue(TransformState.isTransformed(p));

        // 599 ticks plus the next single tick reach the second due tick; 20 mana is less than the
        // 30 owed, so the form ends.
        g.session.tick(599);
        PlayerMana.set(p, 20);
        g.session.tick();
        assertFalse(TransformState.isTransformed(p));
        assertTrue(p.getMainHandItem().getItem() instanceof RubyItem);
        assertTrue(g.texts().contains(Game.text("message.fatekaleidliner.mana_exhausted")));
    }

    /** Revert swaps the dagger back where it is: main hand, else off hand, else the first inventory dagger, else adds the wand. */
    @Test
    void revertPutsTheWandWhereTheDaggerIs() {
        // For each case, records where the wand ended up: 40 stands for the off hand, otherwise
        // the index of the first ruby in the main inventory.
        int[] wandSlots = new int[4];
        for (int where = 0; where < 4; where++) {
            reset();
            g.transform();
            Player p = g.player();
            ItemStack dagger = p.getMainHandItem();
            // Slot 0 is emptied; the expected result of 0 for case 0 shows that the main-hand
            // dagger sits there. Each case then puts the dagger back in one place only.
            p.getInventory().items.set(0, ItemStack.EMPTY);
            switch (where) {
                case 0 -> p.getInventory().items.set(0, dagger);
                case 1 -> p.getInventory().offhand.set(0, dagger);
                // Daggers in both slot 5 and slot 20: the first one, in slot 5, becomes the wand.
                case 2 -> { p.getInventory().items.set(5, dagger); p.getInventory().items.set(20, dagger.copy()); }
                // With no dagger anywhere, the wand is added to the inventory and lands in slot 0.
                default -> { }
            }
            // Sent with -1, the request is handled as a revert, as the expected wand positions
            // show.
            ClassCardPayloads.sendTransformRequest(-1);
            g.session.tick();
            wandSlots[where] = p.getInventory().offhand.get(0).getItem() instanceof RubyItem ? 40
                    : p.getInventory().items.stream().map(ItemStack::getItem).toList().indexOf(ModItems.RUBY.get());
        }
        assertEquals(List.of(0, 40, 5, 0), List.of(wandSlots[0], wandSlots[1], wandSlots[2], wandSlots[3]));
    }
}
