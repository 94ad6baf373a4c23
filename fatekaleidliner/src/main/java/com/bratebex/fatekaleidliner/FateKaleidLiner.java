/*
 * Mod entry point. The constructor hooks each registry list onto the mod event bus and registers
 * the COMMON config spec. It also adds listeners that fill creative tabs and log the config state.
 */
package com.bratebex.fatekaleidliner;

import com.bratebex.fatekaleidliner.attribute.ModAttributes;
import com.bratebex.fatekaleidliner.cardsleeve.ModDataComponents;
import com.bratebex.fatekaleidliner.cardsleeve.ModMenus;
import com.bratebex.fatekaleidliner.classcard.ModAssassinEntities;
import com.bratebex.fatekaleidliner.classcard.ModClassCardEffects;
import com.bratebex.fatekaleidliner.entity.ModEntities;
import com.bratebex.fatekaleidliner.item.ModItems;

import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(FateKaleidLiner.MOD_ID)
public class FateKaleidLiner {
    public static final String MOD_ID = "fatekaleidliner";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public FateKaleidLiner(IEventBus modEventBus, ModContainer modContainer) {
        ModAttributes.ATTRIBUTES.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModEntities.ENTITY_TYPES.register(modEventBus);
        ModParticles.PARTICLE_TYPES.register(modEventBus);
        ModEffects.EFFECTS.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);
        ModDataComponents.COMPONENTS.register(modEventBus);
        ModMenus.MENUS.register(modEventBus);
        ModClassCardEffects.EFFECTS.register(modEventBus);
        ModAssassinEntities.ENTITY_TYPES.register(modEventBus);
        // COMMON config, so one file serves both client and server; ModConfig.spec() supplies its
        // layout.
        modContainer.registerConfig(net.neoforged.fml.config.ModConfig.Type.COMMON, ModConfig.spec());

        modEventBus.addListener(this::addCreativeTabEntries);
        // Loading and reloading both log the config state, so a changed file shows up in the log
        // each time.
        modEventBus.addListener(ModConfigEvent.Loading.class, event -> ModConfig.logState());
        modEventBus.addListener(ModConfigEvent.Reloading.class, event -> ModConfig.logState());
    }

    /**
     * Each tab check is separate, so one event adds items only for the tab being built and leaves
     * other tabs untouched.
     */
    private void addCreativeTabEntries(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.COMBAT) {
            event.accept(ModItems.RUBY);
            event.accept(ModItems.SAPPHIRE);
        }
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(ModItems.CLASS_CARD_SATCHEL);
            event.accept(ModItems.ASSASSIN_CARD);
        }
    }
}
