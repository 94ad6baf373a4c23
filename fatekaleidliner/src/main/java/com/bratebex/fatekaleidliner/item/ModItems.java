package com.bratebex.fatekaleidliner.item;

import com.bratebex.fatekaleidliner.cardsleeve.CardSatchelItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's items. The assassin heart is not here: HeartItem registers itself on RegisterEvent.
 */
public final class ModItems {

    /**
     * Registered ids take this namespace, e.g. fatekaleidliner:ruby.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "fatekaleidliner");

    /**
     * One wand per stack: it is charged like a bow, enchanted (Power) and put on cooldown as a
     * single item.
     */
    public static final DeferredHolder<Item, RubyItem> RUBY =
            ITEMS.register("ruby", () -> new RubyItem(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Item, SapphireItem> SAPPHIRE =
            ITEMS.register("sapphire", () -> new SapphireItem(new Item.Properties().stacksTo(1)));

    /**
     * The satchel keeps its cards in a data component, so two satchels never stack.
     */
    public static final DeferredHolder<Item, CardSatchelItem> CLASS_CARD_SATCHEL =
            ITEMS.register("class_card_satchel", () -> new CardSatchelItem(new Item.Properties().stacksTo(1)));

    /**
     * Each card is enchanted on its own and fills one satchel slot, which is one card index.
     */
    public static final DeferredHolder<Item, ClassCardItem> ASSASSIN_CARD =
            ITEMS.register("assassin_card", () -> new ClassCardItem(new Item.Properties().stacksTo(1)));

    /**
     * The dagger takes the place of the wand in the same hand, one at a time.
     */
    public static final DeferredHolder<Item, AssassinDaggerItem> ASSASSIN_DAGGER =
            ITEMS.register("assassin_dagger", () -> new AssassinDaggerItem(new Item.Properties().stacksTo(1)));

    /**
     * Holds only static registrations and is never instantiated.
     */
    private ModItems() {}
}
