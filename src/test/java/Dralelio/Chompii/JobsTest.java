package Dralelio.Chompii;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job, each through the start: the mod loaded by the stand-in game and driven by its commands. */
class JobsTest {
	/**
	 * The colours are distinct so Game.listed can tell one screenshot's preview from another. They
	 * are plain RGB because Game.pixel masks off alpha.
	 */
	static final int RED = 0xE02020, GREEN = 0x20C040, BLUE = 0x2040E0;
	/**
	 * Each constant clicks a gallery control at a fixed screen point. It only hits while the
	 * layout draws that control there, so moving a control means moving its point here too. YES
	 * and NO answer the delete confirmation.
	 */
	static final String GALLERY_TAGS = "click 110 59", SEARCH = "click 200 59", FAVORITE = "click 120 495", FAVORITES_ONLY = "click 174 495",
		SORT_TYPE = "click 225 495", SORT_ORDER = "click 262 495", COPY = "click 315 495", RENAME = "click 375 495",
		FOLDER = "click 450 495", DELETE = "click 522 495", YES = "click 400 196", NO = "click 560 196";
	/**
	 * A fresh folder for each test, so screenshots and config never carry over between tests.
	 */
	@TempDir Path dir;
	Game game;

	@BeforeEach
	void setUp() { game = new Game(dir); }

	/**
	 * Rows are 25 apart, starting at y 86: item(0) is "click 150 86" and item(1, "right") is
	 * "click 150 111 right". Any extra argument adds right, whatever its text.
	 */
	static String item(int index, String... button) { return "click 150 " + (86 + 25 * index) + (button.length > 0 ? " right" : ""); }

	@Test
	void theHKeyOpensTheGalleryWithEveryScreenshotNewestFirst() throws Exception {
		// Ages of 300, 10 and 100 seconds give the newest-first order BLUE, GREEN, RED. The newest
		// sits in a world subfolder, which shows that nested files are listed too.
		game.shot("old.png", RED, 300);
		game.shot("Singleplayer/World/newest.png", BLUE, 10);
		game.shot("middle.png", GREEN, 100);
		game.run("key H", game.render("first"), game.list("l"));
		// On opening, the newest entry is the one previewed.
		assertEquals(BLUE, game.pixel("first.png", Game.PREVIEW_X, Game.PREVIEW_Y));
		assertEquals(List.of(BLUE, GREEN, RED), game.listed("l"));
	}

	@Test
	void previewingScreenshotsLeavesNoneOfThemOpen() throws Exception {
		game.shot("a.png", RED, 300);
		game.shot("b.png", GREEN, 100);
		// No garbage collection in the game, so none closes a forgotten stream before the check
		Process process = game.start("-XX:+UnlockExperimentalVMOptions", "-XX:+UseEpsilonGC", "-Xmx1g");
		try (Writer in = new OutputStreamWriter(process.getOutputStream(), UTF_8)) {
			in.write("key H\nkey DOWN\nkey UP\n" + game.render("shown") + "\n");
			in.flush();
			// The game keeps reading while its input stays open, so the test waits for the render
			// file rather than for the exit, polling every 50 ms.
			assertTimeoutPreemptively(Duration.ofSeconds(30), () -> { while (!Files.exists(dir.resolve("shown.png"))) Thread.sleep(50); });
			// Each entry in /proc/<pid>/fd is a link to a file the process has open (this works
			// only on Linux). Any entry that resolves under screenshots/ is a stream the previews
			// left open.
			try (DirectoryStream<Path> fds = Files.newDirectoryStream(Path.of("/proc", "" + process.pid(), "fd"))) {
				for (Path fd : fds) assertFalse(fd.toFile().getCanonicalPath().contains("/screenshots/"), fd.toFile().getCanonicalPath());
			}
		}
	}

	@Test
	void thePauseMenuButtonOpensTheGallery() throws Exception {
		game.shot("a.png", GREEN, 10);
		game.run("key ESCAPE", game.render("pause"), "click 480 289", game.render("gallery"));
		assertEquals(0x6F6F6F, game.pixel("pause.png", 400, 282));
		assertEquals(GREEN, game.pixel("gallery.png", Game.PREVIEW_X, Game.PREVIEW_Y));
	}

	@Test
	void aScreenshotPlaysTheShutterShowsTheToastAndFlashes() throws Exception {
		// flash is rendered straight after F2, and after is rendered once 1100 ms have passed,
		// when the assertion below expects the flash to be over.
		String out = game.run("key F2", game.render("flash"), "wait 1100", game.render("after"));
		assertTrue(out.contains("sound: albumize:camera_shutter"), out);
		assertTrue(out.contains("toast: Albumize - Screenshot saved!"), out);
		// Masking to the red byte means the centre only has to be red above 0xE0 during the flash,
		// whatever its green and blue.
		assertTrue((game.pixel("flash.png", 480, 270) & 0xFF0000) > 0xE00000);
		assertEquals(0x78A7FF, game.pixel("after.png", 480, 270));
	}

	@Test
	void newScreenshotsAreFiledByWorldOrServer() throws Exception {
		// Each wait of 2500 ms gives the new file time to be filed before the next join or leave.
		game.run("join world My World", "key F2", "wait 2500", "join server play.example.net:25565", "key F2", "wait 2500",
			"leave", "key F2", "wait 2500");
		try (Stream<Path> files = Files.walk(dir.resolve("screenshots"))) {
			// In the expected folders the world name keeps its space and the server's colon
			// becomes an underscore. The shot taken after leave stays at the top, which relativize
			// gives as the empty string.
			assertEquals(Set.of("Singleplayer/My World", "Multiplayer/play.example.net_25565", ""), files.filter(Files::isRegularFile)
				.map(f -> dir.resolve("screenshots").relativize(f.getParent()).toString()).collect(Collectors.toSet()));
		}
	}

	@Test
	void sortButtonsReorderTheListAndAreSaved() throws Exception {
		game.shot("c.png", RED, 300);
		game.shot("a.png", GREEN, 200);
		game.shot("b.png", BLUE, 100);
		// Files c, a and b are 300, 200 and 100 seconds old. By date, newest first, the order is
		// b, a, c (BLUE, GREEN, RED). SORT_TYPE switches to name order a, b, c, and SORT_ORDER
		// flips it to c, b, a.
		game.run("key H", game.list("date"), SORT_TYPE, game.list("name"), SORT_ORDER, game.list("desc"));
		assertEquals(List.of(BLUE, GREEN, RED), game.listed("date"));
		assertEquals(List.of(GREEN, BLUE, RED), game.listed("name"));
		assertEquals(List.of(RED, BLUE, GREEN), game.listed("desc"));
		// Both choices are written to the config, not just shown on screen.
		assertFalse(game.config().get("sortByDate").getAsBoolean());
		assertEquals("DESC", game.config().get("nameSortOrder").getAsString());
	}

	@Test
	void searchKeepsOnlyNamesThatContainTheText() throws Exception {
		game.shot("Sunrise.png", RED, 300);
		game.shot("sunset.png", BLUE, 200);
		game.shot("cave.png", GREEN, 100);
		game.shot("fog.png", 0xE0E020, 50);
		// "sun" matches Sunrise and sunset regardless of case, but not cave or fog. Newest first,
		// that is sunset (200 s) and then Sunrise (300 s).
		game.run("key H", SEARCH, "type sun", game.render("searched"), game.list("l"));
		assertEquals(BLUE, game.pixel("searched.png", Game.PREVIEW_X, Game.PREVIEW_Y));
		assertEquals(List.of(BLUE, RED), game.listed("l"));
		// A key press that types into the focused field is not also the F (favorite) or O (settings) shortcut
		game.run("key H", SEARCH, "key F", "type f", "key O", "type o", game.list("fo"));
		// Each key press is followed by its typed letter, and only fog.png is left listed, which
		// matches a field holding "fo".
		assertEquals(List.of(0xE0E020), game.listed("fo"));
		// An empty favorites list shows that key F typed into the field instead of favoriting.
		assertEquals(Set.of(), names(game.config().getAsJsonArray("favorites")));
	}

	@Test
	void favoritesAreMarkedAndListedAlone() throws Exception {
		game.shot("a.png", RED, 300);
		game.shot("b.png", GREEN, 200);
		game.shot("c.png", BLUE, 100);
		// FAVORITE marks c, the newest and so the one selected. Two DOWNs reach a, which key F
		// marks. Favorites are stored by bare file name.
		game.run("key H", FAVORITE, "key DOWN", "key DOWN", "key F", FAVORITES_ONLY, game.list("l"));
		assertEquals(Set.of("c.png", "a.png"), names(game.config().getAsJsonArray("favorites")));
		// FAVORITES_ONLY leaves c and a, still newest first.
		assertEquals(List.of(BLUE, RED), game.listed("l"));
	}

	@Test
	void renameRenamesTheFileKeepsItsFavoriteAndTagsAndNeverOverwrites() throws Exception {
		game.shot("a.png", RED, 300);
		game.shot("b.png", GREEN, 100);
		Files.createDirectories(dir.resolve("config"));
		Files.writeString(dir.resolve("config/albumize.json"), "{\"tags\": {\"b.png\": [\"beach\"]}}");
		// key F favorites b, the first one selected, before it is renamed to holiday.png. DOWN
		// then selects a, and renaming it to the same name is refused with a toast.
		String out = game.run("key H", "key F", RENAME, "type holiday", "key ENTER", "key DOWN", RENAME, "type holiday", "key ENTER");
		assertTrue(Files.exists(dir.resolve("screenshots/holiday.png")));
		assertFalse(Files.exists(dir.resolve("screenshots/b.png")));
		assertTrue(Files.exists(dir.resolve("screenshots/a.png")), out);
		assertTrue(out.contains("toast: Albumize - File already exists"), out);
		// The favorite and the tags follow the new name, and the old tags key is dropped.
		assertEquals(Set.of("holiday.png"), names(game.config().getAsJsonArray("favorites")));
		assertEquals(List.of("beach"), tags("holiday.png"));
		assertFalse(game.config().getAsJsonObject("tags").has("b.png"));
	}

	@Test
	void deleteRemovesTheFileOnlyWhenConfirmed() throws Exception {
		game.shot("kept.png", RED, 300);
		game.shot("gone.png", GREEN, 100);
		// The first DELETE targets gone.png, the one selected, and YES removes it. The second
		// targets kept.png, the only file left, and NO keeps it.
		game.run("key H", DELETE, YES, DELETE, NO);
		assertFalse(Files.exists(dir.resolve("screenshots/gone.png")));
		assertTrue(Files.exists(dir.resolve("screenshots/kept.png")));
	}

	@Test
	void copyPutsTheImageOnTheClipboard() throws Exception {
		game.shot("a.png", BLUE, 10);
		Process process = game.start();
		try (Writer in = new OutputStreamWriter(process.getOutputStream(), UTF_8);
			 BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), UTF_8))) {
			// Input stays open inside this block, so the game is still running when the clipboard
			// is read below; the wait delays the end of the script further.
			in.write("key H\n" + COPY + "\nwait 1000\n");
			in.flush();
			assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
				String line;
				// Output is skipped up to the first toast line, which must be the copy toast.
				while (!(line = out.readLine()).contains("toast:")) {}
				assertEquals("toast: Albumize - Copied to Clipboard", line);
			});
			BufferedImage copied = (BufferedImage) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
			assertEquals(BLUE, copied.getRGB(5, 5) & 0xFFFFFF);
		}
	}

	@Test
	void openAndFolderGoToTheDesktopOpener() throws Exception {
		Path file = game.shot("a.png", RED, 10);
		Path bin = Files.createDirectories(dir.resolve("bin")), log = dir.resolve("opened.txt");
		// A fake xdg-open that appends its argument to opened.txt. Putting bin first on PATH makes
		// the game run it instead of the real one.
		Files.writeString(bin.resolve("xdg-open"), "#!/bin/sh\necho \"$1\" >> '" + log + "'\n");
		assertTrue(bin.resolve("xdg-open").toFile().setExecutable(true));
		game.env.put("PATH", bin + ":" + System.getenv("PATH"));
		game.run("key H", "key ENTER", item(0), item(0), FOLDER, "wait 1000");
		// The opens may finish in any order, so the lines are sorted; the folder path is a prefix
		// of the file path and sorts first. Three lines mean the file was opened twice and its
		// folder once.
		assertEquals(List.of(file.getParent().toString(), file.toString(), file.toString()), Files.readAllLines(log).stream().sorted().toList());
	}

	@Test
	void tagsAreAddedRemovedAndFilterTheList() throws Exception {
		game.shot("a.png", RED, 100);
		game.shot("b.png", GREEN, 300);
		// a, at 100 s the newer file, is selected when the gallery opens. sunset is added with
		// ENTER and beach with the click at 660 246. DOWN then selects b, whose tags screen is
		// rendered to quick.png.
		game.run("key H", GALLERY_TAGS, "click 400 200", "type sunset", "key ENTER", "click 400 254", "type beach", "click 660 246",
			"key ESCAPE", "key DOWN", GALLERY_TAGS, game.render("quick"));
		assertEquals(List.of("sunset", "beach"), tags("a.png"));
		// find gives the x of the first pixel of that colour on the row, because the control's
		// position depends on what was drawn; adding 5 clicks just inside its left edge. Here the
		// click gives b the tag beach.
		game.run("key H", "key DOWN", GALLERY_TAGS, "click " + (game.find("quick.png", 190, 0x222222) + 5) + " 183", game.render("added"));
		assertEquals(List.of("beach"), tags("b.png"));
		// The same method on added.png finds a control whose click removes b's only tag, and b
		// then drops out of tags.
		game.run("key H", "key DOWN", GALLERY_TAGS, "click " + (game.find("added.png", 131, 0x660000) + 5) + " 125",
			"key ESCAPE", "key UP", GALLERY_TAGS, game.render("filters"));
		assertFalse(game.config().getAsJsonObject("tags").has("b.png"));
		game.run("key H", GALLERY_TAGS, "click " + (game.find("filters.png", 335, 0x333333) + 5) + " 326", "key ESCAPE",
			game.list("filtered"), GALLERY_TAGS, game.render("active"));
		// With the filter picked from filters.png, only a (RED) is listed.
		assertEquals(List.of(RED), game.listed("filtered"));
		// Clicking the control found in active.png clears the filter: both files return, newest
		// first, and filterTag is gone from the config.
		game.run("key H", GALLERY_TAGS, "click " + (game.find("active.png", 131, 0x660000) + 5) + " 131", "key ESCAPE", game.list("all"));
		assertEquals(List.of(RED, GREEN), game.listed("all"));
		assertFalse(game.config().has("filterTag"));
	}

	@Test
	void settingsPresetAndSliderChangeTheAccentColor() throws Exception {
		game.run("key H", "click 846 33", "click 387 410");
		// Colours are stored as ARGB ints, so 0xFF2196F3 appears in the JSON as -14575885, which
		// getAsInt reads back unchanged.
		assertEquals(0xFF2196F3, game.config().get("accentColor").getAsInt());
		game.run("key H", "key O", "drag 355 292 555 292");
		// The 200 pixel drag changed only the red byte, from 0x21 to 0xFF.
		assertEquals(0xFFFF96F3, game.config().get("accentColor").getAsInt());
	}

	@Test
	void contextMenuItemsActOnTheScreenshot() throws Exception {
		game.shot("a.png", RED, 100);
		game.shot("b.png", GREEN, 300);
		// b is older, so it is row 1, and the menu item at 200 180 favorites it. a is row 0, and
		// its item at 200 196 asks for a confirmation, which YES gives.
		game.run("key H", item(1, "right"), "click 200 180", item(0, "right"), "click 200 196", YES);
		assertEquals(Set.of("b.png"), names(game.config().getAsJsonArray("favorites")));
		assertFalse(Files.exists(dir.resolve("screenshots/a.png")));
	}

	@Test
	void dataGenerationRunsTheModsGeneratorAndEnds() throws Exception {
		// The system property switches the run to data generation. No commands are sent and the
		// process ends by itself, so the test reads its output to the end and then waits.
		Process process = game.start("-Dfabric-api.datagen");
		String out = new String(process.getInputStream().readAllBytes(), UTF_8);
		assertEquals(0, process.waitFor());
		// One entrypoint and one pack mean the mod's generator ran and created exactly one pack.
		assertTrue(out.contains("datagen: 1 entrypoint(s), 1 pack(s)"), out);
	}

	/**
	 * Only for files that have a tags entry: for a missing one getAsJsonArray gives null here, so
	 * absence is checked with has() instead.
	 */
	private List<String> tags(String file) throws Exception {
		return game.config().getAsJsonObject("tags").getAsJsonArray(file).asList().stream().map(JsonElement::getAsString).toList();
	}

	/**
	 * A set, because the saved order of favorites is not asserted.
	 */
	private static Set<String> names(JsonArray array) {
		return array.asList().stream().map(JsonElement::getAsString).collect(Collectors.toSet());
	}
}
