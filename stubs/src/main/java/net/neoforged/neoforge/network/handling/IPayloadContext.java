// Plain stand-in for NeoForge's IPayloadContext (written from the mod's calls alone).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/** What a payload handler knows about the payload it got: the player on the receiving side. */
public interface IPayloadContext {
    /** On the server: the player who sent it; on the client: the local player. */
    Player player();

    /** Runs the task on the game's main thread. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
