/*
 * Mod-bus client setup: registers the packet receivers at client setup, rebuilds the outfit mesh
 * on each resource reload, and adds an AssassinOutfitLayer to each player renderer. The mesh sits
 * in one static field that the reload listener writes and the renderers read each frame through
 * mesh(). A null value there switches the outfit off everywhere.
 */
package com.bratebex.fatekaleidliner.assassinoutfit;

import com.bratebex.fatekaleidliner.FateKaleidLiner;
import com.bratebex.fatekaleidliner.classcard.DreamSummonVfx;
import com.bratebex.fatekaleidliner.dreamsync.DreamChargeNetwork;

import java.io.BufferedReader;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

/** 客户端注册服饰模型加载、服饰渲染层和形态包接收。 */
@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class OutfitClient {
    /**
     * Volatile, so a mesh written by the reload listener is seen by readers on any thread.
     */
    private static volatile OutfitGeometry.Mesh mesh;
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
            "fatekaleidliner", "models/entity/assassin_outfit.bbmodel");

    private OutfitClient() {}

    public static OutfitGeometry.Mesh mesh() {
        return mesh;
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // 注册复刻特效与形态包的客户端接收。
        event.enqueueWork(() -> DreamChargeNetwork.clientReceiver(DreamSummonVfx::receive,
                OutfitFormClient::receive));
    }

    @SubscribeEvent
    public static void reload(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((ResourceManagerReloadListener) manager -> {
            // A missing resource, bad JSON or any validation error thrown by OutfitGeometry.load
            // ends in the catch below.
            try (BufferedReader reader = manager.openAsReader(MODEL)) {
                mesh = OutfitGeometry.load(reader);
            } catch (Exception error) {
                // 加载失败时不保留旧网格。
                mesh = null;
                FateKaleidLiner.LOGGER.error("Assassin 服饰加载失败，已停用服饰显示", error);
            }
        });
    }

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.AddLayers event) {
        // There is one renderer per skin model; only the slim one passes true, which picks the arm
        // adjustment in the layer.
        for (PlayerSkin.Model skin : event.getSkins()) {
            if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                renderer.addLayer(new AssassinOutfitLayer(renderer, skin == PlayerSkin.Model.SLIM));
            }
        }
    }
}
