// Stands in for NeoForge's ClassProcessor SPI: a service that may rewrite a class before it is loaded.
package net.neoforged.neoforgespi.transformation;

import java.util.Set;

import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;

public interface ClassProcessor {
    ProcessorName name();
    default void link(LinkContext context) {}
    default Set<ProcessorName> runsBefore() {
        return Set.of();
    }
    boolean handlesClass(SelectionContext context);
    ComputeFlags processClass(TransformationContext context);

    interface LinkContext {
        BytecodeProvider bytecodeProvider();
    }
    interface SelectionContext {
        boolean empty();
        Type type();
    }
    interface TransformationContext {
        ClassNode node();
        void audit(String message);
    }
    enum ComputeFlags { NO_REWRITE, SIMPLE_REWRITE }
}
