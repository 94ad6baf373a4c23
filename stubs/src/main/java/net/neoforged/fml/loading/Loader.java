// Plain stand-in for NeoForge's mod loading (FML), written from the mod's calls alone.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Loads the mods found on the classpath, the way the game's loader does at start-up.
 *
 * <p>{@link #boot(Dist, Path)} first loads the game's own content (the built-in registries' entries),
 * then reads every {@code META-INF/neoforge.mods.toml}; for each mod listed
 * it makes a {@link ModContainer} (with the mod's own bus), constructs the mod's {@code @Mod} class
 * (constructor parameters may be IEventBus, ModContainer and Dist), registers each
 * {@code @EventBusSubscriber} class of the mod's files on its bus (GAME unless MOD is given; only
 * on the sides listed), loads the registered configs, then fires the mod-bus events in the game's
 * order: one RegisterEvent per registry, EntityAttributeCreationEvent, EntityAttributeModificationEvent,
 * RegisterPayloadHandlersEvent and, on the client, the client's own registrations (a step the
 * caller supplies), FMLClientSetupEvent and one BuildCreativeModeTabContentsEvent per creative tab.
 *
 * <p>Mods keep static state (deferred registers, configs, payload channels), so a process boots
 * once: a second call for the same side returns the first result, for the other side it fails.
 */
public final class Loader {
    public static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    /** Registries in the order the game fires their RegisterEvent; any others follow in their own order. */
    private static final List<ResourceKey<? extends Registry<?>>> REGISTRY_ORDER = List.of(
            Registries.SOUND_EVENT, Registries.MOB_EFFECT, Registries.DATA_COMPONENT_TYPE, Registries.ENTITY_TYPE,
            Registries.ITEM, Registries.PARTICLE_TYPE, Registries.MENU, Registries.ATTRIBUTE,
            Registries.CREATIVE_MODE_TAB);

    /**
     * The game's content classes that fill the built-in registries when first loaded; the boot
     * loads them all before any mod is constructed, as the game's bootstrap does.
     */
    private static final List<Class<?>> BOOTSTRAP = List.of(
            SoundEvents.class, MobEffects.class, Attributes.class, EntityType.class, DataComponents.class,
            Items.class, ParticleTypes.class, CreativeModeTabs.class);

    private static Booted booted;

    private Loader() {}

    /** What a boot produced. */
    public record Booted(Dist dist, Path gameDir, List<ModContainer> mods,
                         Map<ResourceKey<CreativeModeTab>, List<ItemStack>> creativeTabContents) {
        public ModContainer mod(String modId) {
            for (ModContainer container : mods) if (container.getModId().equals(modId)) return container;
            throw new IllegalArgumentException("No mod " + modId);
        }

        /** The game bus (NeoForge.EVENT_BUS). */
        public IEventBus gameBus() {
            return NeoForge.EVENT_BUS;
        }
    }

    /** An {@code @EventBusSubscriber} class and the bus it goes on. */
    public record Subscriber(Class<?> type, String modId, EventBusSubscriber.Bus bus, List<Dist> sides) {}

    /** One mod entry of a mods.toml and the classpath root that holds it. */
    public record ModEntry(String modId, String version, Path root) {}

    public static Booted boot(Dist dist, Path gameDir) {
        return boot(dist, gameDir, b -> {});
    }

    /**
     * Boots for the given side. On the client, clientRegistrations runs after the common
     * registrations and before FMLClientSetupEvent, for the client to post its own registration
     * events (key mappings, renderers, particle providers...) through ModLoader.postEvent.
     */
    public static synchronized Booted boot(Dist dist, Path gameDir, Consumer<Booted> clientRegistrations) {
        if (booted != null) {
            if (booted.dist() == dist) return booted;
            throw new IllegalStateException("This process already booted as " + booted.dist() + "; a process boots one side");
        }
        List<ModContainer> containers = new ArrayList<>();
        Map<ResourceKey<CreativeModeTab>, List<ItemStack>> tabs = new LinkedHashMap<>();
        Booted result = new Booted(dist, gameDir, Collections.unmodifiableList(containers), Collections.unmodifiableMap(tabs));
        booted = result;

        for (Class<?> content : BOOTSTRAP) initialize(content);
        Path configDir = gameDir.resolve("config");
        for (ModEntry entry : findMods()) {
            ModContainer container = new ModContainer(entry.modId(), configDir);
            ModList.get().add(container);
            containers.add(container);
            List<Class<?>> classes = scanClasses(entry.root());
            construct(container, dist, classes);
            for (Subscriber subscriber : subscribers(entry.modId(), classes)) {
                if (!subscriber.sides().contains(dist)) continue;
                IEventBus bus = subscriber.bus() == EventBusSubscriber.Bus.MOD ? container.getEventBus() : NeoForge.EVENT_BUS;
                bus.register(subscriber.type());
            }
        }
        for (ModContainer container : containers) {
            for (ModConfig config : container.getConfigs()) {
                if (config.getType() == ModConfig.Type.COMMON || config.getType() == ModConfig.Type.STARTUP
                        || (config.getType() == ModConfig.Type.CLIENT && dist == Dist.CLIENT)) {
                    config.getSpec().load(config.getFullPath());
                    container.getEventBus().post(new ModConfigEvent.Loading(config));
                }
            }
        }
        for (Registry<?> registry : registriesInOrder()) {
            ModLoader.postEvent(new RegisterEvent(registry.key(), registry));
        }
        ModLoader.postEvent(new EntityAttributeCreationEvent()).apply();
        ModLoader.postEvent(new EntityAttributeModificationEvent()).apply();
        ModLoader.postEvent(new RegisterPayloadHandlersEvent());
        if (dist == Dist.CLIENT) {
            clientRegistrations.accept(result);
            FMLClientSetupEvent setup = ModLoader.postEvent(new FMLClientSetupEvent());
            setup.runEnqueuedWork();
            for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
                ResourceKey<CreativeModeTab> key = BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(tab).orElseThrow();
                List<ItemStack> contents = new ArrayList<>();
                ModLoader.postEvent(new BuildCreativeModeTabContentsEvent(key, contents));
                tabs.put(key, Collections.unmodifiableList(contents));
            }
        }
        return result;
    }

    /** The result of the boot of this process; fails before boot. */
    public static synchronized Booted booted() {
        if (booted == null) throw new IllegalStateException("The game has not booted");
        return booted;
    }

    /** The mods listed in every mods.toml on the classpath, in classpath order. */
    public static List<ModEntry> findMods() {
        List<ModEntry> mods = new ArrayList<>();
        try {
            Enumeration<URL> tomls = classLoader().getResources(MODS_TOML);
            while (tomls.hasMoreElements()) {
                URL url = tomls.nextElement();
                CommentedConfig toml;
                try (InputStream in = url.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    toml = TomlFormat.instance().createParser().parse(reader);
                }
                List<Config> entries = toml.get("mods");
                if (entries == null || entries.isEmpty()) throw new IllegalStateException(url + " lists no [[mods]]");
                for (Config mod : entries) {
                    String modId = mod.get("modId");
                    if (modId == null) throw new IllegalStateException(url + ": a [[mods]] entry has no modId");
                    mods.add(new ModEntry(modId, mod.getOrElse("version", "0"), rootOf(url)));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + MODS_TOML, e);
        }
        return mods;
    }

    /**
     * The {@code @EventBusSubscriber} classes of a mod among its classes (modid equal to the mod's,
     * or empty), with their bus and sides, in class-name order.
     */
    public static List<Subscriber> subscribers(String modId, List<Class<?>> classes) {
        List<Subscriber> out = new ArrayList<>();
        for (Class<?> type : classes) {
            EventBusSubscriber annotation = type.getAnnotation(EventBusSubscriber.class);
            if (annotation == null) continue;
            if (!annotation.modid().isEmpty() && !annotation.modid().equals(modId)) continue;
            out.add(new Subscriber(type, modId, annotation.bus(), List.of(annotation.value())));
        }
        return out;
    }

    /** Every class under a classpath root (a directory or a jar), loaded without running its initializers, by name. */
    public static List<Class<?>> scanClasses(Path root) {
        List<String> names = new ArrayList<>();
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(p -> p.toString().endsWith(".class"))
                            .map(p -> root.relativize(p).toString().replace('\\', '/'))
                            .forEach(names::add);
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String name = e.nextElement().getName();
                        if (name.endsWith(".class")) names.add(name);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot scan " + root, e);
        }
        Collections.sort(names);
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            if (name.endsWith("module-info.class") || name.endsWith("package-info.class")) continue;
            String className = name.substring(0, name.length() - ".class".length()).replace('/', '.');
            try {
                classes.add(Class.forName(className, false, classLoader()));
            } catch (ClassNotFoundException | LinkageError e) {
                throw new IllegalStateException("Cannot load " + className + " from " + root, e);
            }
        }
        return classes;
    }

    private static void construct(ModContainer container, Dist dist, List<Class<?>> classes) {
        Class<?> modClass = null;
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(container.getModId())) {
                if (modClass != null) throw new IllegalStateException("Two @Mod classes for " + container.getModId());
                modClass = type;
            }
        }
        if (modClass == null) throw new IllegalStateException("No @Mod(\"" + container.getModId() + "\") class found");
        Constructor<?>[] constructors = modClass.getConstructors();
        if (constructors.length != 1) throw new IllegalStateException(modClass + " must have exactly one public constructor");
        Constructor<?> constructor = constructors[0];
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == IEventBus.class) args[i] = container.getEventBus();
            else if (types[i] == ModContainer.class) args[i] = container;
            else if (types[i] == Dist.class) args[i] = dist;
            else throw new IllegalStateException(modClass + " constructor takes an unsupported " + types[i].getName());
        }
        try {
            constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
    }

    private static List<Registry<?>> registriesInOrder() {
        List<Registry<?>> ordered = new ArrayList<>();
        for (ResourceKey<? extends Registry<?>> key : REGISTRY_ORDER) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(key.location());
            if (registry != null) ordered.add(registry);
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            if (!ordered.contains(registry)) ordered.add(registry);
        }
        return ordered;
    }

    private static void initialize(Class<?> type) {
        try {
            Class.forName(type.getName(), true, type.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Path rootOf(URL toml) {
        try {
            if ("jar".equals(toml.getProtocol())) {
                return Paths.get(((JarURLConnection) toml.openConnection()).getJarFileURL().toURI());
            }
            Path file = Paths.get(toml.toURI());
            return file.getParent().getParent();
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot locate the root of " + toml, e);
        }
    }

    private static ClassLoader classLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : Loader.class.getClassLoader();
    }
}
