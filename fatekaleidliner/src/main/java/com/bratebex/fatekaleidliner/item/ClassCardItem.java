/*
 * An enchantable card item with enchantability 15, which sets how strong enchanting table offers
 * for it can be.
 */
package com.bratebex.fatekaleidliner.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ClassCardItem extends Item {
    public ClassCardItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean isEnchantable(ItemStack stack) {
        return true;
    }

    @Override
    public int getEnchantmentValue() {
        return 15;
    }
}
