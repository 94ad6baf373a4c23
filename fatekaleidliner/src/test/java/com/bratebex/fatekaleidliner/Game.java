package com.bratebex.fatekaleidliner;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.bratebex.fatekaleidliner.attribute.PlayerMana;
import com.bratebex.fatekaleidliner.cardsleeve.ModDataComponents;
import com.bratebex.fatekaleidliner.classcard.ClassCardKeybinds;
import com.bratebex.fatekaleidliner.classcard.ClassCardPanelScreen;
import com.bratebex.fatekaleidliner.classcard.ClassCardPayloads;
import com.bratebex.fatekaleidliner.classcard.ClassCardTransform;
import com.bratebex.fatekaleidliner.classcard.ModClassCardEffects;
import com.bratebex.fatekaleidliner.item.ModItems;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;

/** The game a test class plays (one boot per JVM, so once per class) and what the tests do in it as the player "Dev". */
public final class Game {
    public final Main.Session session;

    private Game(Main.Session session) { this.session = session; }

    public static Game boot(Path dir) { return new Game(Main.Session.start(dir, "Dev")); }

    public ServerPlayer player() { return session.player(); }

    public ServerLevel level() { return session.server().overworld(); }

    public Minecraft client() { return session.client(); }

    /** Lays a stone floor at height y over x -r..r, z z0..z1. */
    public Game floor(int y, int r, int z0, int z1) {
        for (int x = -r; x <= r; x++) for (int z = z0; z <= z1; z++) stone(x, y, z);
        return this;
    }

    public void stone(int x, int y, int z) { level().setBlockAndUpdate(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState()); }

    /** Puts the player at x, y, z facing south (+z). */
    public Game at(double x, double y, double z) {
        player().moveTo(x, y, z, 0, 0);
        return this;
    }

    /** Puts the stacks in the hands, hotbar slot 0 selected. */
    public void hands(ItemStack main, ItemStack off) {
        player().getInventory().selected = 0;
        player().setItemInHand(InteractionHand.MAIN_HAND, main);
        player().setItemInHand(InteractionHand.OFF_HAND, off);
    }

    /** Puts the stack in the hand and ticks, so the client sees it. */
    public void hold(InteractionHand hand, ItemStack stack) {
        player().setItemInHand(hand, stack);
        session.tick();
    }

    public void hold(InteractionHand hand, ItemLike item) { hold(hand, new ItemStack(item)); }

    /** Presses the key for one tick and lets it go (the release is seen on the next tick). */
    public void press(KeyMapping key) {
        key.setDown(true);
        session.tick();
        key.setDown(false);
    }

    /** Presses the key and lets it go, one tick each. */
    public void tap(KeyMapping key) {
        press(key);
        session.tick();
    }

    /** Holds use for the given ticks, then lets go (the release lands on the next tick). */
    public void use(int ticks) {
        client().options.keyUse.setDown(true);
        session.tick(ticks);
        client().options.keyUse.setDown(false);
        session.tick();
    }

    /** Ticks until the game time is the given count past a multiple of 100 (mana regenerates on those). */
    public void afterRegen(int ticks) {
        while (level().getGameTime() % 100 != ticks) session.tick();
    }

    /** A mob of the type at x, y, z, facing north. */
    public <T extends Mob> T spawn(EntityType<T> type, double x, double y, double z) {
        T mob = type.create(level());
        mob.moveTo(x, y, z, 180, 0);
        level().addFreshEntity(mob);
        return mob;
    }

    /** A zombie at x, 0, z with the given health; without AI it stands still. */
    public Zombie zombie(double x, double z, boolean ai, double health) {
        Zombie zombie = health(spawn(EntityType.ZOMBIE, x, 0, z), health);
        zombie.setNoAi(!ai);
        return zombie;
    }

    public static <T extends LivingEntity> T health(T entity, double health) {
        entity.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        entity.setHealth((float) health);
        return entity;
    }

    /** Another player (with no client of its own) joins, standing at x, y, z on a stone, facing south. */
    public ServerPlayer join(String name, double x, double y, double z) {
        stone((int) Math.floor(x), (int) y - 1, (int) Math.floor(z));
        ServerPlayer other = new ServerPlayer(session.server(), level(), new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name));
        other.moveTo(x, y, z, 0, 0);
        session.server().getPlayerList().placeNewPlayer(other);
        return other;
    }

    /** The messages the player got since the last call, as the game shows them. */
    public List<String> texts() { return session.newMessages().stream().map(m -> m.message().getString()).toList(); }

    /** True when the message showed on the action bar since the last call. */
    public boolean shown(Component message) {
        return session.newMessages().stream().anyMatch(m -> m.overlay() && m.message().equals(message));
    }

    public static String text(String key) { return Component.translatable(key).getString(); }

    public Holder<Enchantment> enchantment(String name) {
        return session.server().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(
                ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name)));
    }

    public ItemStack card(String enchantment, int level) {
        ItemStack card = new ItemStack(ModItems.ASSASSIN_CARD.get());
        card.enchant(enchantment(enchantment), level);
        return card;
    }

    public static ItemStack satchel(ItemStack... cards) {
        ItemStack satchel = new ItemStack(ModItems.CLASS_CARD_SATCHEL.get());
        satchel.set(ModDataComponents.SATCHEL_CONTENTS.get(), ItemContainerContents.fromItems(List.of(cards)));
        return satchel;
    }

    public void wings() { hands(new ItemStack(ModItems.RUBY.get()), new ItemStack(ModItems.SAPPHIRE.get())); }

    /** Discards every entity but the players. */
    public void clear() {
        for (Entity e : level().getAllEntities()) if (!(e instanceof Player)) e.discard();
    }

    /** Asks for the assassin form with the card in a satchel in slot 9 and the wand in the offhand (it becomes the dagger there); tick to see it. */
    public void assassin() {
        player().getInventory().setItem(9, satchel(new ItemStack(ModItems.ASSASSIN_CARD.get())));
        hands(ItemStack.EMPTY, new ItemStack(ModItems.RUBY.get()));
        ClassCardPayloads.sendTransformRequest(0);
    }

    /** A fresh start: not transformed, empty hands, mana 500, at the origin looking south, just after a mana regen. */
    public void startOver() {
        ServerPlayer p = player();
        ClassCardTransform.revert(p);
        p.removeEffect(ModClassCardEffects.ASSASSIN_FORM);
        p.removeEffect(MobEffects.INVISIBILITY);
        p.getInventory().items.replaceAll(stack -> ItemStack.EMPTY);
        p.getInventory().offhand.set(0, ItemStack.EMPTY);
        p.getInventory().selected = 0;
        p.moveTo(0.5, 0, 0.5, 0, 0);
        client().setScreen(null);
        session.tick(20);
        afterRegen(5);
        PlayerMana.set(p, 500);
    }

    /** Ruby in the selected slot, the satchel in slot 8. */
    public static void arm(Player p, ItemStack satchel) {
        p.getInventory().items.set(0, new ItemStack(ModItems.RUBY.get()));
        p.getInventory().items.set(8, satchel);
    }

    /** Sneak + C. */
    public ClassCardPanelScreen openPanel() {
        client().options.keyShift.setDown(true);
        press(ClassCardKeybinds.PANEL_KEY);
        client().options.keyShift.setDown(false);
        session.tick();
        return assertInstanceOf(ClassCardPanelScreen.class, client().screen);
    }

    /** Clicks the widget near its top left corner, as the mouse would; true when the screen took the click. */
    public static boolean click(Screen screen, AbstractWidget widget) {
        for (int y = 0; y < screen.height; y++)
            for (int x = 0; x < screen.width; x++)
                if (widget.isMouseOver(x, y) && widget.isMouseOver(x + 4, y + 4)) return screen.mouseClicked(x + 2, y + 2, 0);
        throw new AssertionError("widget not on screen");
    }

    /** Opens the panel and clicks the first card, which starts the 80-tick charge. */
    public void startCharge() {
        ClassCardPanelScreen panel = openPanel();
        click(panel, panel.children().get(0));
    }

    /** Transforms with a Sharpness card through the panel. */
    public void transform() {
        arm(player(), satchel(card("sharpness", 2)));
        startCharge();
        session.tick(82);
    }

    /** In the assassin form and sneaking, the stance of the heart skill. */
    public Game sneakingAssassin() {
        assassin();
        session.tick(2);
        client().options.keyShift.setDown(true);
        session.tick();
        return this;
    }

    /** A new heart fight: no mobs or dropped items, an empty main hand, the cooldown and old hearts run out, 500 mana. */
    public void fresh() {
        clear();
        player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        wall(0);
        session.tick(2400);
        PlayerMana.set(player(), 500);
        session.newMessages();
    }

    /** A stone wall at x = 0, z = 5 up to the given height above the floor (0: none). */
    public void wall(int top) {
        for (int y = 1; y <= 3; y++) level().setBlockAndUpdate(new BlockPos(0, y, 5), (y <= top ? Blocks.STONE : Blocks.AIR).defaultBlockState());
    }

    /** Holds use for the given ticks and releases it; returns the action-bar texts of the hold and the release tick. */
    public List<String> cast(int hold) {
        session.newMessages();
        use(hold);
        return texts();
    }

    /** A full heart cast on what the player faces; returns the main hand 27 ticks after the release. */
    public ItemStack takeHeart() {
        cast(40);
        session.tick(26);
        return player().getMainHandItem();
    }

    // The client: frames, sounds and what they drew.

    /** Runs game ticks, drawing a frame after each; returns the GUI of the last frame. */
    public GuiGraphics frames(int n) {
        for (int i = 0; i < n; i++) {
            session.tick();
            client().renderFrame(0.5F);
        }
        return client().getLastGuiGraphics();
    }

    /** Draws a frame and returns what it drew. */
    public List<BufferUploader.Draw> frame() {
        client().renderFrame(0.5F);
        return BufferUploader.frameDraws();
    }

    /** After each test: keys up, no screen, first person, mouse at the corner. */
    public void reset() {
        client().options.keyMappings.forEach(k -> k.setDown(false));
        client().setScreen(null);
        client().options.setCameraType(CameraType.FIRST_PERSON);
        client().mouseHandler.setPos(0, 0);
        frames(2);
    }

    public static List<String> texts(GuiGraphics gui) {
        return gui.drawn().stream().filter(d -> d.kind().equals("text")).map(GuiGraphics.Drawn::text).toList();
    }

    /** Ids of the sounds started since the given count of played sounds. */
    public List<String> soundsSince(int from) {
        List<SoundInstance> played = client().getSoundManager().getPlayed();
        return played.subList(from, played.size()).stream().map(x -> x.getLocation().toString()).toList();
    }

    public int soundCount() { return client().getSoundManager().getPlayed().size(); }

    /** Vertices drawn so far with the emissive type of a mod texture. */
    public static int emissive(String texture) { return RenderType.entityTranslucentEmissive(tex(texture)).drawnVertices(); }

    public static ResourceLocation tex(String texture) {
        return ResourceLocation.fromNamespaceAndPath("fatekaleidliner", "textures/entity/" + texture + ".png");
    }

    public int textureId(ResourceLocation texture) { return client().getTextureManager().getTexture(texture).getId(); }

    public int created(ParticleType<?> type) { return client().particleEngine.created(type); }

    /** Draws of the frame that used the texture with the deferred pass's format. */
    public List<BufferUploader.Draw> passDraws(List<BufferUploader.Draw> draws, ResourceLocation texture) {
        int id = textureId(texture);
        return draws.stream().filter(d -> d.texture() == id && d.state().format() == DefaultVertexFormat.POSITION_TEX_COLOR && d.program() != 0).toList();
    }
}
