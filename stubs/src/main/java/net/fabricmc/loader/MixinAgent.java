// Stand-in for Fabric Loader (the host): a java agent that does the loader's part before anything else runs. It
// reads each fabric.mod.json on the class path, registers the mixin configs it names with the Mixin library, and
// weaves those mixins into each net.minecraft class as the JVM loads it. Mixin moves a mixin's anonymous classes
// out into new classes beside their target, which exist nowhere on the class path; the agent writes each into a jar
// that it adds to the class path.
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.ISyntheticClassRegistry;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent {
    private MixinAgent() {
    }

    public static void premain(String arguments, Instrumentation instrumentation) throws Exception {
        // Mixin logs to System.out, which a test runner may be reading as its own channel while the agent starts.
        PrintStream out = System.out;
        System.setOut(System.err);
        try {
            MixinBootstrap.init();
            // The side is always CLIENT here, unlike Fabric Loader, which sets it from the
            // environment type it was launched with.
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            Enumeration<URL> mods = ClassLoader.getSystemClassLoader().getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    if (mod.has("mixins")) {
                        for (JsonElement config : mod.getAsJsonArray("mixins")) {
                            // Every listed config is added, and an object entry's environment
                            // field is ignored. Fabric Loader, by contrast, skips configs meant
                            // for the other side.
                            Mixins.addConfiguration(config.isJsonObject()
                                    ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
                        }
                    }
                }
            }
            LoaderMixinService service = (LoaderMixinService) MixinService.getService();
            service.enterDefaultPhase();
            IMixinTransformer transformer = service.createTransformer();
            instrumentation.addTransformer(new ClassFileTransformer() {
                @Override
                public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                                        ProtectionDomain domain, byte[] bytes) {
                    // Only net/minecraft classes are offered to Mixin, unlike Fabric Loader, whose
                    // class loader passes every class it loads for the game through the
                    // transformer.
                    if (className == null || !className.startsWith("net/minecraft/")) {
                        return null;
                    }
                    String name = className.replace('/', '.');
                    try {
                        byte[] woven = transformer.transformClassBytes(name, name, bytes);
                        addSyntheticClasses(instrumentation, transformer, woven);
                        return woven;
                    } catch (Throwable e) {
                        // The JVM would drop an exception thrown from here without a word; the class loads unwoven.
                        System.err.println("[MixinAgent] Could not weave " + name + ":");
                        e.printStackTrace();
                        return null;
                    }
                }
            });
        } finally {
            System.setOut(out);
        }
    }

    /** Adds to the class path the classes that Mixin made for the woven class and that it creates. */
    private static void addSyntheticClasses(Instrumentation instrumentation, IMixinTransformer transformer, byte[] woven)
            throws IOException {
        ISyntheticClassRegistry registry = transformer.getExtensions().getSyntheticClassRegistry();
        ClassNode node = new ClassNode();
        new ClassReader(woven).accept(node, ClassReader.SKIP_FRAMES);
        Set<String> synthetic = new TreeSet<>();
        for (MethodNode method : node.methods) {
            for (AbstractInsnNode instruction : method.instructions) {
                if (instruction instanceof TypeInsnNode type && registry.findSyntheticClass(type.desc) != null) {
                    synthetic.add(type.desc);
                }
            }
        }
        if (synthetic.isEmpty()) {
            return;
        }
        Path jar = Files.createTempFile("mixin-synthetic", ".jar");
        jar.toFile().deleteOnExit();
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            for (String name : synthetic) {
                out.putNextEntry(new JarEntry(name + ".class"));
                out.write(transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name.replace('/', '.')));
            }
        }
        instrumentation.appendToSystemClassLoaderSearch(new JarFile(jar.toFile()));
    }
}
