// Stand-in for the part of the mod loader that applies mixins: a Java agent (-javaagent, built as
// target/*-agent.jar) that starts the real Mixin library with the configs named by the
// [[mixins]] entries of META-INF/neoforge.mods.toml, then passes every class the JVM loads through
// the Mixin transformer, as the game's class loader does.
package standin.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent implements ClassFileTransformer {
    /** The JDK, the Mixin library and what it runs on, and test tooling are never transformed. */
    private static final List<String> EXCLUDED = List.of("java/", "javax/", "jdk/", "sun/", "com/sun/",
            "org/spongepowered/", "org/objectweb/", "com/llamalad7/", "com/google/", "org/slf4j/",
            "org/apache/", "org/junit/", "org/opentest4j/", "org/apiguardian/", "standin/mixin/");
    private static final ThreadLocal<Boolean> BUSY = ThreadLocal.withInitial(() -> false);

    private final StandInMixinService service;
    private final IMixinTransformer transformer;

    private MixinAgent(StandInMixinService service, IMixinTransformer transformer) {
        this.service = service;
        this.transformer = transformer;
    }

    public static void premain(String arguments, Instrumentation instrumentation) throws IOException {
        System.setProperty("mixin.service", StandInMixinService.class.getName());
        MixinBootstrap.init();
        for (String config : configs()) Mixins.addConfiguration(config);
        StandInMixinService service = (StandInMixinService) MixinService.getService();
        instrumentation.addTransformer(new MixinAgent(service, service.start()), false);
    }

    /** The mixin configs named by the mod's [[mixins]] entries. */
    public static List<String> configs() throws IOException {
        try (InputStream in = MixinAgent.class.getClassLoader().getResourceAsStream("META-INF/neoforge.mods.toml")) {
            if (in == null) return List.of();
            String toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // A config key matches only when it comes right after a [[mixins]] header. NeoForge
            // parses the TOML, so there the keys of an entry may come in any order.
            Matcher matcher = Pattern.compile("(?ms)^\\[\\[mixins]]\\s*config\\s*=\\s*\"([^\"]+)\"").matcher(toml);
            return matcher.results().map(result -> result.group(1)).toList();
        }
    }

    @Override
    public byte[] transform(ClassLoader loader, String internalName, Class<?> redefined,
                            ProtectionDomain domain, byte[] bytes) {
        if (loader == null || redefined != null || internalName == null || BUSY.get()) return null;
        for (String prefix : EXCLUDED) if (internalName.startsWith(prefix)) return null;
        String name = internalName.replace('/', '.');
        BUSY.set(true);
        try {
            service.markLoaded(name);
            byte[] transformed = transformer.transformClassBytes(name, name, bytes);
            return transformed == bytes ? null : transformed;
        } catch (Throwable error) {
            // The JVM drops an exception thrown here and loads the class untransformed, so a
            // failed mixin would go unseen. A class whose initialiser throws the error is loaded
            // instead, so its first use fails as the game would.
            error.printStackTrace();
            return failingClass(internalName, error);
        } finally {
            BUSY.set(false);
        }
    }

    private static byte[] failingClass(String internalName, Throwable error) {
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        writer.visit(Opcodes.V21, Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER, internalName, null, "java/lang/Object", null);
        MethodVisitor init = writer.visitMethod(Opcodes.ACC_STATIC, "<clinit>", "()V", null, null);
        init.visitCode();
        init.visitTypeInsn(Opcodes.NEW, "java/lang/IllegalStateException");
        init.visitInsn(Opcodes.DUP);
        init.visitLdcInsn("Mixin transformation failed: " + error);
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/IllegalStateException", "<init>", "(Ljava/lang/String;)V", false);
        init.visitInsn(Opcodes.ATHROW);
        init.visitMaxs(0, 0);
        init.visitEnd();
        writer.visitEnd();
        return writer.toByteArray();
    }
}
