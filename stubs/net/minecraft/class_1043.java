// Stand-in for Minecraft's NativeImageBackedTexture (class_1043).
package net.minecraft;

/**
 * Only holds the image, unlike Minecraft's texture, which also uploads it.
 */
public class class_1043 extends class_1044 {
	public final class_1011 image;

	public class_1043(class_1011 image) { this.image = image; }
}
