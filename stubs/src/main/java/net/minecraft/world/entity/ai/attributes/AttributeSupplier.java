// Plain stand-in for Minecraft's AttributeSupplier (written from the mod's calls alone).
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

/**
 * The attributes an entity type has, each with its starting base value. Attributes are matched by
 * the attribute itself, so any holder of the same attribute finds it.
 */
public class AttributeSupplier {
    private final Map<Attribute, Entry> entries;

    private AttributeSupplier(Map<Attribute, Entry> entries) {
        this.entries = Map.copyOf(entries);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** A fresh instance of the attribute at its starting base value, or null if the type lacks it. */
    AttributeInstance createInstance(Attribute attribute) {
        Entry entry = entries.get(attribute);
        if (entry == null) return null;
        AttributeInstance instance = new AttributeInstance(entry.holder());
        instance.setBaseValue(entry.baseValue());
        return instance;
    }

    private record Entry(Holder<Attribute> holder, double baseValue) {}

    public static class Builder {
        private final Map<Attribute, Entry> entries = new LinkedHashMap<>();

        public Builder() {}

        /** Starts from an existing supplier's attributes (to add more to a type that has some). */
        public Builder(AttributeSupplier existing) {
            entries.putAll(existing.entries);
        }

        /** Adds the attribute at its default value. */
        public Builder add(Holder<Attribute> attribute) {
            return add(attribute, attribute.value().getDefaultValue());
        }

        public Builder add(Holder<Attribute> attribute, double baseValue) {
            entries.put(attribute.value(), new Entry(attribute, baseValue));
            return this;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(entries);
        }
    }
}
