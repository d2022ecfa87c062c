// Stand-in for NeoForge's mod loader (FML), the part of the host that loads this mod: it reads the mod
// id from META-INF/neoforge.mods.toml, scans the classes beside that file, constructs the @Mod class
// with its own mod event bus and container, and registers every @EventBusSubscriber class of the mod
// on the game bus (NeoForge.EVENT_BUS) or its mod bus, then posts the mod-bus events of the start
// (payload registration). The stand-in is client and server at once, so subscribers of both sides are
// registered.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.b1n_ry.yigd.Yigd;
import com.google.gson.JsonParser;
import com.simibubi.create.Create;
import dev.eriksonn.aeronautics.Aeronautics;
import dev.ryanhcode.sable.command.SableAssembleCommands;
import mekanism.common.registries.MekanismItems;
import net.conczin.immersive_paintings.entity.ImmersivePaintingEntity;
import net.sprocketgames.create_aeronautics_throwable_rope_connector.entity.ThrowableRopeConnectorProjectile;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import rbasamoyai.createbigcannons.CreateBigCannons;
import standin.mixin.MixinAgent;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static ModContainer loaded;
    private static Path root;

    private ModLoader() {
    }

    /** The folder of the mod's classes and resources. */
    public static Path root() {
        return root;
    }

    /** Loads the mod once per JVM, as the game does, and gives its container. */
    public static synchronized ModContainer load() {
        if (loaded != null) return loaded;
        try {
            URL toml = ModLoader.class.getClassLoader().getResource(MODS_TOML);
            if (toml == null) throw new IllegalStateException("No " + MODS_TOML + " on the class path");
            String text;
            try (InputStream in = toml.openStream()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String modId = value(text, "modId");
            root = Path.of(toml.toURI()).getParent().getParent();
            List<String> mixinPackages = mixinPackages();
            IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            ModContainer container = new ModContainer(modId, modBus);
            Class<?> modClass = null;
            for (Class<?> type : scan(root, mixinPackages)) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) modClass = type;
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if (subscriber != null && subscriber.modid().equals(modId)) {
                    (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
                }
            }
            if (modClass == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class under " + root);
            modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
            // Only payload registration is posted on the mod bus here. NeoForge also fires its
            // other start events on that bus, such as RegisterEvent for the registries and
            // FMLCommonSetupEvent, so this loader never fires them for the mod's listeners.
            modBus.post(new RegisterPayloadHandlersEvent());
            // The other mods the stand-in host has installed add their commands too.
            NeoForge.EVENT_BUS.register(SableAssembleCommands.class);
            MekanismItems.register();
            ImmersivePaintingEntity.register();
            NeoForge.EVENT_BUS.register(Yigd.class);
            CreateBigCannons.register();
            Aeronautics.register();
            NeoForge.EVENT_BUS.register(Aeronautics.class);
            ThrowableRopeConnectorProjectile.register();
            Create.register();
            loaded = container;
            return container;
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        } catch (ReflectiveOperationException | URISyntaxException error) {
            throw new IllegalStateException("Could not load the mod", error);
        }
    }

    private static String value(String toml, String key) {
        // This regex takes the first modId line anywhere in the text. NeoForge parses the file as
        // TOML and loads every [[mods]] entry, so a second mod declared in the same file is
        // ignored here.
        Matcher matcher = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"").matcher(toml);
        if (!matcher.find()) throw new IllegalStateException("No " + key + " in " + MODS_TOML);
        return matcher.group(1);
    }

    /** Mixin classes are applied by the mixin agent and must never be loaded as classes. */
    private static List<String> mixinPackages() throws IOException {
        List<String> packages = new ArrayList<>();
        for (String config : MixinAgent.configs()) {
            try (InputStream in = ModLoader.class.getClassLoader().getResourceAsStream(config)) {
                packages.add(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().get("package").getAsString() + ".");
            }
        }
        return packages;
    }

    private static List<Class<?>> scan(Path root, List<String> skipped) throws IOException, ClassNotFoundException {
        List<String> names;
        try (Stream<Path> files = Files.walk(root)) {
            names = files.map(root::relativize).map(Path::toString)
                    .filter(name -> name.endsWith(".class") && !name.contains("$"))
                    .map(name -> name.substring(0, name.length() - 6).replace('/', '.').replace('\\', '.'))
                    .filter(name -> skipped.stream().noneMatch(name::startsWith))
                    .toList();
        }
        List<Class<?>> classes = new ArrayList<>();
        // Loaded without initialising, so scanning runs no static code.
        for (String name : names) classes.add(Class.forName(name, false, ModLoader.class.getClassLoader()));
        return classes;
    }
}
