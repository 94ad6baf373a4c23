package com.bratebex.fatekaleidliner.client;

import com.bratebex.fatekaleidliner.item.ModItems;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

/** A booted game: the player stands on a stone floor at the origin, facing south (+z); every tick draws a frame. */
final class ClientPlay {
    final Main.Session s;

    ClientPlay(Path dir) {
        s = Main.Session.start(dir, "Dev");
        for (int x = -8; x <= 8; x++) for (int z = -8; z <= 24; z++) level().setBlockAndUpdate(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState());
        p().moveTo(0.5, 1, 0.5, 0, 0);
        frames(2);
    }

    ServerPlayer p() { return s.player(); }

    /** After each test: keys up, no screen, first person, mouse at the corner. */
    void reset() {
        mc().options.keyMappings.forEach(k -> k.setDown(false));
        mc().setScreen(null);
        mc().options.setCameraType(CameraType.FIRST_PERSON);
        mc().mouseHandler.setPos(0, 0);
        frames(2);
    }

    /** Another player joins (with no client of its own here) and stands at (0.5, 1, z), facing south like the player. */
    ServerPlayer other(String name, double z) {
        ServerPlayer other = new ServerPlayer(s.server(), level(), new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        s.server().getPlayerList().placeNewPlayer(other);
        other.moveTo(0.5, 1, z, 0, 0);
        return other;
    }

    ServerLevel level() { return s.server().overworld(); }

    Minecraft mc() { return s.client(); }

    /** Ruby in the main hand and the given stack in the offhand (a sapphire puts the wings on). */
    void hands(ItemStack main, ItemStack off) {
        p().setItemInHand(InteractionHand.MAIN_HAND, main);
        p().setItemInHand(InteractionHand.OFF_HAND, off);
    }

    void wings() { hands(new ItemStack(ModItems.RUBY.get()), new ItemStack(ModItems.SAPPHIRE.get())); }

    /** Runs game ticks, drawing a frame after each; returns the GUI of the last frame. */
    GuiGraphics frames(int n) {
        for (int i = 0; i < n; i++) {
            s.tick();
            mc().renderFrame(0.5F);
        }
        return mc().getLastGuiGraphics();
    }

    static List<String> texts(GuiGraphics gui) {
        return gui.drawn().stream().filter(d -> d.kind().equals("text")).map(GuiGraphics.Drawn::text).toList();
    }

    /** Ids of the sounds started since the given count of played sounds. */
    List<String> soundsSince(int from) {
        List<SoundInstance> played = mc().getSoundManager().getPlayed();
        return played.subList(from, played.size()).stream().map(x -> x.getLocation().toString()).toList();
    }

    int soundCount() { return mc().getSoundManager().getPlayed().size(); }
}
