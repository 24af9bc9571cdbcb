// Stand-in for Minecraft's TextRenderer (class_327): draws text with a system font, measuring it the same way.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class class_327 {
	/**
	 * A 9-point system sans-serif stands in for Minecraft's own font.
	 */
	private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 9);
	private final FontMetrics metrics = prepare(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics()).getFontMetrics();

	/** Sets the font and hints that both measuring and drawing use. */
	static Graphics2D prepare(Graphics2D graphics) {
		graphics.setFont(FONT);
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		return graphics;
	}

	public int method_1727(String text) { return metrics.stringWidth(text); }

	/** Draws text with its shadow, a colour with a zero alpha byte drawn opaque; returns the x after it. */
	int draw(Graphics2D graphics, String text, int x, int y, int color) {
		if ((color & 0xFC000000) == 0) color |= 0xFF000000;
		int shadow = (color & 0xFCFCFC) >> 2 | color & 0xFF000000;
		graphics.setColor(new Color(shadow, true));
		graphics.drawString(text, x + 1, y + 8);
		graphics.setColor(new Color(color, true));
		graphics.drawString(text, x, y + 7);
		return x + method_1727(text) + 1;
	}
}
