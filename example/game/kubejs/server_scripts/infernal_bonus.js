// The infernal furnace's bonus outputs, generated as a data map.
ServerEvents.generateData(event => {
	Thaumaturge.infernalBonus(event, 'minecraft:iron_ingot', 'minecraft:gold_ingot', 1, 0.25)
	Thaumaturge.infernalBonus(event, '#c:ores', 'minecraft:emerald', 2, 0.1)
	Thaumaturge.infernalBonus(event, 'minecraft:iron_ingot', 'minecraft:redstone', 4, 0.5)
	Thaumaturge.replaceInfernalBonus(event, 'minecraft:coal', 'minecraft:diamond', 1, 0.05)
	Thaumaturge.removeInfernalBonus(event, 'minecraft:stone')
	Thaumaturge.removeInfernalBonus(event, 'minecraft:gold_ingot')
	Thaumaturge.infernalBonus(event, 'minecraft:gold_ingot', 'minecraft:blaze_rod', 1, 1)
})
