// Stand-in for Minecraft's Framebuffer (class_276): holds the last frame the stand-in game drew.
package net.minecraft;

import java.awt.image.BufferedImage;

public abstract class class_276 {
	public BufferedImage image;
}
