// Stands in for NeoForge's BytecodeProvider: the unmodified bytecode of a class by its binary name.
package net.neoforged.neoforgespi.transformation;

@FunctionalInterface
public interface BytecodeProvider {
    byte[] getByteCode(String className) throws ClassNotFoundException;
}
