// Stand-in for KubeJS's RecipeScriptContext: what a component reads a script value with (cx is null from Java).
package dev.latvian.mods.kubejs.recipe;

import dev.latvian.mods.rhino.Context;

public record RecipeScriptContext(Context cx, RegistryOpsContainer ops) {
}
