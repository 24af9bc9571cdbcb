// Stand-in for Minecraft's client main: creates the client for a game folder, calls the mods' entrypoints, then reads
// one command a line from standard input (a key, typed text, mouse input, joining a world or server, time passing,
// a render to PNG), running one client tick and drawing one frame after each.
package net.minecraft.client.main;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_332;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_9779;

public final class Main {
	private static final Map<String, Integer> KEYS = new HashMap<>(Map.of("SPACE", 32, "SLASH", 47, "ESCAPE", 256, "ENTER", 257,
		"TAB", 258, "BACKSPACE", 259, "DELETE", 261, "RIGHT", 262, "LEFT", 263, "DOWN", 264));
	private static final int WORLD_COLOR = 0xFF78A7FF;
	private static final class_9779 TICK_COUNTER = new class_9779() {};
	private static int mouseX, mouseY;

	static {
		KEYS.putAll(Map.of("UP", 265, "HOME", 268, "END", 269));
		for (char c = 'A'; c <= 'Z'; c++) KEYS.put(String.valueOf(c), (int) c);
		for (char c = '0'; c <= '9'; c++) KEYS.put(String.valueOf(c), (int) c);
		for (int i = 1; i <= 12; i++) KEYS.put("F" + i, 289 + i);
	}

	public static void main(String[] args) throws Exception {
		File gameDir = new File(args.length > 0 ? args[0] : ".").getAbsoluteFile();
		FabricLoaderImpl loader = FabricLoaderImpl.INSTANCE;
		loader.setGameDir(gameDir.toPath());
		// Each datagen entrypoint receives the generator, but no provider is run and nothing is
		// written, unlike Fabric API's data generation, which writes the output of its packs.
		if (System.getProperty("fabric-api.datagen") != null) {
			FabricDataGenerator generator = new FabricDataGenerator();
			List<DataGeneratorEntrypoint> entrypoints = loader.getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class);
			entrypoints.forEach(entrypoint -> entrypoint.onInitializeDataGenerator(generator));
			System.out.println("datagen: " + entrypoints.size() + " entrypoint(s), " + generator.packs.size() + " pack(s), nothing to write");
			return;
		}
		class_310 client = new class_310(gameDir);
		loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
		loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
		tick(client);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			if (line.isBlank()) continue;
			try {
				run(client, line.strip().split(" "), line.strip());
			} catch (Exception e) {
				System.out.println("error: " + line.strip() + ": " + e);
			}
			tick(client);
		}
		System.exit(0);
	}

	private static void run(class_310 client, String[] words, String line) throws Exception {
		class_437 screen = client.field_1755;
		switch (words[0]) {
			case "key" -> {
				int key = KEYS.get(words[1].toUpperCase());
				if (screen != null) screen.method_25404(key, 0, 0);
				else if (key == 256) client.method_1507(new class_433(true));
				else if (key == 291) class_318.method_1659(client.field_1697, client.framebuffer, message -> System.out.println("chat: " + message.getString()));
				else class_304.onKeyPressed(key);
			}
			case "type" -> {
				for (char c : line.substring(Math.min(line.length(), 5)).toCharArray()) {
					if (client.field_1755 != null) client.field_1755.method_25400(c, 0);
				}
			}
			case "click" -> {
				mouseX = Integer.parseInt(words[1]);
				mouseY = Integer.parseInt(words[2]);
				int button = words.length > 3 && words[3].equals("right") ? 1 : 0;
				// The press and the release are sent together here, while in Minecraft they arrive
				// as separate mouse events.
				if (screen != null) screen.method_25402(mouseX, mouseY, button);
				if (client.field_1755 != null) client.field_1755.method_25406(mouseX, mouseY, button);
			}
			case "drag" -> {
				int x1 = Integer.parseInt(words[1]), y1 = Integer.parseInt(words[2]);
				mouseX = Integer.parseInt(words[3]);
				mouseY = Integer.parseInt(words[4]);
				if (screen != null) {
					screen.method_25402(x1, y1, 0);
					screen.method_25403(mouseX, mouseY, 0, mouseX - x1, mouseY - y1);
				}
				if (client.field_1755 != null) client.field_1755.method_25406(mouseX, mouseY, 0);
			}
			case "scroll" -> {
				mouseX = Integer.parseInt(words[1]);
				mouseY = Integer.parseInt(words[2]);
				if (screen != null) screen.method_25401(mouseX, mouseY, 0, Double.parseDouble(words[3]));
			}
			case "join" -> client.join(words[1].equals("world") ? line.substring(11) : null, words[1].equals("server") ? words[2] : null);
			case "leave" -> client.join(null, null);
			case "wait" -> {
				for (long end = System.currentTimeMillis() + Long.parseLong(words[1]); System.currentTimeMillis() < end; ) {
					Thread.sleep(50);
					tick(client);
				}
			}
			case "render" -> ImageIO.write(render(client), "png", new File(line.substring(7)));
			default -> System.out.println("error: unknown command " + words[0]);
		}
	}

	/** One client tick (the queued tasks, then the END_CLIENT_TICK listeners), then one frame into the framebuffer. */
	private static void tick(class_310 client) {
		client.runTasks();
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
		client.framebuffer.image = render(client);
	}

	/** Draws the open screen, or the world's colour and the HUD when none is open. */
	private static BufferedImage render(class_310 client) {
		BufferedImage frame = new BufferedImage(client.method_22683().method_4486(), client.method_22683().method_4502(), BufferedImage.TYPE_INT_RGB);
		class_332 context = new class_332(client, frame);
		context.method_25294(0, 0, frame.getWidth(), frame.getHeight(), WORLD_COLOR);
		if (client.field_1755 != null) {
			client.field_1755.method_25394(context, mouseX, mouseY, 0);
		} else {
			// The HUD is drawn only when no screen is open, while Minecraft in a world also draws
			// it under an open screen.
			client.field_1705.method_1753(context, TICK_COUNTER);
		}
		return frame;
	}
}
