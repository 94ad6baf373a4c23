// Plain stand-in for Minecraft's Button (written from the mod's calls alone).
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A clickable button that runs its action when pressed. */
public class Button extends AbstractWidget {
    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Grey face, darker when inactive, lighter under the mouse; the label centred on it.
        int face = !active ? 0xFF3A3A3A : isMouseOver(mouseX, mouseY) ? 0xFF8A8A8A : 0xFF6A6A6A;
        // This stub fills the face with a plain grey rectangle, while Minecraft's Button draws a
        // button sprite texture chosen by whether it is active and hovered.
        graphics.fill(x, y, x + width, y + height, face);
        String label = message.getString();
        if (!label.isEmpty()) {
            graphics.drawCenteredString(Minecraft.getInstance().font, label, x + width / 2,
                    y + (height - 8) / 2, active ? 0xFFFFFF : 0xA0A0A0);
        }
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
