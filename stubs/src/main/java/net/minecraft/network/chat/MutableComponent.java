// Stand-in for Minecraft's MutableComponent: a component with a style.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
	private final String text;
	private final String key;
	private final Object[] args;
	private ChatFormatting style;

	MutableComponent(String text, String key, Object[] args) {
		this.text = text;
		this.key = key;
		this.args = args;
	}

	/**
	 * Keeps only the last formatting given. Minecraft's withStyle merges it into the existing
	 * style, so formats add up.
	 */
	public MutableComponent withStyle(ChatFormatting style) {
		this.style = style;
		return this;
	}

	public ChatFormatting getStyle() {
		return style;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String getString() {
		if (key == null) return text;
		var resolved = new Object[args.length];
		for (int i = 0; i < args.length; i++) resolved[i] = args[i] instanceof Component component ? component.getString() : args[i];
		try {
			return String.format(Language.get(key), resolved);
		} catch (java.util.IllegalFormatException error) {
			return Language.get(key);
		}
	}

	@Override
	public String toString() {
		return getString();
	}
}
