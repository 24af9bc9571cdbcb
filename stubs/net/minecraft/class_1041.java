// Stand-in for Minecraft's Window (class_1041): a fixed scaled size, and no real window behind it.
package net.minecraft;

public class class_1041 {
	public int method_4486() { return 960; }
	public int method_4502() { return 540; }
	/**
	 * Always 0 here, where Minecraft gives the GLFW window handle.
	 */
	public long method_4490() { return 0L; }
}
