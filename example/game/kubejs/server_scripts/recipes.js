// Thaumaturge recipes, their aspect costs and research gates.
ServerEvents.recipes(event => {
	const thaumaturge = event.recipes.thaumaturge

	thaumaturge.crucible('minecraft:gold_ingot', 'minecraft:iron_ingot', {'thaumaturge:ordo': 5, 'thaumaturge:ignis': 3})
		.aspect('thaumaturge:aer', 2)
		.scaleAspects(1.5)
		.research('thaumaturge:crucible')

	thaumaturge.infusion('minecraft:golden_apple', 'minecraft:apple', ['minecraft:gold_ingot', '#c:nuggets/gold'], {'thaumaturge:victus': 8})
		.research('kubethaum_example:thaumic_lens', 2)

	thaumaturge.infusion_enchantment({id: 'minecraft:sharpness', level: 2}, 'minecraft:book', ['minecraft:diamond'], {'thaumaturge:telum': 6})

	thaumaturge.runic_augment('minecraft:amethyst_shard', ['minecraft:redstone'], 'minecraft:emerald', {'thaumaturge:tutamen': 4})

	Thaumaturge.requireResearch(
		thaumaturge.arcane_workbench_shaped('minecraft:bookshelf', ['SSS', 'BBB', 'SSS'], {S: 'minecraft:stick', B: 'minecraft:book'}, 20)
			.aspect('thaumaturge:ordo', 1),
		'thaumaturge:aspects', 3)

	thaumaturge.arcane_workbench_shapeless('minecraft:glass', ['minecraft:stone', 'minecraft:coal'], 5)

	thaumaturge.dust_trigger_simple('minecraft:crafting_table', 'minecraft:bookshelf')
		.set('research', Thaumaturge.gate('thaumaturge:first_steps', 1, true))

	thaumaturge.dust_trigger_tag('minecraft:obsidian', 'c:storage_blocks/obsidian')

	thaumaturge.dust_trigger_multiblock('minecraft:diamond', 'thaumaturge:infernal_furnace')
})
