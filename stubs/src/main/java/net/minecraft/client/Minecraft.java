// Plain stand-in for Minecraft's Minecraft client class (written from the mod's calls alone).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.BufferUploader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The client of the stand-in: one instance, in the same process as the single-player server.
 *
 * <p>Start-up: {@link #registerClient} posts the client registration events on the mods' buses and
 * loads the client resources. {@link #joinWorld} connects to a server player; {@link #disconnect}
 * leaves. {@link #tick} runs one client tick: key presses (attack, use), the local player's
 * movement input (its sneak/sprint changes pushed to its server player), the client copy of the level brought up to date
 * with the server and ticked, particles, sounds, then {@link ClientTickEvent.Post}.
 * {@link #renderFrame} draws one frame: {@link RenderFrameEvent.Pre}, the level through the game
 * renderer, the HUD ({@link RenderGuiEvent.Post}) and the open screen.
 */
public class Minecraft {
    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase().contains("mac");
    private static final int GUI_SCALE = 2;
    private static final double ENTITY_REACH = 3.0D;

    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final GameRenderer gameRenderer;
    public final ParticleEngine particleEngine;
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;

    private final Window window = new Window(854, 480);
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager;
    private final TextureAtlas blockAtlas = new TextureAtlas(TextureAtlas.LOCATION_BLOCKS);
    private final TextureAtlas particleAtlas = new TextureAtlas(TextureAtlas.LOCATION_PARTICLES);
    private final ModelManager modelManager = new ModelManager(blockAtlas);
    private final ItemRenderer itemRenderer = new ItemRenderer(modelManager);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(itemRenderer);
    private final Map<EntityType<?>, EntityRendererProvider<?>> entityRendererProviders = new HashMap<>();
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private final ResourceManager resourceManager = new MultiPackResourceManager("assets", Minecraft.class.getClassLoader());
    private MinecraftServer singleplayerServer;
    private ServerPlayer boundServerPlayer;
    private GuiGraphics lastGuiGraphics;

    private Minecraft() {
        this.textureManager = new TextureManager(resourceManager);
        textureManager.register(TextureAtlas.LOCATION_BLOCKS, blockAtlas);
        textureManager.register(TextureAtlas.LOCATION_PARTICLES, particleAtlas);
        this.particleEngine = new ParticleEngine(particleAtlas);
        this.gameRenderer = new GameRenderer(this);
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    // ---- start-up ----

    /**
     * Posts the client registration events on each mod bus, in the order the game's start-up does,
     * then loads the client resources (which runs the registered reload listeners).
     */
    public void registerClient(IEventBus... modBuses) {
        for (IEventBus bus : modBuses) {
            bus.post(new RegisterClientExtensionsEvent());
            bus.post(new RegisterKeyMappingsEvent(options));
            bus.post(new RegisterClientReloadListenersEvent(reloadListeners));
            bus.post(new RegisterParticleProvidersEvent(particleEngine));
            bus.post(new RegisterMenuScreensEvent());
            bus.post(new EntityRenderersEvent.RegisterRenderers(entityRendererProviders));
        }
        entityRenderDispatcher.createRenderers(entityRendererProviders);
        List<RegisterShadersEvent.Registered> shaders = new ArrayList<>();
        for (IEventBus bus : modBuses) {
            bus.post(new EntityRenderersEvent.AddLayers(entityRenderDispatcher.getSkinMap()));
            bus.post(new RegisterShadersEvent(resourceManager, shaders));
        }
        shaders.forEach(RegisterShadersEvent.Registered::deliver);
        reloadResources();
    }

    /** Reads the client resources again: models, particle sprites, sounds, then the mods' listeners. */
    public void reloadResources() {
        modelManager.reload(resourceManager);
        particleEngine.reload(resourceManager);
        soundManager.reload(resourceManager);
        for (PreparableReloadListener listener : reloadListeners) {
            listener.reload(resourceManager);
        }
    }

    // ---- world ----

    /** Connects this client to the server player: the client level and local player copy theirs. */
    public void joinWorld(MinecraftServer server, ServerPlayer serverPlayer) {
        this.singleplayerServer = server;
        bind(serverPlayer, new ClientLevel(this, serverPlayer.level()));
    }

    /** A new local player for the server player, in the given client level. */
    private void bind(ServerPlayer serverPlayer, ClientLevel clientLevel) {
        boundServerPlayer = serverPlayer;
        if (clientLevel != level) {
            setLevel(clientLevel);
        }
        player = new LocalPlayer(clientLevel, serverPlayer.getGameProfile());
        clientLevel.syncFromServer(player);
    }

    private void setLevel(ClientLevel level) {
        this.level = level;
        particleEngine.setLevel(level);
    }

    /** Leaves the world: posts LoggingOut, closes the screen and drops the level and player. */
    public void disconnect() {
        if (player != null) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        }
        setScreen(null);
        setLevel(null);
        player = null;
        singleplayerServer = null;
        boundServerPlayer = null;
    }

    /** The server's copy of the local player, or null when not connected. */
    public ServerPlayer getServerPlayer() {
        if (singleplayerServer == null || player == null) {
            return null;
        }
        return singleplayerServer.getPlayerList().getPlayer(player.getUUID());
    }

    // ---- tick ----

    public void tick() {
        ServerPlayer serverPlayer = getServerPlayer();
        if (player != null && serverPlayer == null) {
            disconnect();
        }
        if (level != null && player != null && serverPlayer != null) {
            if (serverPlayer.level() != level.getServerLevel()) {
                // Moved to another dimension: a new client level and local player.
                bind(serverPlayer, new ClientLevel(this, serverPlayer.level()));
            } else if (serverPlayer != boundServerPlayer) {
                // Respawned as a new server player: a new local player, as the game makes.
                bind(serverPlayer, level);
            }
            if (screen == null) {
                handleKeybinds(serverPlayer);
            }
            AbstractContainerMenu menu = serverPlayer.containerMenu;
            if (menu != serverPlayer.inventoryMenu
                    && !(screen instanceof AbstractContainerScreen<?> shown && shown.getMenu() == menu)) {
                // The server opened a menu: its screen opens here (on the same menu, as one process).
                MenuScreens.create(menu, this, serverPlayer.getMenuTitle());
            }
            if (!isPaused()) {
                // The client starts from the server's sneak and sprint state; what its input changes
                // goes back to the server.
                player.setShiftKeyDown(serverPlayer.isShiftKeyDown());
                player.setSprinting(serverPlayer.isSprinting());
                player.updateInput(this);
                if (player.isShiftKeyDown() != serverPlayer.isShiftKeyDown()) {
                    serverPlayer.setShiftKeyDown(player.isShiftKeyDown());
                }
                if (player.isSprinting() != serverPlayer.isSprinting()) {
                    serverPlayer.setSprinting(player.isSprinting());
                }
                if (player.getAbilities().flying != serverPlayer.getAbilities().flying) {
                    // The server takes the client's flying toggle only while its player may fly.
                    serverPlayer.getAbilities().flying = player.getAbilities().flying && serverPlayer.getAbilities().mayfly;
                }
                // The movement keys walk the server player: its tick moves it along this input.
                serverPlayer.xxa = player.input.leftImpulse;
                serverPlayer.zza = player.input.forwardImpulse;
                level.syncFromServer(player);
                level.tickEntities();
                particleEngine.tick();
            }
        }
        soundManager.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private void handleKeybinds(ServerPlayer serverPlayer) {
        while (options.keyInventory.consumeClick()) {
            setScreen(new InventoryScreen(player));
        }
        while (options.keyAttack.consumeClick()) {
            startAttack(serverPlayer);
        }
        while (options.keyUse.consumeClick()) {
            startUseItem(serverPlayer);
        }
        if (player.isUsingItem() && !options.keyUse.isDown()) {
            player.releaseUsingItem();
            serverPlayer.releaseUsingItem();
        }
    }

    /**
     * The attack key: the event may cancel it; otherwise the entity under the crosshair is attacked
     * and the attack strength starts recharging.
     */
    private void startAttack(ServerPlayer serverPlayer) {
        InputEvent.InteractionKeyMappingTriggered event = NeoForge.EVENT_BUS.post(
                new InputEvent.InteractionKeyMappingTriggered(options.keyAttack, InteractionHand.MAIN_HAND));
        if (!event.isCanceled()) {
            Entity target = crosshairEntity();
            Entity serverTarget = target == null ? null : serverPlayer.level().getEntity(target.getId());
            if (serverTarget != null) {
                serverPlayer.attack(serverTarget);
            }
            player.resetAttackStrengthTicker();
            serverPlayer.resetAttackStrengthTicker();
        }
    }

    /**
     * The use key, for the main hand then the off hand: the event may cancel it; otherwise the held
     * item is used on the client and on the server, until one hand's use takes the action.
     */
    private void startUseItem(ServerPlayer serverPlayer) {
        for (InteractionHand hand : InteractionHand.values()) {
            InputEvent.InteractionKeyMappingTriggered event = NeoForge.EVENT_BUS.post(
                    new InputEvent.InteractionKeyMappingTriggered(options.keyUse, hand));
            if (event.isCanceled()) {
                return;
            }
            ItemStack stack = player.getItemInHand(hand);
            // An item on cooldown (the player's, as the server keeps them) is not used.
            if (stack.isEmpty() || serverPlayer.getCooldowns().isOnCooldown(stack.getItem())) {
                continue;
            }
            InteractionResultHolder<ItemStack> result = stack.use(level, player, hand);
            if (result.getObject() != stack) {
                player.setItemInHand(hand, result.getObject());
            }
            ItemStack serverStack = serverPlayer.getItemInHand(hand);
            InteractionResultHolder<ItemStack> serverResult = serverStack.use(serverPlayer.level(), serverPlayer, hand);
            if (serverResult.getObject() != serverStack) {
                serverPlayer.setItemInHand(hand, serverResult.getObject());
            }
            if (result.getResult() == InteractionResult.SUCCESS || result.getResult() == InteractionResult.CONSUME) {
                return;
            }
        }
    }

    /** The nearest entity within reach along the player's look, not behind a block. */
    private Entity crosshairEntity() {
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(ENTITY_REACH));
        double blockDistance = level.clip(new net.minecraft.world.level.ClipContext(eye, end,
                net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE,
                player)).getLocation().distanceToSqr(eye);
        AABB reach = player.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1.0D);
        Entity best = null;
        double bestDistance = blockDistance;
        for (Entity candidate : level.getEntities(player, reach, Entity::isPickable)) {
            var hit = candidate.getBoundingBox().clip(eye, end);
            if (hit.isPresent()) {
                double distance = hit.get().distanceToSqr(eye);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = candidate;
                }
            }
        }
        return best;
    }

    // ---- frame ----

    /**
     * Draws one frame at the given fraction between the last tick and the next; the draws it makes
     * are kept in {@link BufferUploader#frameDraws()} until the next frame.
     */
    public void renderFrame(float partialTick) {
        BufferUploader.startFrame();
        DeltaTracker deltaTracker = new DeltaTracker.Timer(partialTick, isPaused() ? 0.0F : partialTick, isPaused());
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(deltaTracker));
        gameRenderer.renderLevel(deltaTracker);
        GuiGraphics graphics = new GuiGraphics(window.getWidth() / GUI_SCALE, window.getHeight() / GUI_SCALE);
        if (level != null && player != null && !options.hideGui) {
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        }
        if (screen != null) {
            screen.render(graphics, (int) (mouseHandler.xpos() / GUI_SCALE), (int) (mouseHandler.ypos() / GUI_SCALE),
                    partialTick);
        }
        lastGuiGraphics = graphics;
    }

    /** The GUI drawn by the last frame. */
    public GuiGraphics getLastGuiGraphics() {
        return lastGuiGraphics;
    }

    // ---- screens ----

    /** Closes the current screen (if any) and opens the new one, sized to the GUI. */
    public void setScreen(Screen newScreen) {
        if (screen != null) {
            screen.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getWidth() / GUI_SCALE, window.getHeight() / GUI_SCALE);
        }
    }

    /** Single player pauses while a pausing screen is open. */
    public boolean isPaused() {
        return singleplayerServer != null && screen != null && screen.isPauseScreen();
    }

    // ---- parts ----

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public Window getWindow() {
        return window;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }
}
