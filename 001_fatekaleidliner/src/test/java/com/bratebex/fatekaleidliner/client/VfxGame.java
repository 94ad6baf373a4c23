package com.bratebex.fatekaleidliner.client;

import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

/** A booted game whose player stands on a stone floor at the origin, facing south (+z). */
final class VfxGame {
    final Main.Session s;

    VfxGame(Path dir) {
        s = Main.Session.start(dir, "Dev");
        for (int x = -6; x <= 6; x++) for (int z = -6; z <= 40; z++) level().setBlockAndUpdate(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState());
        p().moveTo(0.5, 1, 0.5, 0, 0);
        s.tick();
        frame();
    }

    ServerPlayer p() { return s.player(); }

    ServerLevel level() { return s.server().overworld(); }

    Minecraft mc() { return s.client(); }

    /** Puts the item in the hand (empty for null) and lets the client see it. */
    void hold(InteractionHand hand, Item item) {
        p().setItemInHand(hand, item == null ? ItemStack.EMPTY : new ItemStack(item));
        s.tick();
    }

    /** Presses the key for one tick and lets it go. */
    void press(KeyMapping key) {
        key.setDown(true);
        s.tick();
        key.setDown(false);
        s.tick();
    }

    /** Holds use for the ticks given, then releases it. */
    void use(int ticks) {
        mc().options.keyUse.setDown(true);
        s.tick(ticks);
        mc().options.keyUse.setDown(false);
        s.tick();
    }

    /** Draws a frame and returns what it drew. */
    List<BufferUploader.Draw> frame() {
        mc().renderFrame(0.5F);
        return BufferUploader.frameDraws();
    }

    /** Vertices drawn so far with the emissive type of a mod texture. */
    static int emissive(String texture) {
        return RenderType.entityTranslucentEmissive(tex(texture)).drawnVertices();
    }

    static ResourceLocation tex(String texture) {
        return ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "textures/entity/" + texture + ".png");
    }

    int textureId(ResourceLocation texture) { return mc().getTextureManager().getTexture(texture).getId(); }

    /** Draws of the frame that used the texture with the deferred pass's format. */
    List<BufferUploader.Draw> passDraws(List<BufferUploader.Draw> draws, ResourceLocation texture) {
        int id = textureId(texture);
        return draws.stream().filter(d -> d.texture() == id && d.state().format() == DefaultVertexFormat.POSITION_TEX_COLOR && d.program() != 0).toList();
    }

    int created(ParticleType<?> type) { return mc().particleEngine.created(type); }
}
