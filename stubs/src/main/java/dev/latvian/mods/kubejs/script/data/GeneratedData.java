// Stand-in for KubeJS's GeneratedData: one generated data file, its id and its bytes.
package dev.latvian.mods.kubejs.script.data;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public record GeneratedData(Identifier id, Supplier<byte[]> data) {
}
