// Plain stand-in for Minecraft's EntityDataSerializer (written from the mod's calls alone).
package net.minecraft.network.syncher;

/** How values of one synched kind are copied, so a stored value can't be changed from outside. */
public interface EntityDataSerializer<T> {
    T copy(T value);

    static <T> EntityDataSerializer<T> immutable() {
        return value -> value;
    }
}
