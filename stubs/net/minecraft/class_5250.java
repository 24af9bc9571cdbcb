// Stand-in for Minecraft's MutableText (class_5250): a literal, or a key looked up in the en_us.json files.
package net.minecraft;

import net.minecraft.client.main.Assets;

public class class_5250 implements class_2561 {
	private final String text;
	private final boolean translatable;

	class_5250(String text, boolean translatable) {
		this.text = text;
		this.translatable = translatable;
	}

	@Override
	public String getString() { return translatable ? Assets.language().getOrDefault(text, text) : text; }
}
