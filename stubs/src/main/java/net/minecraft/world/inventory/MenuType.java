// Plain stand-in for Minecraft's MenuType (written from the mod's calls alone).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

/** A kind of container menu; builds the menu on the side that opens it. */
public class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    public T create(int containerId, Inventory inventory) {
        return constructor.create(containerId, inventory);
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
