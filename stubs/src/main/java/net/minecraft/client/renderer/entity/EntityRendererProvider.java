// Plain stand-in for Minecraft's EntityRendererProvider (written from the mod's calls alone).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

/** Makes the renderer for an entity type once renderers are created. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What a renderer may need while it is built. */
    class Context {
        private final ItemRenderer itemRenderer;

        public Context(ItemRenderer itemRenderer) {
            this.itemRenderer = itemRenderer;
        }

        public ItemRenderer getItemRenderer() {
            return itemRenderer;
        }

        /** A fresh part tree for the layer; only the player layers are known to the stand-in. */
        public ModelPart bakeLayer(ModelLayerLocation layer) {
            if (layer.equals(ModelLayers.PLAYER)) {
                return PlayerModel.createRoot(false);
            }
            if (layer.equals(ModelLayers.PLAYER_SLIM)) {
                return PlayerModel.createRoot(true);
            }
            throw new IllegalArgumentException("No model for layer " + layer);
        }
    }
}
