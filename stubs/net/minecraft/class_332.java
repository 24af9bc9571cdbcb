// Stand-in for Minecraft's DrawContext (class_332): draws fills, text and textures into an image, blending by alpha.
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class class_332 {
	private final class_310 client;
	private final Graphics2D graphics;

	public class_332(class_310 client, BufferedImage target) {
		this.client = client;
		this.graphics = class_327.prepare(target.createGraphics());
	}

	public void method_25294(int x1, int y1, int x2, int y2, int color) {
		graphics.setColor(new Color(color, true));
		graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
		return textRenderer.draw(graphics, text, x, y, color);
	}

	public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
		return method_25303(textRenderer, text.getString(), x, y, color);
	}

	public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
		method_25303(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color);
	}

	public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
		method_25300(textRenderer, text.getString(), centerX, y, color);
	}

	/**
	 * Each call replaces the clip outright, and method_44380 clears it entirely. The game instead
	 * keeps a stack that intersects nested scissor areas and pops one area per disable.
	 */
	public void method_44379(int x1, int y1, int x2, int y2) { graphics.setClip(x1, y1, x2 - x1, y2 - y1); }

	public void method_44380() { graphics.setClip(null); }

	public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
		// Draws nothing unless the texture manager holds a class_1043 for this id, whereas the
		// game draws any registered texture.
		if (!(client.method_1531().method_4619(texture) instanceof class_1043 backed)) return;
		BufferedImage image = backed.image.image;
		float scaleX = (float) image.getWidth() / textureWidth, scaleY = (float) image.getHeight() / textureHeight;
		graphics.drawImage(image, x, y, x + width, y + height,
			(int) (u * scaleX), (int) (v * scaleY), (int) ((u + width) * scaleX), (int) ((v + height) * scaleY), null);
	}
}
