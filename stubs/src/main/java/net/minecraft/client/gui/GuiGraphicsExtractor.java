// Stand-in for Minecraft's GuiGraphicsExtractor: records what is drawn and prints it, as "item <id> at x,y" or "sprite <id> at x,y WxH".
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
	private final List<String> drawn = new ArrayList<>();

	public void item(ItemStack stack, int x, int y) {
		if (!stack.isEmpty()) draw("item " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " at " + x + "," + y);
	}

	public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
		draw("sprite " + sprite + " at " + x + "," + y + " " + width + "x" + height);
	}

	public List<String> drawn() {
		return List.copyOf(drawn);
	}

	private void draw(String what) {
		drawn.add(what);
		System.out.println("[gui] " + what);
	}
}
