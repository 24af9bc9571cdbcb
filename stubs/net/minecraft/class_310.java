// Stand-in for Minecraft's MinecraftClient (class_310): the client that the stand-in game drives.
package net.minecraft;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
	private static class_310 instance;

	public final File field_1697;
	public class_437 field_1755;
	public final class_327 field_1772 = new class_327();
	public final class_329 field_1705 = new class_329(this);
	public final class_276 framebuffer = new class_276() {};
	private final class_374 toastManager = new class_374();
	private final class_1144 soundManager = new class_1144();
	private final class_1060 textureManager = new class_1060();
	private final class_1041 window = new class_1041();
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private volatile class_1132 server;
	private volatile class_642 serverEntry;

	public class_310(File runDirectory) {
		this.field_1697 = runDirectory;
		instance = this;
	}

	public static class_310 method_1551() { return instance; }

	public void method_1507(class_437 screen) {
		this.field_1755 = screen;
		if (screen != null) {
			screen.method_25423(this, window.method_4486(), window.method_4502());
		}
	}

	public class_374 method_1566() { return toastManager; }
	public class_1144 method_1483() { return soundManager; }
	public class_1060 method_1531() { return textureManager; }
	public class_1041 method_22683() { return window; }
	public boolean method_1542() { return server != null; }
	public class_1132 method_1576() { return server; }
	public class_642 method_1558() { return serverEntry; }

	/** Enters a local world with this level name, a server at this address, or (both null) the main menu. */
	public void join(String levelName, String address) {
		this.server = levelName == null ? null : new class_1132(levelName);
		this.serverEntry = address == null ? null : new class_642(address);
	}

	@Override
	public void execute(Runnable task) { tasks.add(task); }

	/** Runs the tasks queued with execute, as the client does at the start of each tick. */
	public void runTasks() {
		Runnable task;
		while ((task = tasks.poll()) != null) {
			task.run();
		}
	}
}
