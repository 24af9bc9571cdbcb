// Stand-in for Minecraft's IntegratedServer (class_1132): the local world's server, known by its level name.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_1132 extends MinecraftServer {
	public class_1132(String levelName) { super(() -> levelName); }
}
