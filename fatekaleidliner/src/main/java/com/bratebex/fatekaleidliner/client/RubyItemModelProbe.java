/*
 * Watches client ticks until the model manager can be read, then inspects the ruby item's baked
 * inventory model a single time. onClientTick is the only entry point: it checks the static
 * reported flag, waits for a non-null manager and missing model, sets the flag, and calls report.
 * report gathers quad counts through count and formats the GUI transform through describe and
 * vector, then writes one info line and, when the mesh is empty, a warning. Nothing is retried
 * once the flag is set.
 */
package com.bratebex.fatekaleidliner.client;

import com.bratebex.fatekaleidliner.FateKaleidLiner;
import com.bratebex.fatekaleidliner.item.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.joml.Vector3f;

/**
 * One-shot diagnostic of the ruby item's baked inventory model, read back from
 * the model manager:
 *
 * <ul>
 *   <li>total quad count - the null (direction-free) list plus each side;</li>
 *   <li>whether the baked model is the missing model;</li>
 *   <li>the particle icon's sprite and dimensions;</li>
 *   <li>the GUI-context transform.</li>
 * </ul>
 *
 * <p>The dump runs once per client, on the first client tick where the model
 * manager is ready.
 */
@EventBusSubscriber(modid = "fatekaleidliner",
        bus = EventBusSubscriber.Bus.GAME,
        value = Dist.CLIENT)
public final class RubyItemModelProbe {

    /** Grep target for the probe's log lines. */
    public static final String LOG_TAG = "[FKL-ITEM-MODEL]";

    /** Fixed seed for sampling the quad lists. */
    private static final long SAMPLE_SEED = 42L;

    /**
     * Set before report runs, so a report that throws is not attempted again on later ticks; only
     * read and written from onClientTick.
     */
    private static boolean reported;

    /**
     * Static-only holder; never instantiated.
     */
    private RubyItemModelProbe() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Cheap early exit on every tick after the dump.
        if (reported) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) {
            return;
        }
        ModelManager models = mc.getModelManager();
        // The missing model serves both as the readiness check and as the reference for the
        // isMissingModel comparison in report.
        if (models == null || models.getMissingModel() == null) {
            // Models are not ready yet.
            return;
        }
        reported = true;
        report(models);
    }

    /**
     * Everything comes from the ruby item's registry key: for a key ns:path, the location is its
     * inventory variant and modelFile reads assets/ns/models/item/path.json, a path that is only
     * logged, never opened.
     */
    private static void report(ModelManager models) {
        var itemId = BuiltInRegistries.ITEM.getKey(ModItems.RUBY.get());
        ModelResourceLocation location = ModelResourceLocation.inventory(itemId);
        String modelFile = "assets/" + itemId.getNamespace() + "/models/item/" + itemId.getPath() + ".json";
        BakedModel baked = models.getModel(location);
        // One generator with a fixed seed is shared by all seven getQuads calls, so the sampled
        // lists repeat from run to run.
        RandomSource random = RandomSource.create(SAMPLE_SEED);

        // The direction-free list counts first, then each of the six Direction values is added;
        // for example, 2 null quads plus 1 on north give quadsTotal=3.
        int nullFaceQuads = count(baked, null, random);
        int totalQuads = nullFaceQuads;
        StringBuilder perDirection = new StringBuilder();
        for (Direction direction : Direction.values()) {
            int quads = count(baked, direction, random);
            totalQuads += quads;
            perDirection.append(" quads(").append(direction.getName()).append(")=").append(quads);
        }

        // A null particle icon prints as <null> instead of failing on contents().
        TextureAtlasSprite particle = baked.getParticleIcon();
        String particleText = particle == null
                ? "<null>"
                : particle.contents().name() + " "
                + particle.contents().width() + "x" + particle.contents().height();

        FateKaleidLiner.LOGGER.info(
                "{} item={} model={} modelFile={} baked={} isMissingModel={} quadsTotal={} quads(null)={}{}"
                        + " isGui3d={} isCustomRenderer={} usesBlockLight={} useAmbientOcclusion={}"
                        + " particleIcon={} guiTransform={}",
                LOG_TAG, itemId, location, modelFile, baked.getClass().getName(),
                baked == models.getMissingModel(), totalQuads, nullFaceQuads, perDirection,
                baked.isGui3d(), baked.isCustomRenderer(),
                baked.usesBlockLight(), baked.useAmbientOcclusion(),
                particleText, describe(baked.getTransforms().getTransform(ItemDisplayContext.GUI)));

        // Zero across all seven lists means the slot draws nothing at all, which the info line
        // alone would not flag.
        if (totalQuads == 0) {
            FateKaleidLiner.LOGGER.warn(
                    "{} quadsTotal=0: the item model baked to an EMPTY mesh - the inventory slot will show nothing"
                            + " at all and no purple/black missing-model square. Cause to check first: model {}"
                            + " must not inherit from minecraft:item/generated or minecraft:item/handheld."
                            + " ModelBakery.ModelBakerImpl#bakeUncached sends any model whose root is builtin/generated"
                            + " through ItemModelGenerator, which discards the model's own \"elements\" and rebuilds the"
                            + " mesh from layer0; a model with no layer0 texture therefore bakes to zero quads.",
                    LOG_TAG, modelFile);
        }
    }

    /**
     * Queries with a null block state, as for an item; a null list is counted as zero quads.
     */
    private static int count(BakedModel model, Direction side, RandomSource random) {
        List<BakedQuad> quads = model.getQuads(null, side, random);
        return quads == null ? 0 : quads.size();
    }

    private static String describe(ItemTransform transform) {
        // Null and the shared identity transform print the same label; the identity check compares
        // by reference, so an equal but separate instance prints its vectors instead.
        if (transform == null || transform == ItemTransform.NO_TRANSFORM) {
            return "NO_TRANSFORM(unit matrix)";
        }
        return "rotation=" + vector(transform.rotation)
                + " translation=" + vector(transform.translation)
                + " scale=" + vector(transform.scale);
    }

    /**
     * Each component is printed with Java's default float text, without rounding.
     */
    private static String vector(Vector3f vector) {
        return "[" + vector.x() + ", " + vector.y() + ", " + vector.z() + "]";
    }
}
