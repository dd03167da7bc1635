// Stands in for NeoForge's ProcessorName: the namespaced id of a class processor.
package net.neoforged.neoforgespi.transformation;

public record ProcessorName(String namespace, String path) {
    @Override public String toString() {
        return namespace + ":" + path;
    }
}
