// Stands in for NeoForge's ClassProcessorIds: ids of the processors the loader itself provides.
package net.neoforged.neoforgespi.transformation;

public final class ClassProcessorIds {
    public static final ProcessorName MIXIN = new ProcessorName("neoforge", "mixin");

    private ClassProcessorIds() {}
}
