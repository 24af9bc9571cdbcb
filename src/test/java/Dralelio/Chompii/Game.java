package Dralelio.Chompii;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** The mod run from its start, the stand-in game, in a temporary game folder: one process a run. */
final class Game {
	/** A point inside the gallery's preview, which shows the selected screenshot. */
	static final int PREVIEW_X = 580, PREVIEW_Y = 238;
	/**
	 * Every path the game reads or writes lies under this folder, which becomes the game directory
	 * passed to the launcher.
	 */
	final Path dir;
	/**
	 * Added over the test's own environment when the process starts, so set it before start() or
	 * run().
	 */
	final Map<String, String> env = new HashMap<>();
	private final List<Integer> colors = new ArrayList<>();

	Game(Path dir) { this.dir = dir; }

	/** Writes a screenshot of one colour under screenshots/, last modified this many seconds ago. */
	Path shot(String name, int rgb, int ageSeconds) throws IOException {
		Path file = dir.resolve("screenshots").resolve(name);
		Files.createDirectories(file.getParent());
		// The whole image is one colour, so any pixel of the preview tells which screenshot is
		// shown.
		BufferedImage image = new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 32; x++) for (int y = 0; y < 18; y++) image.setRGB(x, y, rgb);
		ImageIO.write(image, "png", file.toFile());
		// Back-dating gives the newest-first order. For example, an age of 300 puts it 300000 ms
		// ago, which is long arithmetic and cannot overflow. The assert stops a failed set from
		// leaving the order to chance.
		assertTrue(file.toFile().setLastModified(System.currentTimeMillis() - ageSeconds * 1000L));
		// The number of shots sets how many steps list() and listed() take.
		colors.add(rgb);
		return file;
	}

	Process start(String... jvmOptions) throws IOException {
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java"));
		command.addAll(List.of(jvmOptions));
		command.addAll(List.of("-cp", "target/classes" + File.pathSeparator + Files.readString(Path.of("target/classpath.txt")).strip(),
			"net.fabricmc.loader.impl.launch.knot.KnotClient", dir.toString()));
		// Puts stderr into stdout, so one read drains both and a full stderr pipe cannot stall the
		// game.
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		builder.environment().putAll(env);
		return builder.start();
	}

	/** Runs the commands to the end of input; returns what the game printed. */
	String run(String... commands) throws Exception {
		Process process = start();
		// Closing the writer ends the game's input, which is how the game knows the commands are
		// over and exits.
		try (Writer in = new OutputStreamWriter(process.getOutputStream(), UTF_8)) {
			in.write(String.join("\n", commands) + "\n");
		}
		// Reads before waiting: the game blocks if its output pipe fills, so it would never exit.
		String out = new String(process.getInputStream().readAllBytes(), UTF_8);
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue(), out);
		return out;
	}

	/** Commands that walk the gallery's list from the top, rendering the preview of each entry. */
	String list(String name) {
		StringBuilder commands = new StringBuilder();
		// One UP for each screenshot reaches the top from any selection.
		for (int i = 0; i < colors.size(); i++) commands.append("key UP\n");
		// Renders name0.png through name(n-1).png, one for each screenshot, moving down after each
		// render.
		for (int i = 0; i < colors.size(); i++) commands.append("render ").append(dir.resolve(name + i + ".png")).append("\nkey DOWN\n");
		// Drops the last newline because run() adds its own.
		return commands.toString().strip();
	}

	/** The colours of the screenshots that list(name) walked through, top to bottom. */
	List<Integer> listed(String name) throws IOException {
		List<Integer> listed = new ArrayList<>();
		for (int i = 0; i < colors.size(); i++) {
			int rgb = pixel(name + i + ".png", PREVIEW_X, PREVIEW_Y);
			// Keeps only screenshot colours, and only when they differ from the previous one. The
			// same entry shown twice counts once, and an empty preview counts not at all.
			if (colors.contains(rgb) && (listed.isEmpty() || listed.get(listed.size() - 1) != rgb)) listed.add(rgb);
		}
		return listed;
	}

	String render(String name) { return "render " + dir.resolve(name + ".png"); }

	int pixel(String png, int x, int y) throws IOException {
		// The mask drops alpha, so values compare with plain 0xRRGGBB colours.
		return ImageIO.read(dir.resolve(png).toFile()).getRGB(x, y) & 0xFFFFFF;
	}

	/** The x of the first pixel of this colour on row y, from the left: where a drawn control starts. */
	int find(String png, int y, int rgb) throws IOException {
		BufferedImage image = ImageIO.read(dir.resolve(png).toFile());
		for (int x = 0; x < image.getWidth(); x++) if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) return x;
		throw new AssertionError("no " + Integer.toHexString(rgb) + " on row " + y + " of " + png);
	}

	JsonObject config() throws IOException {
		return JsonParser.parseString(Files.readString(dir.resolve("config/albumize.json"))).getAsJsonObject();
	}
}
