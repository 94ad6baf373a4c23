/*
 * Shows the satchel's cards as a three-by-three grid of label-less buttons, with card icons drawn
 * over them and a revert button beneath. init sizes the grid from the window and stores each
 * button's position, so render draws every icon over its own button. Clicking a non-empty card
 * starts the client charge through ClassCardClient.beginCharge and closes the screen. Revert sends
 * index -1 straight to the server. Card buttons are disabled while isDreamSummoning is true, and
 * the revert button is enabled only then.
 */
package com.bratebex.fatekaleidliner.classcard;

import com.bratebex.fatekaleidliner.cardsleeve.CardSatchelItem;
import com.bratebex.fatekaleidliner.item.ModItems;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * 职介牌面板：按 Shift + 面板键打开，需手持宝石杖或处于刺客形态。
 * <p>
 * 布局 3×3 格；点击一张卡先进入 4 秒蓄力，
 * 结束后向服务端发送变身请求（移动/换手/受击会自动打断）。
 */
public class ClassCardPanelScreen extends Screen {

    private static final int COLS = 3;
    private static final int ROWS = 3;

    private static final int CELL_W = 40;
    private static final int CELL_H = 52;
    /** 卡牌缩放（2.5 倍）。 */
    private static final float ICON_SCALE = 2.5F;
    /** 16×16 图标在 2.5 倍下的渲染边长。 */
    private static final int ICON = 40;
    private static final int TITLE_Y = 18;

    /**
     * Re-read from the satchel every time init runs; between runs the screen shows this snapshot.
     */
    private List<ItemStack> cards = List.of();

    // 按钮放置后记下真实屏幕坐标，render 里直接拿来画图标，避免二次推算与控件错位。
    private final int[] cellX = new int[COLS * ROWS];
    private final int[] cellY = new int[COLS * ROWS];
    /** 面板适配后的每格宽高（随窗口放大/缩小同步缩放）。 */
    private int cellW = CELL_W;
    private int cellH = CELL_H;
    /** 九宫格左上角。 */
    private int gridX;
    private int gridY;

    public ClassCardPanelScreen() {
        super(Component.translatable("screen.fatekaleidliner.class_card_panel"));
    }

    @Override
    protected void init() {
        // Example: at height 150, reserved is 56, leaving 94; 94 / 3 = 31 is raised to 32 for
        // cellH. The width is 32 * 40 / 52 = 24, which is raised to 28.
        this.cards = readCards();
        // 面板跟随窗口缩放：高度装不下时按比例缩小卡格与图标
        int reserved = TITLE_Y + 38;
        // The floor of 9 keeps the available height positive on very short windows; cellH is still
        // clamped between 32 and 52.
        int availableForGrid = Math.max(COLS * ROWS, height - reserved);
        this.cellH = Math.min(CELL_H, Math.max(32, availableForGrid / ROWS));
        this.cellW = Math.max(28, (int) (this.cellH * (float) CELL_W / CELL_H));
        int gridW = COLS * this.cellW;
        int gridH = ROWS * this.cellH;
        this.gridX = (width - gridW) / 2;
        // Example at height 240: cells stay 40 by 52, gridH is 156, and gridY is max(26, (240 - 56
        // - 156) / 2 + 26) = 40.
        this.gridY = Math.max(TITLE_Y + 8, (height - reserved - gridH) / 2 + TITLE_Y + 8);
        boolean summoning = isDreamSummoning();

        for (int i = 0; i < COLS * ROWS; i++) {
            final int index = i;
            // Slots beyond the satchel's size are treated as empty, so their buttons are disabled.
            final ItemStack card = i < cards.size() ? cards.get(i) : ItemStack.EMPTY;
            int x = gridX + (i % COLS) * this.cellW;
            int y = gridY + (i / COLS) * this.cellH;
            cellX[i] = x;
            cellY[i] = y;
            // 按钮本身不画文字，只占区域接收点击；卡牌图标在 render() 里单独画。
            Button btn = Button.builder(Component.empty(), b -> {
                // Rechecked at click time, since the state may change after init set the button's
                // active flag.
                if (!card.isEmpty() && !isDreamSummoning()) {
                    // 先开始本地蓄力，蓄力完成后才发送变身请求。
                    ClassCardClient.beginCharge(index);
                    onClose();
                }
            }).bounds(x, y, this.cellW - 4, this.cellH - 4).build();
            btn.active = !card.isEmpty() && !summoning;
            addRenderableWidget(btn);
        }

        int revertW = 140;
        int revertX = (width - revertW) / 2;
        int revertY = gridY + gridH + 10;
        Button revert = Button.builder(Component.translatable("screen.fatekaleidliner.class_card_panel.revert"),
                b -> {
                    // Index -1 is read by ClassCardTransform.tryTransform as a revert request; no
                    // charge is needed for it.
                    ClassCardPayloads.sendTransformRequest(-1);
                    onClose();
                }).bounds(revertX, revertY, revertW, 20).build();
        revert.active = summoning;
        addRenderableWidget(revert);
    }

    /** 从玩家身上的牌包里读取牌。 */
    private List<ItemStack> readCards() {
        if (minecraft == null || minecraft.player == null) {
            return List.of();
        }
        ItemStack satchel = ClassCardTransform.findSatchel(minecraft.player);
        if (satchel.isEmpty()) {
            return List.of();
        }
        return CardSatchelItem.contents(satchel);
    }

    /**
     * True with the assassin form effect or the dagger in either hand, a wider test than the
     * effect-only check that gates opening the panel.
     */
    private boolean isDreamSummoning() {
        if (minecraft == null || minecraft.player == null) {
            return false;
        }
        return minecraft.player.hasEffect(ModClassCardEffects.ASSASSIN_FORM)
                || minecraft.player.getMainHandItem().getItem() == ModItems.ASSASSIN_DAGGER.get()
                || minecraft.player.getOffhandItem().getItem() == ModItems.ASSASSIN_DAGGER.get();
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // super.render draws the background, then the widgets before the icons, so card icons land
        // on top of the empty buttons.
        super.render(g, mx, my, pt);
        g.drawCenteredString(font, this.title, width / 2, TITLE_Y, 0xFFFFFF);

        // 每格按格子大小缩放卡面，贴满按钮区域。
        float scale = Math.min((cellW - 4) / 16.0F, (cellH - 4) / 16.0F);
        int icon = Math.round(16 * scale);
        for (int i = 0; i < COLS * ROWS; i++) {
            ItemStack card = i < cards.size() ? cards.get(i) : ItemStack.EMPTY;
            if (card.isEmpty()) {
                continue;
            }
            float x = cellX[i] + (cellW - 4 - icon) / 2.0F;
            float y = cellY[i] + (cellH - 4 - icon) / 2.0F;
            g.pose().pushPose();
            g.pose().translate(x, y, 0.0F);
            g.pose().scale(scale, scale, 1.0F);
            g.renderItem(card, 0, 0);
            g.pose().popPose();
        }

        // allMatch is true on an empty list too, so the message also shows when no satchel was
        // found.
        if (cards.stream().allMatch(ItemStack::isEmpty)) {
            int gridH = ROWS * this.cellH;
            // Placed 34 pixels below the grid, past the revert button that spans 10 to 30 pixels
            // below it.
            g.drawCenteredString(font, Component.translatable("screen.fatekaleidliner.class_card_panel.empty"),
                    width / 2, gridY + gridH + 34, 0xFF8080);
        }
    }

    /**
     * 单人模式下打开本界面时不暂停游戏。
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
