/*
 * Hides the main-hand arm and sleeve while a player's visual state is in the ARM phase and their
 * main hand is empty. In first person the main-hand render is cancelled outright. In third person
 * before saves the model parts' visibility into SAVED and hides them, and after restores the saved
 * values once that model finishes rendering.
 */
package com.bratebex.fatekaleidliner.assassinheart;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/** 准备段（phase 1）主手为空时隐藏主手手臂与袖子两层，渲染后恢复。 */
@EventBusSubscriber(modid = "fatekaleidliner", value = Dist.CLIENT)
public final class HeartPose {
    /**
     * Visibility of the arm and sleeve before hiding, plus which side was hidden, so after
     * restores the same pair.
     */
    private record Visibility(boolean arm, boolean sleeve, boolean right) {
    }

    /**
     * Keyed by model identity because a renderer's model object is shared, so the entry must be
     * taken back out by after.
     */
    private static final Map<PlayerModel<?>, Visibility> SAVED = new IdentityHashMap<>();

    @SubscribeEvent
    public static void firstPerson(RenderHandEvent e) {
        var v = HeartClient.own();
        if (e.getHand() == InteractionHand.MAIN_HAND && e.getItemStack().isEmpty()
                && v != null && v.phase() == HeartNetwork.ARM) {
            e.setCanceled(true);
        }
    }

    /**
     * Lowest priority runs this after the other Pre handlers, so the saved visibility includes any
     * changes they made.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void before(RenderLivingEvent.Pre<?, ?> e) {
        var v = HeartClient.VISUALS.get(e.getEntity().getId());
        if (v == null || v.phase() != HeartNetwork.ARM || !e.getEntity().getMainHandItem().isEmpty()
                || !(e.getRenderer().getModel() instanceof PlayerModel<?> model)) {
            return;
        }
        boolean right = e.getEntity().getMainArm() == HumanoidArm.RIGHT;
        ModelPart arm = right ? model.rightArm : model.leftArm;
        ModelPart sleeve = right ? model.rightSleeve : model.leftSleeve;
        // A second put for the same model before after runs replaces the earlier saved values.
        SAVED.put(model, new Visibility(arm.visible, sleeve.visible, right));
        arm.visible = false;
        sleeve.visible = false;
    }

    @SubscribeEvent
    public static void after(RenderLivingEvent.Post<?, ?> e) {
        if (!(e.getRenderer().getModel() instanceof PlayerModel<?> model)) return;
        // Removing the entry makes each restore happen once; null means before did not hide
        // anything for this model.
        var saved = SAVED.remove(model);
        if (saved == null) return;
        (saved.right ? model.rightArm : model.leftArm).visible = saved.arm;
        (saved.right ? model.rightSleeve : model.leftSleeve).visible = saved.sleeve;
    }
}
