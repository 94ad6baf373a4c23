/*
 * Boots one game session into a temporary directory and checks that the mod's content reached the
 * game. The session is started once before all tests and both tests share it, reading the state of
 * that single boot without changing it. The first test checks the server side: it looks up items,
 * entity types, particle types, effects, sounds, menus, data components, the player's mana
 * attribute, creative tab contents and the direction each network payload is registered for. The
 * second test checks the client side: it asks the client for a renderer for each entity and a
 * particle for each particle type, then checks its key mappings, the outfit mesh and the config
 * screen factory.
 */
package com.bratebex.fatekaleidliner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bratebex.fatekaleidliner.assassinheart.HeartItem;
import com.bratebex.fatekaleidliner.assassinheart.HeartNetwork;
import com.bratebex.fatekaleidliner.attribute.ModAttributes;
import com.bratebex.fatekaleidliner.cardsleeve.CardSatchelItem;

import com.bratebex.fatekaleidliner.classcard.TransformRequestPayload;
import com.bratebex.fatekaleidliner.dreamsync.DreamChargeNetwork;
import com.bratebex.fatekaleidliner.item.AssassinDaggerItem;
import com.bratebex.fatekaleidliner.item.ClassCardItem;
import com.bratebex.fatekaleidliner.item.RubyItem;
import com.bratebex.fatekaleidliner.item.SapphireItem;
import com.bratebex.fatekaleidliner.network.BeamFireSoundPayload;
import com.bratebex.fatekaleidliner.network.BeamTipPayload;
import com.bratebex.fatekaleidliner.network.FireBladePayload;
import com.bratebex.fatekaleidliner.network.ImpactVfxPayload;
import com.bratebex.fatekaleidliner.network.ShieldStatePayload;
import com.bratebex.fatekaleidliner.network.ShieldVisualPayload;

import java.nio.file.Path;
import java.util.List;

import com.bratebex.fatekaleidliner.assassinoutfit.OutfitClient;
import com.bratebex.fatekaleidliner.classcard.ClassCardKeybinds;
import com.bratebex.fatekaleidliner.client.ModClientSetup;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.PayloadNetwork;
import net.neoforged.neoforge.network.PayloadNetwork.Flow;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J1: the game loads the mod and its registrations land in the registries. */
class ModBootTest {
    /**
     * Static, so JUnit makes one directory for the whole class, and the shared session uses it as
     * its game directory.
     */
    @TempDir
    static Path gameDir;
    static Main.Session session;

    @BeforeAll
    static void start() {
        session = Main.Session.start(gameDir, "Dev");
    }

    /**
     * Builds an id in the mod's namespace, so id("ruby") names the mod's ruby and not a vanilla
     * entry with the same path.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(FateKaleidLiner.MOD_ID, path);
    }

    @Test
    void bootRegistersEverythingTheModOffers() {
        // Checking the class, not just that an entry exists, also catches an entry under the right
        // id with the wrong item type.
        assertInstanceOf(RubyItem.class, BuiltInRegistries.ITEM.get(id("ruby")));
        assertInstanceOf(SapphireItem.class, BuiltInRegistries.ITEM.get(id("sapphire")));
        assertInstanceOf(CardSatchelItem.class, BuiltInRegistries.ITEM.get(id("class_card_satchel")));
        assertInstanceOf(ClassCardItem.class, BuiltInRegistries.ITEM.get(id("assassin_card")));
        assertInstanceOf(AssassinDaggerItem.class, BuiltInRegistries.ITEM.get(id("assassin_dagger")));
        assertInstanceOf(HeartItem.class, BuiltInRegistries.ITEM.get(id("assassin_heart")));

        // The client test reuses the same five ids and creates one entity of each type.
        for (String entity : List.of("crescent_blade", "ruby_beam", "sapphire_beam", "thrown_dagger", "assassin_clone")) {
            assertNotNull(BuiltInRegistries.ENTITY_TYPE.get(id(entity)), entity);
        }
        // Counts every particle key in the mod's namespace, so adding or removing a mod particle
        // type changes this expected count of 80.
        assertEquals(80, BuiltInRegistries.PARTICLE_TYPE.keySet().stream()
                .filter(key -> key.getNamespace().equals(FateKaleidLiner.MOD_ID)).count());
        assertNotNull(BuiltInRegistries.MOB_EFFECT.get(id("stellar_form")));
        assertNotNull(BuiltInRegistries.MOB_EFFECT.get(id("assassin_form")));
        assertNotNull(BuiltInRegistries.SOUND_EVENT.get(id("cannon_blast")));
        assertNotNull(BuiltInRegistries.MENU.get(id("card_satchel")));
        assertNotNull(BuiltInRegistries.DATA_COMPONENT_TYPE.get(id("satchel_contents")));

        // The mana attribute is added to players, starting at its default.
        assertEquals(ModAttributes.DEFAULT_MANA, session.player().getAttributeValue(ModAttributes.MANA));

        // Each tab's stacks are mapped to their items, so containsAll compares them with the
        // registered Item instances rather than with stacks.
        List<Item> combat = session.booted().creativeTabContents().get(CreativeModeTabs.COMBAT)
                .stream().map(ItemStack::getItem).toList();
        List<Item> tools = session.booted().creativeTabContents().get(CreativeModeTabs.TOOLS_AND_UTILITIES)
                .stream().map(ItemStack::getItem).toList();
        // Ruby and sapphire must appear in the combat tab, and the satchel and assassin card in
        // tools and utilities; other items in those tabs do not fail the check.
        assertTrue(combat.containsAll(List.of(BuiltInRegistries.ITEM.get(id("ruby")), BuiltInRegistries.ITEM.get(id("sapphire")))));
        assertTrue(tools.containsAll(List.of(BuiltInRegistries.ITEM.get(id("class_card_satchel")), BuiltInRegistries.ITEM.get(id("assassin_card")))));

        // Each payload is checked by its id in the direction it travels, and the id is also the
        // failure message, which names the missing payload.
        for (var type : List.of(FireBladePayload.TYPE, BeamTipPayload.TYPE, ShieldStatePayload.TYPE, HeartNetwork.Input.TYPE,
                DreamChargeNetwork.Input.TYPE, TransformRequestPayload.TYPE)) {
            assertTrue(PayloadNetwork.isRegistered(Flow.SERVERBOUND, type.id()), type.id().toString());
        }
        // Clientbound payloads are checked the same way; a payload registered only for the other
        // direction fails here.
        for (var type : List.of(ShieldVisualPayload.TYPE, ImpactVfxPayload.TYPE, BeamFireSoundPayload.TYPE, CannonBeamSync.Beam.TYPE,
                HeartNetwork.Visual.TYPE, DreamChargeNetwork.Visual.TYPE, DreamChargeNetwork.Form.TYPE)) {
            assertTrue(PayloadNetwork.isRegistered(Flow.CLIENTBOUND, type.id()), type.id().toString());
        }
    }

    /** The client side registers what its frames draw with, from the shipped assets. */
    @Test
    void clientStartRegistersRenderersParticlesKeysAndScreens() {
        // The client comes from the same shared session, so its registries are the ones the first
        // test checked.
        Minecraft client = session.client();
        for (String entity : List.of("crescent_blade", "ruby_beam", "sapphire_beam", "thrown_dagger", "assassin_clone")) {
            // create needs a level, and the renderer is then looked up for the actual entity
            // instance.
            Entity created = BuiltInRegistries.ENTITY_TYPE.get(id(entity)).create(client.level);
            assertNotNull(client.getEntityRenderDispatcher().getRenderer(created), entity);
        }
        // Walks every particle key and skips those outside the mod's namespace, so each mod
        // particle type must produce a particle, however many there are.
        for (ResourceLocation key : BuiltInRegistries.PARTICLE_TYPE.keySet()) {
            if (!key.getNamespace().equals(FateKaleidLiner.MOD_ID)) continue;
            // The cast assumes every mod particle type is a SimpleParticleType; any other kind
            // throws here and fails the test.
            SimpleParticleType type = (SimpleParticleType) BuiltInRegistries.PARTICLE_TYPE.get(key);
            // Creates the particle at x 0, y 80, z 0 with zero velocity; a null result fails the
            // assertion for that key.
            assertNotNull(client.particleEngine.createParticle(type, 0, 80, 0, 0, 0, 0), key.toString());
        }
        // Both mappings must be among the client options' key mappings.
        assertTrue(client.options.keyMappings.containsAll(List.of(ModClientSetup.SHIELD_KEY, ClassCardKeybinds.PANEL_KEY)));
        assertNotNull(OutfitClient.mesh());
        // The factory is read from the extensions of the loaded mod container, so it must be
        // attached to that container.
        assertTrue(session.booted().mod(FateKaleidLiner.MOD_ID).getCustomExtension(IConfigScreenFactory.class).isPresent());
    }
}
