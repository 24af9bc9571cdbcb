package Dralelio.Chompii.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;
import org.lwjgl.glfw.GLFW;

public class AlbumizeConfig {
  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
  private static final File FILE = new File(
      FabricLoader.getInstance().getConfigDir().toFile(),
      "albumize.json"
  );

  public Set<String> favorites = new HashSet<>();
  public boolean sortByDate = true;
  public String sortOrder = "DESC";      // DESC (newest first) or ASC (oldest first)
  public String nameSortOrder = "ASC";   // ASC (A-Z) or DESC (Z-A)
  public String theme = "dark";

  // Manual color overrides
  public int bgColor      = 0xFF121212; // default for dark
  public int accentColor  = 0xFFB00000; // default for dark (red)
  public int textColor    = 0x00FFFFFF; // default for dark text
  public int panelColor   = 0xFF0A0A0A; // default panel for dark

  // Maps screenshot filename -> list of tags
  public Map<String, List<String>> tags = new HashMap<>();
  
  // Recently used tags: tag name -> timestamp when last used (newer = more recent)
  public Map<String, Long> recentlyUsedTags = new LinkedHashMap<>();
  public int maxRecentlyUsedTags = 20;

  // Recently viewed screenshots: filename -> timestamp when last viewed (newer = more recent)
  public Map<String, Long> recentlyViewed = new LinkedHashMap<>();
  public int maxRecentlyViewed = 50;

  // Keyboard shortcut overrides (GLFW key codes)
  public int keyOpenScreenshot = GLFW.GLFW_KEY_ENTER;
  public int keyDelete = GLFW.GLFW_KEY_DELETE;
  public int keyToggleFavorite = GLFW.GLFW_KEY_F;

  // Filter settings
  public boolean filterFavoritesOnly = false;
  public String filterWorldType = "all";
  public long filterDateFrom = 0; // 0 means no filter
  public long filterDateTo = 0; // 0 means no filter
  public String filterTag = null; // null means no filter

  /**
   * Any read or parse failure falls back to defaults, and the next save overwrites the file with
   * them. An empty file makes fromJson return null, so the field access below throws and lands in
   * the same fallback.
   */
  public static AlbumizeConfig load() {
    if (FILE.exists()) {
      try (FileReader r = new FileReader(FILE)) {
        // Fields absent from the JSON keep their initializer values. Only an explicit null leaves
        // a map null, and later map calls would then throw.
        AlbumizeConfig config = GSON.fromJson(r, AlbumizeConfig.class);
        // Ensure maps are initialized
        if (config.tags == null) {
          config.tags = new HashMap<>();
        }
        if (config.recentlyUsedTags == null) {
          config.recentlyUsedTags = new LinkedHashMap<>();
        }
        if (config.recentlyViewed == null) {
          config.recentlyViewed = new LinkedHashMap<>();
        }
        return config;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return new AlbumizeConfig();
  }

  /**
   * Failures are only printed, so callers are not told the write was lost.
   */
  public void save() {
    try (FileWriter w = new FileWriter(FILE)) {
      GSON.toJson(this, w);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void addTag(String filename, String tag) {
    // Duplicates are not checked, so tagging a file twice stores the tag twice.
    tags.computeIfAbsent(filename, k -> new ArrayList<>()).add(tag);
    // Update recently used tags
    recentlyUsedTags.put(tag, System.currentTimeMillis());
    // Limit the number of recently used tags
    if (recentlyUsedTags.size() > maxRecentlyUsedTags) {
      // Remove oldest
      String oldest = recentlyUsedTags.entrySet().stream()
          .min(Map.Entry.comparingByValue())
          .map(Map.Entry::getKey)
          .orElse(null);
      // Only one entry is evicted per call, so a lowered limit shrinks the map by one per new tag.
      // On equal timestamps, the first entry found is evicted.
      if (oldest != null) {
        recentlyUsedTags.remove(oldest);
      }
    }
    save();
  }
  
  /**
   * Gets a list of recently used tags, sorted by most recent first
   * @return list of tag names (newest first)
   */
  public List<String> getRecentlyUsedTags() {
    return recentlyUsedTags.entrySet().stream()
        .sorted(Map.Entry.<String, Long>comparingByValue().reversed()) // newest first
        .map(Map.Entry::getKey)
        .collect(Collectors.toList());
  }

  public void removeTag(String filename, String tag) {
    List<String> fileTags = tags.get(filename);
    if (fileTags != null) {
      // Only the first occurrence is removed. Nothing is saved when the file had no tags.
      fileTags.remove(tag);
      if (fileTags.isEmpty()) tags.remove(filename);
      save();
    }
  }

  public List<String> getTags(String filename) {
    // An untagged file gets a fresh list each call, so adding to it is not stored. A tagged file
    // returns the stored list itself.
    return tags.getOrDefault(filename, new ArrayList<>());
  }
  
  /**
   * Adds a screenshot to the recently viewed list
   * @param filename the screenshot filename to mark as viewed
   */
  public void addToRecentlyViewed(String filename) {
    // Viewing a file already in the map only refreshes its timestamp and does not grow the map.
    recentlyViewed.put(filename, System.currentTimeMillis());
    // Limit the number of recently viewed items
    if (recentlyViewed.size() > maxRecentlyViewed) {
      // Remove oldest
      String oldest = recentlyViewed.entrySet().stream()
          .min(Map.Entry.comparingByValue())
          .map(Map.Entry::getKey)
          .orElse(null);
      if (oldest != null) {
        recentlyViewed.remove(oldest);
      }
    }
    save();
  }
}
