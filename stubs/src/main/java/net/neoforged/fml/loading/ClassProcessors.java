// Stands in for FML's class processor pipeline: runs the ClassProcessor services over a class, as the launcher does before Mixin reads it.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import net.neoforged.neoforgespi.transformation.BytecodeProvider;
import net.neoforged.neoforgespi.transformation.ClassProcessor;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;

public final class ClassProcessors {
    private static final System.Logger LOGGER = System.getLogger("FML");

    private ClassProcessors() {}

    public static BytecodeProvider classPath() {
        return className -> {
            var loader = Thread.currentThread().getContextClassLoader();
            try (InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
                if (in == null) throw new ClassNotFoundException(className);
                return in.readAllBytes();
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        };
    }

    public static List<ClassProcessor> processors(BytecodeProvider provider) {
        var left = new ArrayList<ClassProcessor>();
        for (var processor : ServiceLoader.load(ClassProcessor.class)) {
            processor.link(() -> provider);
            left.add(processor);
        }
        var ordered = new ArrayList<ClassProcessor>();
        while (!left.isEmpty()) {
            var next = left.stream().filter(p -> left.stream().noneMatch(q -> q.runsBefore().contains(p.name())))
                    .findFirst().orElseThrow(() -> new IllegalStateException("Class processors that run before each other in a cycle: " + left));
            left.remove(next);
            ordered.add(next);
        }
        return ordered;
    }

    public static ClassNode process(String className) {
        return process(className, classPath());
    }

    public static ClassNode process(String className, BytecodeProvider provider) {
        var type = Type.getObjectType(className.replace('.', '/'));
        ClassNode node;
        boolean empty = false;
        try {
            node = read(provider.getByteCode(className));
        } catch (ClassNotFoundException ex) {
            empty = true;
            node = new ClassNode();
            node.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, type.getInternalName(), null, "java/lang/Object", null);
        }
        boolean written = false;
        for (var processor : processors(provider)) {
            boolean absent = empty && !written;
            if (!processor.handlesClass(new Selection(absent, type))) continue;
            var copy = new ClassNode();
            node.accept(copy);
            var flags = processor.processClass(new Transformation(copy, processor.name() + " on " + className));
            if (flags == ClassProcessor.ComputeFlags.NO_REWRITE) continue;
            var writer = new ClassWriter(0);
            copy.accept(writer);
            node = read(writer.toByteArray());
            written = true;
        }
        return empty && !written ? null : node;
    }

    private static ClassNode read(byte[] bytes) {
        var node = new ClassNode();
        new ClassReader(bytes).accept(node, 0);
        return node;
    }

    private record Selection(boolean empty, Type type) implements ClassProcessor.SelectionContext {}

    private record Transformation(ClassNode node, String source) implements ClassProcessor.TransformationContext {
        @Override public void audit(String message) {
            LOGGER.log(System.Logger.Level.INFO, "[" + source + "] " + message);
        }
    }
}
