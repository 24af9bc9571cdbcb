// Stand-in for Minecraft's MinecraftServer: only the save properties that the mod reads.
package net.minecraft.server;

import net.minecraft.class_5219;

public abstract class MinecraftServer {
	private final class_5219 saveProperties;

	protected MinecraftServer(class_5219 saveProperties) { this.saveProperties = saveProperties; }

	public class_5219 method_27728() { return saveProperties; }
}
