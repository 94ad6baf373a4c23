// Plain stand-in for Minecraft's RegistryDataLoader (written from the mod's calls alone).
package net.minecraft.resources;

import java.util.Map;

import com.google.gson.JsonObject;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Builds a game's registry access: the data-driven registries (damage types, enchantments) are
 * fresh and read their entries from {@code data/<ns>/<registry>/<id>.json} on the classpath when an
 * entry is first asked for; every other registry is the built-in one.
 */
public final class RegistryDataLoader {
    private RegistryDataLoader() {}

    public static RegistryAccess.Frozen load() {
        return new RegistryAccess.Frozen(Map.of(
                Registries.DAMAGE_TYPE.location(), new MappedRegistry<>(Registries.DAMAGE_TYPE, RegistryDataLoader::damageType),
                Registries.ENCHANTMENT.location(), new MappedRegistry<>(Registries.ENCHANTMENT, Enchantment::fromJson)));
    }

    /** {@code {"message_id": "...", "exhaustion": 0.1}} */
    private static DamageType damageType(JsonObject json) {
        return new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat());
    }

}
