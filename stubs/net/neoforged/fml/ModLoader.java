// Stand-in for FML's mod loading (not the real library): finds mods by META-INF/neoforge.mods.toml and starts them.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class ModLoader {
    private static final Map<String, ModContainer> CONTAINERS = new LinkedHashMap<>();
    /** Key mappings registered through RegisterKeyMappingsEvent (the game's key options). */
    public static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();

    private ModLoader() {}

    /**
     * Starts the game's mods afresh: new game bus, empty network registry, then for every mod of every
     * neoforge.mods.toml on the class path: its @Mod class is constructed, its @EventBusSubscriber classes
     * registered, and RegisterPayloadHandlersEvent (and on the client RegisterKeyMappingsEvent) posted.
     */
    public static void load(Path gameDir, Dist dist) {
        FMLEnvironment.dist = dist;
        FMLPaths.setGameDir(gameDir);
        NeoForge.EVENT_BUS = BusBuilder.builder().classChecker(type -> {
            if (IModBusEvent.class.isAssignableFrom(type)) {
                throw new IllegalArgumentException("IModBusEvent events are not allowed on the common NeoForge bus! Use a mod bus instead.");
            }
        }).build();
        CONTAINERS.clear();
        KEY_MAPPINGS.clear();
        NetworkRegistry.clear();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                Config toml;
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    toml = TomlFormat.instance().createParser().parse(reader);
                }
                List<Class<?>> classes = classesOf(url, loader);
                for (Config mod : toml.<List<Config>>get("mods")) {
                    loadMod(mod.get("modId"), classes, dist);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (ModContainer container : CONTAINERS.values()) {
            container.getEventBus().post(new RegisterPayloadHandlersEvent());
            if (dist.isClient()) container.getEventBus().post(new RegisterKeyMappingsEvent(KEY_MAPPINGS));
        }
    }

    private static void loadMod(String modId, List<Class<?>> classes, Dist dist) {
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(modId, modBus);
        CONTAINERS.put(modId, container);
        for (Class<?> cls : classes) {
            Mod mod = cls.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) construct(cls, modBus, container, dist);
        }
        for (Class<?> cls : classes) {
            EventBusSubscriber sub = cls.getAnnotation(EventBusSubscriber.class);
            if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modId)) && Arrays.asList(sub.value()).contains(dist)) {
                (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(cls);
            }
        }
    }

    private static void construct(Class<?> cls, IEventBus modBus, ModContainer container, Dist dist) {
        // Takes whichever public constructor reflection lists first and passes null for any
        // parameter that is not an IEventBus, ModContainer or Dist, whereas FML refuses a mod
        // class with more than one constructor or with an unsupported constructor argument.
        Constructor<?> constructor = cls.getConstructors()[0];
        Object[] args = Arrays.stream(constructor.getParameterTypes()).map(type ->
                type == IEventBus.class ? modBus : type == ModContainer.class ? container : type == Dist.class ? dist : null).toArray();
        try {
            constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod class " + cls.getName(), e);
        }
    }

    /** The classes of the class-path folder that holds the mods.toml, loaded without initializing. */
    private static List<Class<?>> classesOf(URL tomlUrl, ClassLoader loader) throws IOException {
        Path root;
        try {
            // Takes the grandparent of the toml as the class-path root and finds classes by
            // walking that folder, where FML reads the mod file's scan data.
            root = Path.of(tomlUrl.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        List<String> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.map(p -> root.relativize(p).toString().replace('\\', '/')).toList();
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : files) {
            if (!name.endsWith(".class") || name.endsWith("module-info.class") || name.endsWith("package-info.class")) continue;
            try {
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
            } catch (ClassNotFoundException | LinkageError ignored) {
                // not loadable here; it can't be a mod class
            }
        }
        return classes;
    }
}
