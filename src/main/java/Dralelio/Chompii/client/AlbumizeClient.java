package Dralelio.Chompii.client;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_642;
import org.lwjgl.glfw.GLFW;

public class AlbumizeClient implements ClientModInitializer {
	private static class_304 openGalleryKey;
	private static WatchService watchService;
	private static ScheduledExecutorService executor;
	private static File lastProcessedFile;
	private static long lastProcessedTime;
	
	// Flash effect tracking
	public static long flashStartTime = -1;
	public static final long FLASH_DURATION_MS = 1000;

	@Override
	public void onInitializeClient() {
		// Register keybinding (default: H key)
		openGalleryKey = KeyBindingHelper.registerKeyBinding(new class_304(
			"key.albumize.open_gallery",
			class_3675.class_307.field_1668,
			GLFW.GLFW_KEY_H,
			"category.albumize.general"
		));

		// Register tick event to check for keybinding press
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			while (openGalleryKey.method_1436()) {
				if (client.field_1755 == null) {
					client.method_1507(new AlbumizeGalleryScreen());
				}
			}
		});
		// Start file monitoring for automatic screenshot organization
		startScreenshotOrganizer();
	}

	/**
	 * Starts monitoring the screenshots folder for new files
	 * using a polling approach
	 */
	private void startScreenshotOrganizer() {
		executor = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "Albumize-ScreenshotOrganizer");
			t.setDaemon(true);
			return t;
		});
		
		// Poll every second to quickly detect new screenshots
		executor.scheduleWithFixedDelay(this::organizeRecentScreenshots, 1, 1, TimeUnit.SECONDS);
	}
	
	/**
	 * Polls for recently modified screenshots and organizes them.
	 */
	private void organizeRecentScreenshots() {
		class_310 client = class_310.method_1551();
		if (client == null) return;
		
		File gameDir = client.field_1697;
		File screenshotsDir = new File(gameDir, "screenshots");
		
		if (!screenshotsDir.exists() || !screenshotsDir.isDirectory()) {
			return;
		}
		
		// Walk the folder tree (but skip Singleplayer/Multiplayer)
		try {
			Files.walkFileTree(screenshotsDir.toPath(), new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					// Only process files directly in screenshots folder (not in subfolders)
					if (file.getParent().equals(screenshotsDir.toPath()) && 
						file.toString().toLowerCase().endsWith(".png")) {
						
						long fileTime = attrs.lastModifiedTime().toMillis();
						long currentTime = System.currentTimeMillis();
						
						// Only organize files modified in the last 5 seconds
						if (currentTime - fileTime < 5000) {
							// Check if this file was already processed (avoid duplicates)
							if (lastProcessedFile == null || 
								!file.toFile().equals(lastProcessedFile) ||
								fileTime != lastProcessedTime) {
								organizeScreenshot(file.toFile(), client);
								lastProcessedFile = file.toFile();
								lastProcessedTime = fileTime;
							}
						}
					}
					return FileVisitResult.CONTINUE;
				}
				
				@Override
				public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
					// Skip Singleplayer and Multiplayer directories
					if (!dir.equals(screenshotsDir.toPath()) && 
						(dir.getFileName().toString().equals("Singleplayer") || 
						 dir.getFileName().toString().equals("Multiplayer"))) {
						return FileVisitResult.SKIP_SUBTREE;
					}
					return FileVisitResult.CONTINUE;
				}
			});
		} catch (IOException e) {
			// Silent fail
		}
	}

	/**
	 * Organizes a single screenshot file into the appropriate folder
	 */
	private void organizeScreenshot(File screenshotFile, class_310 client) {
		if (client == null) return;
		
		File screenshotsDir = screenshotFile.getParentFile();
		Path targetDir = screenshotsDir.toPath();
		
		if (client.method_1542() && client.method_1576() != null) {
			// Singleplayer - use world name
			String worldName = client.method_1576().method_27728().method_150();
			worldName = sanitizeFileName(worldName);
			targetDir = screenshotsDir.toPath().resolve("Singleplayer").resolve(worldName);
		} else if (client.method_1558() != null) {
			// Multiplayer - use server address
			class_642 serverInfo = client.method_1558();
			String serverAddress = serverInfo.field_3761;
			serverAddress = sanitizeFileName(serverAddress);
			targetDir = screenshotsDir.toPath().resolve("Multiplayer").resolve(serverAddress);
		}
		
		// Only organize if we're in a known context (not main menu)
		if (!targetDir.equals(screenshotsDir.toPath())) {
			try {
							
				// Create target directory if it doesn't exist
				targetDir.toFile().mkdirs();
							
				// Move the screenshot
				Path targetFile = targetDir.resolve(screenshotFile.getName());
				if (!targetFile.toFile().exists()) {
					Files.move(screenshotFile.toPath(), targetFile, StandardCopyOption.ATOMIC_MOVE);
				}
							
			} catch (Exception e) {
				System.err.println("Albumize: Failed to organize screenshot: " + e.getMessage());
			}
		}
	}
		
	/**
	 * Sanitizes a filename by removing invalid characters
	 */
	private String sanitizeFileName(String name) {
		if (name == null || name.isEmpty()) {
			return "Unknown";
		}
		// Remove invalid filename characters
		return name.replaceAll("[<>:\"/\\\\|?*]", "_").trim();
	}
}
