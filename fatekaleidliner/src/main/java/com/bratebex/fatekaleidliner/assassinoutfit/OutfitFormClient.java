/*
 * Tracks which other players are in assassin form from form packets, using a local tick counter as
 * the clock. receive records or drops entries, tick advances the clock and evicts stale ones, and
 * active answers the render-time query, reading the local player's own effect instead. Every entry
 * point calls ensureLevel first, so the map and clock reset whenever the client level object
 * changes; logout resets them too.
 */
package com.bratebex.fatekaleidliner.assassinoutfit;

import com.bratebex.fatekaleidliner.classcard.ModClassCardEffects;
import com.bratebex.fatekaleidliner.dreamsync.DreamChargeNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** 记录其他玩家的形态同步状态，供服饰渲染判断是否显示。 */
@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT)
public final class OutfitFormClient {
    /**
     * entityId must still match the player's id, so a stale entry left by a respawned entity is
     * ignored; received holds the clock value of the last packet.
     */
    private record Form(int entityId, long received) {}

    private static final Map<UUID, Form> FORMS = new HashMap<>();
    private static ClientLevel level;
    private static long ticks;

    private OutfitFormClient() {}

    /**
     * Compares by identity, so a dimension change, a reconnect or a null level wipes all entries
     * and restarts the clock at 0.
     */
    private static void ensureLevel() {
        ClientLevel current = Minecraft.getInstance().level;
        if (level != current) {
            FORMS.clear();
            ticks = 0L;
            level = current;
        }
    }

    /** 只接收当前维度的形态包：激活时记录，否则移除。 */
    public static void receive(DreamChargeNetwork.Form packet) {
        ensureLevel();
        // Packets for another dimension, or any packet that arrives while no level is loaded, are
        // dropped.
        if (level == null || !level.dimension().location().equals(packet.dimension())) {
            return;
        }
        if (packet.active()) {
            // Each active packet resets received to the current tick, so a steady packet stream
            // keeps the entry alive.
            FORMS.put(packet.owner(), new Form(packet.entityId(), ticks));
        } else {
            FORMS.remove(packet.owner());
        }
    }

    public static boolean active(Player player) {
        ensureLevel();
        if (player == Minecraft.getInstance().player) {
            // 本人直接读取自身效果。
            return player.hasEffect(ModClassCardEffects.ASSASSIN_FORM);
        }
        Form form = FORMS.get(player.getUUID());
        // 超过 120 tick 未收到形态包即视为失效。
        return player.level() == level && form != null && form.entityId == player.getId()
                && ticks - form.received <= 120L && player.isAlive();
    }

    /** 暂停时不推进本地过期时钟。 */
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        ensureLevel();
        if (level == null || Minecraft.getInstance().isPaused()) {
            return;
        }
        // The clock stops while paused, so entries do not expire during a pause.
        ticks++;
        // Uses the same 120-tick bound as active, so eviction never removes an entry that active
        // would still accept.
        FORMS.entrySet().removeIf(entry -> ticks - entry.getValue().received > 120L);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        FORMS.clear();
        level = null;
        ticks = 0L;
    }
}
