// Stand-in for Fabric Loader's FabricLoaderImpl: the game folder, and the entrypoints that fabric.mod.json lists.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
	public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
	private Path gameDir;

	public void setGameDir(Path gameDir) throws IOException {
		this.gameDir = gameDir;
		Files.createDirectories(getConfigDir());
	}

	@Override
	public Path getConfigDir() { return gameDir.resolve("config"); }

	/** Reads every fabric.mod.json on the class path. */
	public static List<JsonObject> mods(ClassLoader loader) throws IOException {
		List<JsonObject> mods = new ArrayList<>();
		for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
			try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
				mods.add(JsonParser.parseReader(reader).getAsJsonObject());
			}
		}
		return mods;
	}

	/** Makes an instance of each class that the mods list under this entrypoint key. */
	public <T> List<T> getEntrypoints(String key, Class<T> type) throws Exception {
		List<T> entrypoints = new ArrayList<>();
		for (JsonObject mod : mods(getClass().getClassLoader())) {
			JsonObject all = mod.getAsJsonObject("entrypoints");
			if (all == null || !all.has(key)) continue;
			// Only plain string entries are read here. Fabric also accepts object entries with an
			// adapter and a value, and Class::member references, which this loop does not handle.
			for (JsonElement name : all.getAsJsonArray(key)) {
				Class<?> entrypoint = Class.forName(name.getAsString(), true, getClass().getClassLoader());
				entrypoints.add(type.cast(entrypoint.getDeclaredConstructor().newInstance()));
			}
		}
		return entrypoints;
	}
}
