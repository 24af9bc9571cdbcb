// Stand-in for the game's resource manager: reads the assets/<namespace>/ files of every class path entry.
package net.minecraft.client.main;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Assets {
	private static Map<String, String> language;
	private static Set<String> soundIds;

	/** The en_us.json entries of every namespace. */
	public static synchronized Map<String, String> language() {
		if (language == null) {
			language = new HashMap<>();
			// Where two class path entries give the same key, the later entry wins. The game
			// orders entries by resource pack priority and lays the chosen language over en_us.
			read("lang/en_us.json", (namespace, json) -> json.keySet().forEach(key -> language.put(key, json.get(key).getAsString())));
		}
		return language;
	}

	/** The sound events that some sounds.json defines, as namespace:path. */
	public static synchronized Set<String> soundIds() {
		// Only the keys of each sounds.json are kept; the sound files they name are neither read
		// nor checked.
		if (soundIds == null) {
			soundIds = new HashSet<>();
			read("sounds.json", (namespace, json) -> json.keySet().forEach(path -> soundIds.add(namespace + ":" + path)));
		}
		return soundIds;
	}

	private interface JsonConsumer {
		void accept(String namespace, JsonObject json);
	}

	private static void read(String path, JsonConsumer consumer) {
		Pattern pattern = Pattern.compile("assets/([a-z0-9_.-]+)/" + Pattern.quote(path));
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			File file = new File(entry);
			try {
				if (file.isDirectory()) {
					File[] namespaces = new File(file, "assets").listFiles();
					for (File namespace : namespaces == null ? new File[0] : namespaces) {
						File json = new File(namespace, path);
						if (json.isFile()) parse(namespace.getName(), Files.newInputStream(json.toPath()), consumer);
					}
				} else if (file.isFile()) {
					try (JarFile jar = new JarFile(file)) {
						for (ZipEntry zip : Collections.list(jar.entries())) {
							Matcher matcher = pattern.matcher(zip.getName());
							if (matcher.matches()) parse(matcher.group(1), jar.getInputStream(zip), consumer);
						}
					}
				}
			} catch (IOException e) {
				System.out.println("Failed to read " + path + " in " + entry + ": " + e.getMessage());
			}
		}
	}

	private static void parse(String namespace, InputStream in, JsonConsumer consumer) throws IOException {
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			consumer.accept(namespace, JsonParser.parseReader(reader).getAsJsonObject());
		}
	}
}
