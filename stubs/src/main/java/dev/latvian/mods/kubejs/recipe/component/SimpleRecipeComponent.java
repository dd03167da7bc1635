// Stand-in for KubeJS's SimpleRecipeComponent: a component that reads script values as JSON through its codec.
package dev.latvian.mods.kubejs.recipe.component;

import com.mojang.serialization.Codec;

import dev.latvian.mods.kubejs.recipe.RecipeScriptContext;
import dev.latvian.mods.kubejs.util.JsonUtils;
import dev.latvian.mods.rhino.type.TypeInfo;

public class SimpleRecipeComponent<T> implements RecipeComponent<T> {
	private final RecipeComponentType type;
	protected final Codec<T> codec;

	/**
	 * The typeInfo argument is ignored in this stub, unlike KubeJS, which keeps it as the
	 * component's script type.
	 */
	public SimpleRecipeComponent(RecipeComponentType type, Codec<T> codec, TypeInfo typeInfo) {
		this.type = type;
		this.codec = codec;
	}

	@Override
	public RecipeComponentType type() {
		return type;
	}

	@Override
	public Codec<T> codec() {
		return codec;
	}

	@Override
	public T wrap(RecipeScriptContext context, Object from) {
		return codec.parse(context.ops().json(), JsonUtils.of(context.cx(), from)).getOrThrow();
	}
}
