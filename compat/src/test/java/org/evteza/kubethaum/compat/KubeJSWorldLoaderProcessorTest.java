/*
 * Checks how the class processors set the injection target of KubeJS's WorldLoaderMixin. The
 * target helper reads that target from the processed kjs$load method. The first test uses the real
 * class path and expects the five-argument load. The second test serves a RegistryDataLoader that
 * has only the four-argument load and expects the four-argument target. The third test checks that
 * the processor does not take RegistryDataLoader itself.
 */
package org.evteza.kubethaum.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import net.neoforged.fml.loading.ClassProcessors;
import net.neoforged.neoforgespi.transformation.BytecodeProvider;
import net.neoforged.neoforgespi.transformation.ClassProcessor;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

class KubeJSWorldLoaderProcessorTest {
    private static final String MIXIN = "dev.latvian.mods.kubejs.core.mixin.WorldLoaderMixin";
    /**
     * The %s is the fifth parameter: formatting with "" gives the four-argument descriptor, and
     * formatting with "Ljava/util/List;" gives the five-argument one.
     */
    private static final String LOAD = "Lnet/minecraft/resources/RegistryDataLoader;load(Lnet/minecraft/server/packs/resources/ResourceManager;Ljava/util/List;Ljava/util/List;Ljava/util/concurrent/Executor;%s)Ljava/util/concurrent/CompletableFuture;";

    @Test void retargetsTheHookToThePendingTagsOverload() {
        assertEquals(LOAD.formatted("Ljava/util/List;"), target(ClassProcessors.process(MIXIN)));
    }

    @Test void leavesTheHookWithoutThePendingTagsOverload() {
        // Any class name ending in ".RegistryDataLoader" gets the generated class, and every other
        // name is read from the class path.
        BytecodeProvider oldGame = name -> name.endsWith(".RegistryDataLoader") ? fourArgumentLoader() : ClassProcessors.classPath().getByteCode(name);
        assertEquals(LOAD.formatted(""), target(ClassProcessors.process(MIXIN, oldGame)));
    }

    @Test void handlesNoOtherClass() {
        assertFalse(new KubeJSWorldLoaderProcessor().handlesClass(new ClassProcessor.SelectionContext() {
            @Override public boolean empty() { return false; }
            @Override public Type type() { return Type.getObjectType("net/minecraft/resources/RegistryDataLoader"); }
        }));
    }

    private static String target(ClassNode mixin) {
        var inject = mixin.methods.stream().filter(m -> m.name.equals("kjs$load")).findFirst().orElseThrow().visibleAnnotations.get(0);
        // ASM stores annotation values as alternating name and value, so the element after "at" is
        // its value: a list whose first element is the nested annotation holding "target".
        var at = (AnnotationNode) ((List<?>) inject.values.get(inject.values.indexOf("at") + 1)).get(0);
        return (String) at.values.get(at.values.indexOf("target") + 1);
    }

    // A RegistryDataLoader from before the pending-tags overload; native so that no body is needed.
    private static byte[] fourArgumentLoader() {
        var writer = new ClassWriter(0);
        writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, "net/minecraft/resources/RegistryDataLoader", null, "java/lang/Object", null);
        var load = LOAD.formatted("");
        // Cutting at '(' drops the owner and name prefix and leaves only the method descriptor
        // that visitMethod expects.
        writer.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC | Opcodes.ACC_NATIVE, "load", load.substring(load.indexOf('(')), null, null).visitEnd();
        return writer.toByteArray();
    }
}
