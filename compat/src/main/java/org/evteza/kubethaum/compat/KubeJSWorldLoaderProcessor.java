/*
 * Retargets a KubeJS mixin's injection point before Mixin applies it, so that it matches a
 * RegistryDataLoader.load signature with an extra trailing List parameter. link must run first to
 * supply the bytecode provider; the processor then selects only the named mixin class.
 * processClass first reads the loader's real method descriptors, and only when the new signature
 * exists does it find the old INVOKE target on kjs$load and swap it.
 */
package org.evteza.kubethaum.compat;

import java.util.List;
import java.util.Set;

import net.neoforged.neoforgespi.transformation.BytecodeProvider;
import net.neoforged.neoforgespi.transformation.ClassProcessor;
import net.neoforged.neoforgespi.transformation.ClassProcessorIds;
import net.neoforged.neoforgespi.transformation.ProcessorName;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class KubeJSWorldLoaderProcessor implements ClassProcessor {
    private static final String MIXIN = "dev.latvian.mods.kubejs.core.mixin.WorldLoaderMixin";
    private static final String OLD_TARGET = "Lnet/minecraft/resources/RegistryDataLoader;load(Lnet/minecraft/server/packs/resources/ResourceManager;Ljava/util/List;Ljava/util/List;Ljava/util/concurrent/Executor;)Ljava/util/concurrent/CompletableFuture;";
    /**
     * Inserting a List after Executor gives a descriptor ending in
     * "Executor;Ljava/util/List;)Ljava/util/concurrent/CompletableFuture;".
     */
    private static final String NEW_TARGET = OLD_TARGET.replace("Executor;)", "Executor;Ljava/util/List;)");
    /**
     * Set only in link; processClass depends on it through hasPendingTags.
     */
    private BytecodeProvider bytecode;

    @Override public void link(LinkContext context) {
        bytecode = context.bytecodeProvider();
    }
    @Override public ProcessorName name() {
        return new ProcessorName("kubethaum", "kubejs_world_loader");
    }
    @Override public Set<ProcessorName> runsBefore() {
        // Running before Mixin means Mixin reads the already rewritten target string.
        return Set.of(ClassProcessorIds.MIXIN);
    }
    @Override public boolean handlesClass(SelectionContext context) {
        // An empty context has no class bytes to rewrite.
        return !context.empty() && MIXIN.equals(context.type().getClassName());
    }
    @Override public ComputeFlags processClass(TransformationContext context) {
        // When the loader still has the old signature, the original target already matches, so the
        // class is left alone.
        if (!hasPendingTags()) return ComputeFlags.NO_REWRITE;
        for (var method : context.node().methods) {
            if (!method.name.equals("kjs$load") || method.visibleAnnotations == null) continue;
            for (var injection : method.visibleAnnotations) {
                if (!injection.desc.equals("Lorg/spongepowered/asm/mixin/injection/Inject;")
                        || !(value(injection, "at") instanceof List<?> points)) continue;
                for (Object point : points) {
                    if (point instanceof AnnotationNode at
                            && at.desc.equals("Lorg/spongepowered/asm/mixin/injection/At;")
                            && "INVOKE".equals(value(at, "value"))
                            && OLD_TARGET.equals(value(at, "target"))) {
                        // ASM stores annotation values as alternating name and value entries, so a
                        // key's value sits at the index after it.
                        at.values.set(at.values.indexOf("target") + 1, NEW_TARGET);
                        context.audit("Updated KubeJS WorldLoader injection for NeoForge pending registry tags");
                        System.getLogger("KubeThaum").log(System.Logger.Level.INFO,
                                "Updated KubeJS WorldLoader hook for the NeoForge pendingTags API");
                        // Stops at the first match, so at most one injection point is rewritten.
                        return ComputeFlags.SIMPLE_REWRITE;
                    }
                }
            }
        }
        return ComputeFlags.NO_REWRITE;
    }

    // True when RegistryDataLoader.load already takes the extra pending-tags list parameter.
    private boolean hasPendingTags() {
        try {
            var loader = new ClassNode();
            // Only method names and descriptors are read, so code, debug data and frames are
            // skipped.
            new ClassReader(bytecode.getByteCode("net.minecraft.resources.RegistryDataLoader")).accept(loader, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            // Cutting from '(' drops the owner and method name, leaving the bare descriptor to
            // compare.
            return loader.methods.stream().anyMatch(method -> method.name.equals("load")
                    && method.desc.equals(NEW_TARGET.substring(NEW_TARGET.indexOf('('))));
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException("KubeThaum cannot inspect the registry loading API", ex);
        }
    }

    private static Object value(AnnotationNode annotation, String key) {
        if (annotation.values == null) return null;
        // Steps by two over name/value pairs and returns null when the key is absent.
        for (int i = 0; i < annotation.values.size(); i += 2) {
            if (key.equals(annotation.values.get(i))) return annotation.values.get(i + 1);
        }
        return null;
    }
}
