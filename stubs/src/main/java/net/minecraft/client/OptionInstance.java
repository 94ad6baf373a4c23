// Plain stand-in for Minecraft's OptionInstance (written from the mod's calls alone).
package net.minecraft.client;

/** One option value of the settings screen. */
public final class OptionInstance<T> {
    private T value;

    public OptionInstance(T initial) {
        this.value = initial;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
