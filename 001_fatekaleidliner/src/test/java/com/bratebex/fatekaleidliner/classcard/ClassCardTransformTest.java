package com.bratebex.fatekaleidliner.classcard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.item.ModItems;
import com.bratebex.fatekaleidliner.item.RubyItem;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.main.Main;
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
    @TempDir
    static Path dir;
    static Main.Session s;

    @BeforeAll
    static void boot() {
        s = CardPlay.boot(dir);
    }

    @BeforeEach
    void reset() {
        CardPlay.reset(s);
        PayloadNetwork.clearLog();
        s.newMessages();
    }

    private List<String> messages() {
        return CardPlay.messages(s);
    }

    private boolean requested() {
        return PayloadNetwork.sentToServer().stream().anyMatch(TransformRequestPayload.class::isInstance);
    }

    @Test
    void clickingTheCardChargesEightyTicksThenTurnsTheWandIntoTheDagger() {
        CardPlay.arm(s.player(), CardPlay.satchel(CardPlay.card(s, "sharpness", 3)));
        ClassCardPanelScreen panel = CardPlay.openPanel(s);
        CardPlay.click(panel, panel.children().get(0));
        assertNull(s.client().screen);

        s.tick(79);
        assertTrue(s.player().getMainHandItem().getItem() instanceof RubyItem);
        s.tick();
        ServerPlayer p = s.player();
        ItemStack dagger = p.getMainHandItem();
        assertEquals(ModItems.ASSASSIN_DAGGER.get(), dagger.getItem());
        assertEquals(3, EnchantmentHelper.getItemEnchantmentLevel(CardPlay.enchantment(s, "sharpness"), dagger));
        assertTrue(p.hasEffect(ModClassCardEffects.ASSASSIN_FORM));
        assertTrue(messages().contains(CardPlay.text("message.fatekaleidliner.transformed")));
    }

    @Test
    void theRevertButtonGivesTheWandBack() {
        CardPlay.transform(s);
        ClassCardPanelScreen panel = CardPlay.openPanel(s);
        CardPlay.click(panel, panel.children().get(panel.children().size() - 1));
        s.tick();
        assertTrue(s.player().getMainHandItem().getItem() instanceof RubyItem);
        assertFalse(s.player().hasEffect(ModClassCardEffects.ASSASSIN_FORM));
        assertTrue(messages().contains(CardPlay.text("message.fatekaleidliner.reverted")));
    }

    @Test
    void aSatchelGoneByTheEndOfTheChargeGivesNeedSatchel() {
        CardPlay.arm(s.player(), CardPlay.satchel(CardPlay.card(s, "sharpness", 1)));
        CardPlay.startCharge(s);
        s.player().getInventory().items.set(8, ItemStack.EMPTY);
        s.tick(81);
        assertTrue(s.player().getMainHandItem().getItem() instanceof RubyItem);
        assertTrue(messages().contains(CardPlay.text("message.fatekaleidliner.need_satchel")));
    }

    /** Walking away, getting hurt or changing the held item during the charge cancels it: no request is sent. */
    @Test
    void moveHurtAndItemChangeCancelTheCharge() {
        List<Consumer<ServerPlayer>> breaks = List.of(
                p -> s.client().options.keyUp.setDown(true),
                p -> p.hurt(p.damageSources().magic(), 1.0F),
                p -> p.getInventory().selected = 1);
        for (Consumer<ServerPlayer> breakCharge : breaks) {
            reset();
            CardPlay.arm(s.player(), CardPlay.satchel(CardPlay.card(s, "sharpness", 1)));
            CardPlay.startCharge(s);
            s.tick(20);
            breakCharge.accept(s.player());
            s.tick(15);
            s.client().options.keyUp.setDown(false);
            assertFalse(ClassCardClient.isCharging());
            s.tick(60);
            assertFalse(requested());
            assertFalse(TransformState.isTransformed(s.player()));
        }
    }

    /** Every 600 ticks the form costs 30 mana; when it can't be paid the form ends. */
    @Test
    void upkeepTakesThirtyManaEachIntervalAndEndsTheFormWhenShort() {
        while (s.player().level().getGameTime() % 100 != 10) s.tick();
        CardPlay.transform(s);
        ServerPlayer p = s.player();
        long due = TransformState.since(p) + DreamSummonTick.INTERVAL_TICKS;
        s.tick((int) (due - 1 - p.level().getGameTime()));
        PlayerMana.set(p, 100);
        s.tick();
        assertEquals(70, PlayerMana.get(p));
        assertTrue(TransformState.isTransformed(p));

        s.tick(599);
        PlayerMana.set(p, 20);
        s.tick();
        assertFalse(TransformState.isTransformed(p));
        assertTrue(p.getMainHandItem().getItem() instanceof RubyItem);
        assertTrue(messages().contains(CardPlay.text("message.fatekaleidliner.mana_exhausted")));
    }

    /** Revert swaps the dagger back where it is: main hand, else off hand, else the first inventory dagger, else adds the wand. */
    @Test
    void revertPutsTheWandWhereTheDaggerIs() {
        int[] wandSlots = new int[4];
        for (int where = 0; where < 4; where++) {
            reset();
            CardPlay.transform(s);
            Player p = s.player();
            ItemStack dagger = p.getMainHandItem();
            p.getInventory().items.set(0, ItemStack.EMPTY);
            switch (where) {
                case 0 -> p.getInventory().items.set(0, dagger);
                case 1 -> p.getInventory().offhand.set(0, dagger);
                case 2 -> { p.getInventory().items.set(5, dagger); p.getInventory().items.set(20, dagger.copy()); }
                default -> { }
            }
            ClassCardPayloads.sendTransformRequest(-1);
            s.tick();
            wandSlots[where] = p.getInventory().offhand.get(0).getItem() instanceof RubyItem ? 40
                    : p.getInventory().items.stream().map(ItemStack::getItem).toList().indexOf(ModItems.RUBY.get());
        }
        assertEquals(List.of(0, 40, 5, 0), List.of(wandSlots[0], wandSlots[1], wandSlots[2], wandSlots[3]));
    }
}
