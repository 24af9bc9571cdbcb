// Stand-in for Minecraft's RenderSystem: there is no GL state here, and the stand-in DrawContext always blends.
package com.mojang.blaze3d.systems;

public class RenderSystem {
	public static void enableBlend() {}
	public static void defaultBlendFunc() {}
	public static void disableDepthTest() {}
	public static void enableDepthTest() {}
	public static void disableBlend() {}
}
