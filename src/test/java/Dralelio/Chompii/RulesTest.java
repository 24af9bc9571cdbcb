/*
 * AlbumizeConfig is tested inside this JVM, with the loader's game folder pointed at a temporary
 * one. The organizer and the combined gallery filters are tested through Game's separate process.
 * Each config test writes JSON, loads it, changes it through a method and loads again from disk,
 * so a passing check shows the change was saved, not only held in memory.
 */
package Dralelio.Chompii;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import Dralelio.Chompii.client.AlbumizeConfig;
import net.fabricmc.loader.impl.FabricLoaderImpl;

/** The rules that the jobs rest on, where a fault would hide. */
class RulesTest {
	@Nested
	class Config {
		/**
		 * Static, so every Config test shares one folder, set once as the game folder. Each load
		 * overwrites the file, so no test sees another test's data.
		 */
		@TempDir static Path gameDir;

		@BeforeAll
		static void configFolder() throws Exception { FabricLoaderImpl.INSTANCE.setGameDir(gameDir); }

		private AlbumizeConfig load(String json) throws Exception {
			Files.writeString(gameDir.resolve("config/albumize.json"), json);
			return AlbumizeConfig.load();
		}

		@Test
		void aFileWithoutItsMapsLoadsThemEmpty() throws Exception {
			// Null maps in the file must come back as empty ones that still accept additions and
			// save them.
			AlbumizeConfig config = load("{\"tags\": null, \"recentlyUsedTags\": null, \"recentlyViewed\": null}");
			assertEquals(List.of(), config.getTags("a.png"));
			assertEquals(List.of(), config.getRecentlyUsedTags());
			config.addToRecentlyViewed("a.png");
			assertEquals(Set.of("a.png"), AlbumizeConfig.load().recentlyViewed.keySet());
		}

		@Test
		void recentListsKeepTheirCapsByDroppingTheOldest() throws Exception {
			// The numbers order the entries, with higher meaning newer. With caps of 2, adding
			// fresh drops old (1) and adding b.png drops old.png (3).
			AlbumizeConfig config = load("{\"maxRecentlyUsedTags\": 2, \"recentlyUsedTags\": {\"mid\": 2, \"old\": 1},"
				+ " \"maxRecentlyViewed\": 2, \"recentlyViewed\": {\"new.png\": 9, \"old.png\": 3}}");
			config.addTag("a.png", "fresh");
			config.addToRecentlyViewed("b.png");
			AlbumizeConfig saved = AlbumizeConfig.load();
			// Recently used tags come back newest first.
			assertEquals(List.of("fresh", "mid"), saved.getRecentlyUsedTags());
			assertEquals(Set.of("new.png", "b.png"), saved.recentlyViewed.keySet());
		}

		@Test
		void removingTheLastTagRemovesTheEntry() throws Exception {
			AlbumizeConfig config = load("{\"tags\": {\"a.png\": [\"x\", \"y\"]}}");
			config.removeTag("a.png", "x");
			assertEquals(List.of("y"), AlbumizeConfig.load().getTags("a.png"));
			config.removeTag("a.png", "y");
			assertFalse(AlbumizeConfig.load().tags.containsKey("a.png"));
		}
	}

	@Test
	void theOrganizerMovesOnlyNewTopLevelScreenshotsAndNeverOverwrites(@TempDir Path dir) throws Exception {
		Game game = new Game(dir);
		// old.png, 60 s old, stays at the top, and so does nested.png in its own folder. same.png
		// stays because its target already exists. The name My:World* becomes My_World_, with each
		// : and * turned into an underscore.
		Path old = game.shot("old.png", JobsTest.RED, 60);
		Path nested = game.shot("Other/nested.png", JobsTest.RED, 0);
		Path existing = game.shot("Singleplayer/My_World_/same.png", JobsTest.BLUE, 100);
		Path same = game.shot("same.png", JobsTest.GREEN, 0);
		game.shot("new.png", JobsTest.GREEN, 0);
		game.run("join world My:World*", "wait 2500");
		assertTrue(Files.exists(old) && Files.exists(nested) && Files.exists(same));
		assertTrue(Files.exists(dir.resolve("screenshots/Singleplayer/My_World_/new.png")));
		// The file already at the target keeps its BLUE pixels, so it was not overwritten.
		assertEquals(JobsTest.BLUE, game.pixel("screenshots/Singleplayer/My_World_/same.png", 1, 1));
	}

	@Test
	void theGalleryFiltersTogether(@TempDir Path dir) throws Exception {
		Game game = new Game(dir);
		// The date window runs from 1000 s to 100 s ago. s1 (200 s) and s6 (300 s) pass every
		// filter, and the tag matches regardless of case. s2's tag is sunsets, which is not an
		// exact match; s3 is too old, s4 is multiplayer and s5 is too new.
		long now = System.currentTimeMillis();
		Files.createDirectories(dir.resolve("config"));
		Files.writeString(dir.resolve("config/albumize.json"), "{\"filterTag\": \"Sunset\", \"filterWorldType\": \"singleplayer\","
			+ " \"filterDateFrom\": " + (now - 1_000_000) + ", \"filterDateTo\": " + (now - 100_000) + ", \"favorites\": [\"s6.png\"],"
			+ " \"tags\": {\"s1.png\": [\"sunset\"], \"s2.png\": [\"sunsets\"], \"s3.png\": [\"SUNSET\"], \"s4.png\": [\"Sunset\"],"
			+ " \"s5.png\": [\"sunset\"], \"s6.png\": [\"beach\", \"SunSet\"]}}");
		game.shot("Singleplayer/W/s1.png", JobsTest.RED, 200);
		game.shot("Singleplayer/W/s2.png", JobsTest.GREEN, 250);
		game.shot("Singleplayer/W/s3.png", JobsTest.BLUE, 2000);
		game.shot("Multiplayer/host/s4.png", 0xE0E020, 400);
		game.shot("Singleplayer/W/s5.png", 0x20E0E0, 10);
		game.shot("Singleplayer/W/s6.png", 0xE020E0, 300);
		game.run("key H", game.list("all"), JobsTest.FAVORITES_ONLY, game.list("favorites"));
		// Newest first, that gives s1 and then s6. Only s6 is a favorite, so it alone remains
		// under FAVORITES_ONLY.
		assertEquals(List.of(JobsTest.RED, 0xE020E0), game.listed("all"));
		assertEquals(List.of(0xE020E0), game.listed("favorites"));
	}
}
