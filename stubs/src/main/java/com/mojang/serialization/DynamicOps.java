// Stand-in for DataFixerUpper's DynamicOps: the format a codec reads and writes (JSON alone here).
package com.mojang.serialization;

public interface DynamicOps<T> {
}
