/*
 * Hides the outer skin parts of the player model (jacket, sleeves, pants) while the outfit shows,
 * and restores them after that player is drawn. before saves each part's visibility, keyed by the
 * model instance, then clears it. after restores the saved values and drops the entry. The model
 * object is shared by every player drawn with one renderer, so each restore must follow its own
 * save.
 */
package com.bratebex.fatekaleidliner.assassinoutfit;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/** 服饰显示时隐藏玩家皮肤外层，渲染结束后恢复原状态。 */
@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT)
public final class OutfitSkinLayers {
    /**
     * Keyed by object identity, so each renderer's model keeps its own saved state.
     */
    private static final Map<PlayerModel<?>, boolean[]> SAVED = new IdentityHashMap<>();

    private OutfitSkinLayers() {}

    private static ModelPart[] parts(PlayerModel<?> model) {
        return new ModelPart[] {model.jacket, model.leftSleeve, model.rightSleeve,
                model.leftPants, model.rightPants};
    }

    @SubscribeEvent
    public static void before(RenderLivingEvent.Pre<?, ?> event) {
        // Uses the same active and mesh checks as the outfit layer, so skin parts are hidden only
        // when the outfit can actually be drawn.
        if (!(event.getEntity() instanceof Player player)
                || !OutfitFormClient.active(player) || OutfitClient.mesh() == null
                || !(event.getRenderer().getModel() instanceof PlayerModel<?> model)) {
            return;
        }
        ModelPart[] parts = parts(model);
        boolean[] saved = new boolean[parts.length];
        for (int i = 0; i < parts.length; i++) {
            saved[i] = parts[i].visible;
            // 由服饰替代皮肤外层显示。
            parts[i].visible = false;
        }
        // A new save replaces any earlier entry for the same model.
        SAVED.put(model, saved);
    }

    /**
     * Lowest priority makes the restore run after the other Post listeners, which still see the
     * parts hidden.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void after(RenderLivingEvent.Post<?, ?> event) {
        if (event.getRenderer().getModel() instanceof PlayerModel<?> model) {
            boolean[] saved = SAVED.remove(model);
            // No entry means before did not hide anything for this render, so nothing is restored.
            if (saved == null) {
                return;
            }
            ModelPart[] parts = parts(model);
            for (int i = 0; i < parts.length; i++) {
                parts[i].visible = saved[i];
            }
        }
    }
}
