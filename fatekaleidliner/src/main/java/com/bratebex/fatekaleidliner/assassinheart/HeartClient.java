/*
 * Client side of the heart ability: stores the latest server visual per owner entity id,
 * short-lived hit bursts, and an input state machine that turns the use key into HOLD, RELEASE,
 * CANCEL and CRUSH messages. receive files each packet by phase. The client tick expires stale
 * visuals and bursts and steps the state machine; key cancels vanilla use while the ability owns
 * the key; hud draws the charge bar and a held HeartItem's countdown. All state is static and
 * cleared by resetLevel whenever the client level object changes.
 */
package com.bratebex.fatekaleidliner.assassinheart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT)
public final class HeartClient {
    /**
     * Latest non-burst visual per owner id; UPDATED records when it arrived, and entries not
     * refreshed within 15 ticks are dropped.
     */
    static final Map<Integer, HeartNetwork.Visual> VISUALS = new HashMap<>();
    static final Map<Integer, Long> UPDATED = new HashMap<>();
    /**
     * HIT and CRUSHED visuals, capped at 64; each lives 34 ticks for HIT or 16 otherwise, counted
     * from its started time.
     */
    static final List<HeartNetwork.Visual> BURSTS = new ArrayList<>();
    private static ClientLevel level;
    private static boolean holding;
    private static boolean previousUse;
    /**
     * Set while the key is still down after a crush or an ended hold, so that press cannot start a
     * new hold; cleared once the key is up.
     */
    private static boolean consumeUntilRelease;
    private static int inputTicks;

    public static void receive(HeartNetwork.Visual v) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        resetLevel(mc);
        if (v.phase() == HeartNetwork.STOP) {
            VISUALS.remove(v.owner());
            UPDATED.remove(v.owner());
        } else if (v.phase() == HeartNetwork.HIT || v.phase() == HeartNetwork.CRUSHED) {
            if (BURSTS.size() < 64) BURSTS.add(v);
        } else {
            VISUALS.put(v.owner(), v);
            UPDATED.put(v.owner(), mc.level.getGameTime());
        }
    }

    // Drops all client state when the level changes
    private static void resetLevel(Minecraft mc) {
        if (level == mc.level) return;
        level = mc.level;
        VISUALS.clear();
        UPDATED.clear();
        BURSTS.clear();
        consumeUntilRelease = false;
        previousUse = false;
        holding = false;
        inputTicks = 0;
    }

    private static void send(int action) {
        PacketDistributor.sendToServer(new HeartNetwork.Input(action));
    }

    @SubscribeEvent
    public static void key(InputEvent.InteractionKeyMappingTriggered e) {
        Minecraft mc = Minecraft.getInstance();
        if (!e.isUseItem() || mc.player == null || mc.screen != null) return;
        // && binds tighter than ||: cancel when equipped and sneaking, or a hold is running, or
        // the press is still being swallowed.
        if (HeartRules.equipped(mc.player) && mc.options.keyShift.isDown() || holding || consumeUntilRelease) {
            e.setCanceled(true);
            e.setSwingHand(false);
        } else if (mc.player.getMainHandItem().getItem() instanceof HeartItem) {
            e.setCanceled(true);
            e.setSwingHand(false);
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        resetLevel(mc);
        if (mc.player == null || mc.level == null || mc.isPaused()) return;
        long now = mc.level.getGameTime();
        // Example: a visual updated at 100 is dropped at 116, since 16 > 15. A missing UPDATED
        // entry counts as time 0 and expires at once.
        VISUALS.entrySet().removeIf(v -> now - UPDATED.getOrDefault(v.getKey(), 0L) > 15);
        // Keeps UPDATED's keys matched to VISUALS after the removal.
        UPDATED.keySet().retainAll(VISUALS.keySet());
        BURSTS.removeIf(v -> now - v.started() > (v.phase() == HeartNetwork.HIT ? 34 : 16));
        boolean use = mc.options.keyUse.isDown();
        boolean eligible = HeartRules.equipped(mc.player) && mc.options.keyShift.isDown() && mc.screen == null;
        // Only the press edge (down now, up last tick) crushes, so a held key sends one CRUSH.
        if (mc.screen == null && use && !previousUse && mc.player.getMainHandItem().getItem() instanceof HeartItem) {
            send(HeartNetwork.CRUSH);
            consumeUntilRelease = true;
        }
        if (!use) consumeUntilRelease = false;
        if (holding && (!eligible || !use)) {
            // Letting go while still eligible sends RELEASE; losing eligibility (not sneaking,
            // unequipped, screen open) sends CANCEL. consumeUntilRelease = use keeps a cancelled
            // key-down from restarting a hold.
            send(eligible && !use ? HeartNetwork.RELEASE : HeartNetwork.CANCEL);
            holding = false;
            consumeUntilRelease = use;
        }
        if (!holding && use && !previousUse && eligible && !consumeUntilRelease) {
            holding = true;
            inputTicks = 0;
        }
        // Post-increment sends HOLD at inputTicks 0, 2, 4…, starting on the tick the hold began.
        if (holding && inputTicks++ % 2 == 0) send(HeartNetwork.HOLD);
        previousUse = use;
    }

    static HeartNetwork.Visual own() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? null : VISUALS.get(mc.player.getId());
    }

    static LivingEntity selected() {
        Minecraft mc = Minecraft.getInstance();
        HeartNetwork.Visual v = own();
        if (!holding || v == null || v.phase() != HeartNetwork.CHARGING || mc.level == null) return null;
        LivingEntity target = HeartRules.aim(mc.player);
        // The aimed entity counts only if its id matches the target in this player's CHARGING
        // visual.
        return target != null && target.getId() == v.target() ? target : null;
    }

    static boolean ready() {
        HeartNetwork.Visual v = own();
        Minecraft mc = Minecraft.getInstance();
        return v != null && mc.level != null && HeartRules.ready(mc.level.getGameTime() - v.started());
    }

    @SubscribeEvent
    public static void hud(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || mc.player == null || mc.screen != null) return;
        GuiGraphics g = e.getGuiGraphics();
        int x = g.guiWidth() / 2;
        int y = g.guiHeight() / 2 + 26;
        HeartNetwork.Visual v = own();
        if (holding && v != null && v.phase() == HeartNetwork.CHARGING) {
            // Fraction of CHARGE elapsed since the visual started; at half, 41 of 82 pixels fill,
            // and min caps it at full.
            double progress = Math.min(1.0, (mc.level.getGameTime() - v.started()) / (double) HeartRules.CHARGE);
            int color = ready() ? 0xFFFF294C : 0xFF4A3B40;
            g.fill(x - 42, y, x + 42, y + 4, 0xA0000000);
            g.fill(x - 41, y + 1, x - 41 + (int) (82 * progress), y + 3, color);
            // Three prompts: no matching target, charge ready, still charging.
            String text = selected() == null ? "瞄准 25 格内的生物" : ready() ? "锁定完成 · 松开右键夺心" : "妄想心音 · 蓄力中";
            g.drawCenteredString(mc.font, text, x, y + 9, ready() ? 0xFF6579 : 0xD3C7CC);
        }
        ItemStack stack = mc.player.getMainHandItem();
        if (stack.getItem() instanceof HeartItem) {
            var data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            // Ticks until heart_expires, rounded up to seconds: 1 or 20 ticks show 1, 21 shows 2.
            long remaining = Math.max(0, data.getLong("heart_expires") - mc.level.getGameTime());
            g.drawCenteredString(mc.font, "右键捏碎 · 剩余 " + (remaining + 19) / 20 + " 秒", x, y + 9, 0xFF6579);
        }
    }
}
