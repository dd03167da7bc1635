/*
 * Registers KubeJS recipe schemas for nine Thaumaturge recipe types, each built with the same
 * ThaumaturgeRecipe factory. Small helpers create recurring keys, and the path-based register
 * places a schema under the thaumaturge namespace. Aspect lists, primal crystals, research gates
 * and infusion enchantments are read through NativeRecipeComponent wrappers around the mod's own
 * codecs. The schemas exist only once register(registry) has been called with the schema registry.
 */
package org.evteza.kubethaum.recipe;

import com.leclowndu93150.thaumaturge.api.aspect.AspectList;
import com.leclowndu93150.thaumaturge.api.items.InfusionEnchantment;
import com.leclowndu93150.thaumaturge.api.recipe.ResearchGate;
import com.leclowndu93150.thaumaturge.content.recipe.workbench.ArcaneCraftingRecipe;

import dev.latvian.mods.kubejs.recipe.RecipeKey;
import dev.latvian.mods.kubejs.recipe.component.BlockComponent;
import dev.latvian.mods.kubejs.recipe.component.IngredientComponent;
import dev.latvian.mods.kubejs.recipe.component.ItemStackComponent;
import dev.latvian.mods.kubejs.recipe.component.NumberComponent;
import dev.latvian.mods.kubejs.recipe.component.StringComponent;
import dev.latvian.mods.kubejs.recipe.schema.KubeRecipeFactory;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchema;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchemaRegistry;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** KubeJS recipe schemas for Thaumaturge's recipe types. */
public final class ThaumaturgeRecipes {
	public static final NativeRecipeComponent<AspectList> ASPECTS = new NativeRecipeComponent<>(
		"aspects",
		AspectList.NON_EMPTY_CODEC,
		true
	);
	public static final NativeRecipeComponent<AspectList> CRYSTALS = new NativeRecipeComponent<>(
		"crystals",
		ArcaneCraftingRecipe.PRIMAL_ASPECTS_CODEC,
		true
	);
	/**
	 * Backs the optional research key of every schema here; ThaumaturgeBinding.requireResearch
	 * decodes gate JSON through the codec of that key.
	 */
	public static final NativeRecipeComponent<ResearchGate> GATE = new NativeRecipeComponent<>(
		"research_gate",
		ResearchGate.CODEC,
		false
	);
	public static final NativeRecipeComponent<InfusionEnchantment> ENCHANTMENT = new NativeRecipeComponent<>(
		"infusion_enchantment",
		InfusionEnchantment.CODEC,
		false
	);
	/**
	 * Every schema uses this factory, so scripted recipes of these types are created as
	 * ThaumaturgeRecipe.
	 */
	public static final KubeRecipeFactory FACTORY = new KubeRecipeFactory(
		Identifier.parse("kubethaum:recipe"),
		ThaumaturgeRecipe.class,
		ThaumaturgeRecipe::new
	);

	private ThaumaturgeRecipes() {
	}

	/**
	 * Each helper call builds a new key; infusion keeps its keys in locals because its constructor
	 * must reference the same instances that are in the schema.
	 */
	private static RecipeKey<?> result() {
		return ItemStackComponent.ITEM_STACK.outputKey("result");
	}

	private static RecipeKey<?> catalyst() {
		return IngredientComponent.INGREDIENT.inputKey("catalyst");
	}

	private static RecipeKey<?> components() {
		return IngredientComponent.INGREDIENT.asList().inputKey("components");
	}

	private static RecipeKey<?> aspects() {
		return ASPECTS.otherKey("aspects");
	}

	private static RecipeKey<?> research() {
		// defaultOptional lets scripts leave the research gate out entirely.
		return GATE.otherKey("research").defaultOptional();
	}

	private static RecipeKey<?> crystals() {
		// Crystals default to an empty aspect list when omitted, and alwaysWrite keeps the field
		// in the output even then.
		return CRYSTALS.otherKey("crystals").optional(AspectList.EMPTY).alwaysWrite();
	}

	private static RecipeKey<?> vis() {
		return NumberComponent.POSITIVE_INT.otherKey("vis");
	}

	/**
	 * For example, the path "crucible" is registered as thaumaturge:crucible.
	 */
	private static void register(RecipeSchemaRegistry registry, String path, RecipeKey<?>... keys) {
		registry.register(
			Identifier.fromNamespaceAndPath("thaumaturge", path),
			new RecipeSchema(keys).factory(FACTORY)
		);
	}

	public static void register(RecipeSchemaRegistry registry) {
		register(registry, "crucible",
			result(), catalyst(), aspects(), research());

		// Unlike result(), this output key is optional, so an infusion recipe may be written
		// without a result.
		RecipeKey<ItemStack> output = ItemStackComponent.ITEM_STACK.outputKey("result").defaultOptional();
		var catalyst = catalyst();
		var components = components();
		var aspects = aspects();
		// The constructor takes result, catalyst, components and aspects in that order, although
		// the schema lists them differently; instability is limited to 0 through 100 and defaults
		// to 0.
		registry.register(Identifier.parse("thaumaturge:infusion"),
			new RecipeSchema(
				catalyst,
				components,
				aspects,
				output,
				NumberComponent.intRange(0, 100).otherKey("instability").optional(0),
				research()
			).constructor(output, catalyst, components, aspects).factory(FACTORY));

		// This type has no result key; its product is the decoded enchantment value.
		register(registry, "infusion_enchantment",
			ENCHANTMENT.otherKey("enchantment"),
			IngredientComponent.INGREDIENT.inputKey("display_catalyst"),
			components(),
			aspects(),
			research());

		register(registry, "runic_augment",
			IngredientComponent.INGREDIENT.inputKey("display_catalyst"),
			components(),
			IngredientComponent.INGREDIENT.inputKey("per_level"),
			aspects(),
			research());

		// The pattern is a list of strings, and key maps each pattern symbol string to an
		// ingredient.
		register(registry, "arcane_workbench_shaped",
			result(), StringComponent.STRING.asList().otherKey("pattern"),
			IngredientComponent.INGREDIENT.asMap(StringComponent.STRING).inputKey("key"),
			vis(), crystals(), research());

		register(registry, "arcane_workbench_shapeless",
			result(), IngredientComponent.INGREDIENT.asList().inputKey("ingredients"),
			vis(), crystals(), research());

		register(registry, "dust_trigger_simple",
			result(), BlockComponent.BLOCK.inputKey("target"), research());

		// The tag is stored as an identifier string rather than resolved here.
		register(registry, "dust_trigger_tag",
			result(), StringComponent.ID.otherKey("target_tag"), research());

		register(registry, "dust_trigger_multiblock",
			result(), StringComponent.ID.otherKey("blueprint"), research());
	}
}
