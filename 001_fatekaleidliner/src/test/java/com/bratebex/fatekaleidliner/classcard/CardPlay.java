package com.bratebex.fatekaleidliner.classcard;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.cardsleeve.ModDataComponents;
import com.bratebex.fatekaleidliner.item.ModItems;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Blocks;

/** What the class card tests do as the player: boot on a floor, fill the satchel, open the panel, click, transform. */
final class CardPlay {
    private CardPlay() {}

    static Main.Session boot(Path dir) {
        Main.Session s = Main.Session.start(dir, "Dev");
        for (int x = -20; x <= 20; x++)
            for (int z = -20; z <= 20; z++)
                s.player().level().setBlockAndUpdate(new BlockPos(x, -1, z), Blocks.STONE.defaultBlockState());
        return s;
    }

    /** A fresh start: not transformed, empty hands, mana 500, at the origin looking south, just after a mana regen. */
    static void reset(Main.Session s) {
        ServerPlayer p = s.player();
        ClassCardTransform.revert(p);
        p.removeEffect(ModClassCardEffects.ASSASSIN_FORM);
        p.removeEffect(MobEffects.INVISIBILITY);
        p.getInventory().items.replaceAll(stack -> ItemStack.EMPTY);
        p.getInventory().offhand.set(0, ItemStack.EMPTY);
        p.getInventory().selected = 0;
        p.moveTo(0.5, 0, 0.5, 0, 0);
        s.client().setScreen(null);
        s.tick(20);
        // Mana regenerates at game times divisible by 100: start just after one.
        while (p.level().getGameTime() % 100 != 5) s.tick();
        PlayerMana.set(p, 500);
    }

    static Holder<Enchantment> enchantment(Main.Session s, String name) {
        return s.server().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(
                ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name)));
    }

    static ItemStack card(Main.Session s, String enchantment, int level) {
        ItemStack card = new ItemStack(ModItems.ASSASSIN_CARD.get());
        card.enchant(enchantment(s, enchantment), level);
        return card;
    }

    /** The messages the player got since the last call, as the game shows them. */
    static List<String> messages(Main.Session s) {
        return s.newMessages().stream().map(m -> m.message().getString()).toList();
    }

    static String text(String key) {
        return Component.translatable(key).getString();
    }

    static ItemStack satchel(ItemStack... cards) {
        ItemStack satchel = new ItemStack(ModItems.CLASS_CARD_SATCHEL.get());
        satchel.set(ModDataComponents.SATCHEL_CONTENTS.get(), ItemContainerContents.fromItems(List.of(cards)));
        return satchel;
    }

    /** Ruby in the selected slot, the satchel in slot 8. */
    static void arm(Player p, ItemStack satchel) {
        p.getInventory().items.set(0, new ItemStack(ModItems.RUBY.get()));
        p.getInventory().items.set(8, satchel);
    }

    /** Sneak + C. */
    static ClassCardPanelScreen openPanel(Main.Session s) {
        s.client().options.keyShift.setDown(true);
        ClassCardKeybinds.PANEL_KEY.setDown(true);
        s.tick();
        ClassCardKeybinds.PANEL_KEY.setDown(false);
        s.client().options.keyShift.setDown(false);
        s.tick();
        return assertInstanceOf(ClassCardPanelScreen.class, s.client().screen);
    }

    /** Clicks the widget in its middle, as the mouse would. */
    static void click(Screen screen, AbstractWidget widget) {
        for (int y = 0; y < screen.height; y++)
            for (int x = 0; x < screen.width; x++)
                if (widget.isMouseOver(x, y) && widget.isMouseOver(x + 4, y + 4)) {
                    screen.mouseClicked(x + 2, y + 2, 0);
                    return;
                }
        throw new AssertionError("widget not on screen");
    }

    /** Opens the panel and clicks the first card, which starts the 80-tick charge. */
    static void startCharge(Main.Session s) {
        ClassCardPanelScreen panel = openPanel(s);
        click(panel, panel.children().get(0));
    }

    /** Transforms with a Sharpness card through the panel. */
    static void transform(Main.Session s) {
        arm(s.player(), satchel(card(s, "sharpness", 2)));
        startCharge(s);
        s.tick(82);
    }
}
