/*
 * Shows a gallery window for the PNG files found by walking the screenshots folder, with a
 * scrollable list, an image preview and actions to open, copy, rename, favorite, reveal or delete
 * the selected file. loadScreenshots fills screenshots, sortScreenshots orders it, and
 * filterScreenshots narrows it into filteredScreenshots, which the list, the selection index and
 * the preview all read. Favorites, tags, sort choices, filters and colors live in one
 * AlbumizeConfig object that is saved after changes. Flags for renaming, settings, the tags dialog
 * and the context menu decide what is drawn and which handler takes input, and the click handler
 * recomputes the geometry the render methods draw.
 */
package Dralelio.Chompii.client;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_370;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Fixed 800 by 500 window centered on the screen, with a 200-pixel left panel holding the search
 * row, the list and the favorite and sort buttons; the preview and action buttons fill the rest.
 */
@SuppressWarnings("unused")
public class AlbumizeGalleryScreen extends class_437 {
    /**
     * Most positions in the render methods, hit tests and button layout are offsets built from
     * these sizes, so changing one moves the drawn parts and their click areas together; the
     * 400-pixel list height is written separately in renderSidebar and method_25401.
     */
    private static final int WINDOW_WIDTH = 800;
    private static final int WINDOW_HEIGHT = 500;
    private static final int LEFT_PANEL_WIDTH = 200;
    
    /**
     * Top-left corner of the centered window, computed in method_25426 from the current screen
     * size; the rename field is the exception and is centered on the whole screen instead.
     */
    private int windowX, windowY;
    /**
     * Every PNG entry found on disk, in sorted order and rebuilt by loadScreenshots;
     * filteredScreenshots holds the subset that passes the current filters, and selectedIndex,
     * list drawing and list clicks all index into that subset, not this list.
     */
    private final List<ScreenshotEntry> screenshots = new ArrayList<>();
    private final List<ScreenshotEntry> filteredScreenshots = new ArrayList<>();
    private final AlbumizeConfig config;
    
    /**
     * selectedScreenshot and selectedIndex are set together by selectScreenshot; -1 with null
     * means no selection, which is the state filterScreenshots leaves when no entry passes.
     */
    private ScreenshotEntry selectedScreenshot = null;
    private int selectedIndex = -1;
    /**
     * Pixels the list has scrolled up; rows are 25 pixels apart, so an offset of 50 hides the
     * first two rows. Clamped in method_25401 so it never goes below 0.
     */
    private int listScrollOffset = 0;
    /**
     * When true, filterScreenshots keeps only names found in config.favorites; flipped by the star
     * button built in method_25426, which also relabels itself.
     */
    private boolean showFavoritesOnly = false;
    
    /**
     * Id under which loadPreview registers previewTexture; a null id makes renderPreviewArea draw
     * nothing. imgWidth and imgHeight are the decoded pixel size, used for the aspect-ratio fit
     * and the metadata line.
     */
    private class_2960 previewTextureId = null;
    private class_1043 previewTexture = null;
    private int imgWidth, imgHeight;
    /**
     * Text for the metadata line, computed once per selection in selectScreenshot so the render
     * method only formats stored strings.
     */
    private String fileSizeStr = "";
    private String fileDateStr = "";
    
    private class_342 searchField;
    private class_342 renameField;
    /**
     * Each of isRenaming, showSettings, showTagsDialog and showContextMenu switches method_25394
     * and the input handlers into a different mode; contextMenuX and contextMenuY are the mouse
     * position of the right click that opened the menu.
     */
    private boolean isRenaming = false;
    private boolean showContextMenu = false;
    private int contextMenuX = 0, contextMenuY = 0;
    
    // Drag and drop
    private boolean isDragging = false;
    /**
     * isDragging and draggedScreenshot are set by a left click on a list row and cleared in
     * method_25406 for button 0; while set, method_25403 returns true for left-button drags, so
     * the slider logic after it is skipped.
     */
    private ScreenshotEntry draggedScreenshot = null;
    
    // Settings panel
    private class_4185 settingsButton;
    
    
    
    // Color customization slider
    private boolean isDraggingColorSlider = false;
    /**
     * isDraggingColorSlider is set when a slider track is pressed in the settings panel;
     * method_25403 then keeps rewriting the channel chosen here until method_25406 clears the flag
     * for button 0.
     */
    private int draggingSliderType = 0; // 0=R, 1=G, 2=B
    
    // Double-click detection
    private long lastClickTime = 0;
    /**
     * A second left click on the already selected row sooner than this after the previous click
     * counts as a double click; lastClickTime is set to 0 after one so a third quick click starts
     * a new pair.
     */
    private static final long DOUBLE_CLICK_TIME = 300; // milliseconds
    
    // Keyboard navigation
    private int focusedButtonIndex = -1;
    /**
     * Buttons cycled by Tab in method_25404; focusedButtonIndex starts at -1, so the first Tab
     * focuses index 0 and, with six buttons, the seventh press wraps back to 0.
     */
    private List<class_4185> tabbableButtons = new ArrayList<>();
    private boolean showSettings = false;
    
    // Tags dialog state
    private class_4185 tagsButton;
    /**
     * While true, the tags dialog is drawn over everything and claims all clicks and keys.
     * currentTags is a copy made in openTagsDialog and edited alongside config, so the dialog
     * shows changes without reading the tags again.
     */
    private boolean showTagsDialog = false;
    private class_342 tagInputField;
    private List<String> currentTags = new ArrayList<>(); // Tags for selected screenshot
    
    /**
     * Loads the saved settings once; this config object is then changed in place and saved by the
     * actions below, and AlbumizeButton reads its colors from it while drawing.
     */
    public AlbumizeGalleryScreen() {
        super(class_2561.method_43470("Albumize Gallery"));
        this.config = AlbumizeConfig.load();
    }
    
    @Override public boolean method_25421() { return true; }
    
    /**
     * Builds the layout from the current screen size: centers the window, creates the search,
     * rename and tag fields and the buttons, adjusts light-theme colors, then loads the file list.
     * For a 1000 by 700 screen, windowX is (1000 - 800) / 2 = 100 and windowY is (700 - 500) / 2 =
     * 100.
     */
    @Override
    protected void method_25426() {
        windowX = (this.field_22789 - WINDOW_WIDTH) / 2;
        windowY = (this.field_22790 - WINDOW_HEIGHT) / 2;
        
        // Tags button (add to left of search field)
        this.tagsButton = new AlbumizeButton(windowX + 10, windowY + 30, 40, 18, class_2561.method_43470("Tags"), b -> openTagsDialog()).setBlended(true);
        this.method_37063(tagsButton);
        
        // Clean minimal search bar - shifted right to make room for tags button
        searchField = new class_342(this.field_22793, windowX + 52, windowY + 30, LEFT_PANEL_WIDTH - 62, 18, class_2561.method_43470(""));
        // Each text change reruns filterScreenshots, so the list narrows as the user types, with
        // no separate search action.
        searchField.method_1863(s -> filterScreenshots());
        searchField.method_47404(class_2561.method_43470("Search..."));
        // Set text color for visibility
        searchField.method_1868(0xFFFFFFFF); // White text
        // Registered with method_25429 rather than method_37063, and drawn by hand in method_25394
        // only while no overlay is open.
        this.method_25429(searchField);
        
        // Clean modern rename field
        renameField = new class_342(this.field_22793, this.field_22789/2 - 100, this.field_22790/2 - 10, 200, 20, class_2561.method_43470(""));
        renameField.method_1862(false);
        renameField.method_1868(0xFFFFFFFF); // White text
        this.method_25429(renameField);
        
        // Tag input field (for tags dialog)
        tagInputField = new class_342(this.field_22793, 0, 0, 200, 20, class_2561.method_43470(""));
        tagInputField.method_47404(class_2561.method_43470("Enter tag name..."));
        tagInputField.method_1862(false);
        tagInputField.method_1868(0xFFFFFFFF); // White text
        this.method_25429(tagInputField);
        
        // Action buttons
        int btnX = windowX + LEFT_PANEL_WIDTH + 10;
        int btnY = windowY + WINDOW_HEIGHT - 35;
        
        class_4185 copyBtn = new AlbumizeButton(btnX, btnY, 50, 20, class_2561.method_43470("Copy"), b -> copyToClipboard());
        class_4185 renameBtn = new AlbumizeButton(btnX + 55, btnY, 60, 20, class_2561.method_43470("Rename"), b -> startRename());
        class_4185 folderBtn = new AlbumizeButton(btnX + 120, btnY, 80, 20, class_2561.method_43470("Folder"), b -> openFolder());
        class_4185 deleteBtn = new AlbumizeButton(btnX + 205, btnY, 55, 20, class_2561.method_43470("Delete"), b -> confirmDelete());
        
        // Settings button (top right)
        this.settingsButton = new AlbumizeButton(windowX + WINDOW_WIDTH - 42, windowY + 5, 17, 17, class_2561.method_43470("\u2699"), b -> toggleSettings());
        
        // Close button with better styling (smaller)
        class_4185 closeBtn = new AlbumizeButton(windowX + WINDOW_WIDTH - 22, windowY + 5, 17, 17, class_2561.method_43470("X"), b -> this.method_25419());
        
        // Favorites controls with better spacing
        class_4185 favoriteBtn = new AlbumizeButton(windowX + 10, windowY + WINDOW_HEIGHT - 35, 60, 20, class_2561.method_43470("Favorite"), b -> toggleFavorite());
        // Flips the favorites-only flag, relabels itself from the new value, then refilters; the
        // label is also chosen from the flag when the button is built, so label and flag start and
        // stay in step.
        class_4185 favFilterBtn = new AlbumizeButton(windowX + 10 + 62, windowY + WINDOW_HEIGHT - 35, 45, 20, class_2561.method_43470(showFavoritesOnly ? "\u2605" : "\u2606"), b -> { showFavoritesOnly = !showFavoritesOnly; b.method_25355(class_2561.method_43470(showFavoritesOnly ? "\u2605" : "\u2606")); filterScreenshots(); });
        
        // Sort controls with better spacing
        class_4185 sortTypeBtn = new AlbumizeButton(windowX + 10 + 62 + 48, windowY + WINDOW_HEIGHT - 35, 50, 20, class_2561.method_43470(config.sortByDate ? "Date" : "Name"), b -> toggleSort(b));
        class_4185 sortOrderBtn = new AlbumizeButton(windowX + 10 + 62 + 48 + 52, windowY + WINDOW_HEIGHT - 35, 20, 20, class_2561.method_43470(getSortOrderSymbol()), b -> toggleSortOrder(b));
        
        this.method_37063(copyBtn);
        this.method_37063(renameBtn);
        this.method_37063(folderBtn);
        this.method_37063(deleteBtn);
        this.method_37063(settingsButton);
        this.method_37063(closeBtn);
        this.method_37063(favoriteBtn);
        this.method_37063(favFilterBtn);
        this.method_37063(sortTypeBtn);
        this.method_37063(sortOrderBtn);
        
        // Store buttons for keyboard navigation (settingsButton excluded - no tabbing to settings)
        this.tabbableButtons = Arrays.asList(copyBtn, renameBtn, folderBtn, deleteBtn, favoriteBtn, sortTypeBtn);
        
        // Fix theme colors if needed
        if (config.theme.equals("light") && config.bgColor == 0xFF121212) {
            config.bgColor = 0xFFF5F5F5;
            config.panelColor = 0xFFE0E0E0;
            config.textColor = 0xFF000000;
            config.accentColor = 0xFF2196F3;
            config.save();
        }
        
        // Comes after the fields are built because loadScreenshots ends in filterScreenshots,
        // which reads searchField's text.
        loadScreenshots();
    }
    
    /**
     * Out-of-range indexes are ignored, so Up on row 0 or Down on the last row leaves the
     * selection as it is. The size uses integer division: a 2,500,000-byte file shows as 2441 KB.
     * Each call decodes the file again through loadPreview and adds the name to config's recently
     * viewed list.
     */
    private void selectScreenshot(int index) {
        if (index < 0 || index >= filteredScreenshots.size()) return;
        selectedIndex = index;
        selectedScreenshot = filteredScreenshots.get(index);
        this.fileSizeStr = (selectedScreenshot.file.length() / 1024) + " KB";
        this.fileDateStr = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(selectedScreenshot.file.lastModified()));
        loadPreview(selectedScreenshot);
        // Track recently viewed
        if (selectedScreenshot != null) {
            config.addToRecentlyViewed(selectedScreenshot.file.getName());
        }
    }
    
    
    /**
     * Closes the previous texture before decoding the new file, then registers the new one. An
     * IOException from opening or decoding is swallowed, leaving imgWidth and imgHeight at their
     * previous values; the stream is closed by try-with-resources either way.
     */
    private void loadPreview(ScreenshotEntry entry) {
        if (previewTexture != null) previewTexture.close();
        try (InputStream stream = Files.newInputStream(entry.file.toPath())) {
            class_1011 image = class_1011.method_4309(stream);
            imgWidth = image.method_4307(); imgHeight = image.method_4323();
            previewTexture = new class_1043(image);
            // The id path is "p_" plus the current time in milliseconds, so loads in different
            // milliseconds register under different ids.
            previewTextureId = class_2960.method_60655("albumize", "p_" + System.currentTimeMillis());
            class_310.method_1551().method_1531().method_4616(previewTextureId, previewTexture);
        } catch (IOException ignored) {}
    }
    
    /**
     * Routes typed characters by mode: the rename field first, then the tag field when it has
     * focus, then the search field unless an overlay is open. In rename mode, and while the tag
     * field has focus, each character is consumed even if the field rejects it, so none reaches
     * super.method_25400.
     */
    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Handle renaming mode
        if (isRenaming) {
            // Forcing focus on each character means text still lands in renameField if another
            // widget took focus after startRename.
            renameField.method_25365(true);
            if (renameField.method_25400(chr, modifiers)) {
                return true;
            }
            // If renameField didn't handle it, still return true to prevent fallthrough
            return true;
        }
        
        // Handle tags dialog mode
        if (showTagsDialog && tagInputField != null && tagInputField.method_25370()) {
            if (tagInputField.method_25400(chr, modifiers)) {
                return true;
            }
            return true;
        }
        
        // Only allow search field to get input if not in any dialog/settings mode
        if (!showSettings && !showTagsDialog) {
            if (searchField.method_25400(chr, modifiers)) {
                return true;
            }
        }
        
        return super.method_25400(chr, modifiers);
    }
    
    /**
     * Keys are handled in a fixed order: rename mode, then the tags dialog, then the search field,
     * then arrows and shortcuts. The first two modes return true for every key, so Delete, F and
     * the other shortcuts cannot act on a file while either is open. Each shortcut accepts the key
     * code saved in config or a fixed GLFW key.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Handle renaming mode first
        if (isRenaming) {
            // Ensure rename field is focused
            renameField.method_25365(true);
            
            // Handle Enter and Escape for rename
            if (keyCode == GLFW.GLFW_KEY_ENTER) {
                // Enter commits through applyRename, which also leaves rename mode and reloads the
                // list on a real name change.
                applyRename();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                isRenaming = false;
                renameField.method_1862(false);
                renameField.method_25365(false);
                return true;
            }
            
            // Let the field handle backspace and delete
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE || keyCode == GLFW.GLFW_KEY_DELETE) {
                if (renameField.method_25404(keyCode, scanCode, modifiers)) {
                    return true;
                }
            }
            
            // Let rename field handle all other input (arrows, etc.)
            if (renameField.method_25404(keyCode, scanCode, modifiers)) {
                return true;
            }
            
            // If field didn't handle it, still return true to prevent fallthrough
            return true;
        }
        
        // Handle tags dialog mode
        if (showTagsDialog && tagInputField != null) {
            // Let tag input field handle first
            if (tagInputField.method_25404(keyCode, scanCode, modifiers)) {
                return true;
            }
            // Then handle Enter and Escape
            if (keyCode == GLFW.GLFW_KEY_ENTER) {
                addTagFromInput();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                showTagsDialog = false;
                tagInputField.method_1862(false);
                tagInputField.method_25365(false);
                return true;
            }
            return true;
        }
        
        // In settings mode, don't allow search field to capture input
        if (!showSettings && !showTagsDialog) {
            // typing records whether the field had focus before this key, so a key that only now
            // moves focus into the field is not counted as typed into it. GLFW codes 32 to 126
            // cover space, digits, letters and punctuation, so such a key pressed while the field
            // lacks focus moves focus there.
            boolean typing = searchField.method_25370();
            // Only allow search field input if user is actively typing (not navigating)
            // Skip arrow keys and escape
            if (keyCode != GLFW.GLFW_KEY_DOWN && keyCode != GLFW.GLFW_KEY_UP && 
                keyCode != GLFW.GLFW_KEY_ESCAPE &&
                !searchField.method_25370() && keyCode >= 32 && keyCode <= 126) {
                // Only focus on printable keys, not control keys
                searchField.method_25365(true);
            }
            
            // Let search field handle input if it's focused and user is typing; printable keys typed into it are its own
            if (searchField.method_25404(keyCode, scanCode, modifiers) || (typing && keyCode >= 32 && keyCode <= 126)) {
                // Returning true when the field already had focus and the key is printable stops
                // letters typed into the search box from also firing the F, O or slash shortcuts
                // below.
                return true;
            }
        }
        
        // Navigation with arrow keys (always work)
        if (keyCode == GLFW.GLFW_KEY_UP) {
            // selectScreenshot ignores -1 and the list size, so these keys stop at the ends; with
            // nothing selected (-1), Down selects row 0. The list does not scroll to follow the
            // selection.
            selectScreenshot(selectedIndex - 1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_DOWN) {
            selectScreenshot(selectedIndex + 1);
            return true;
        }
        
        // Open screenshot in image viewer (Enter or custom key)
        if ((keyCode == config.keyOpenScreenshot || keyCode == GLFW.GLFW_KEY_ENTER) && selectedScreenshot != null) {
            openScreenshotInViewer();
            return true;
        }
        
        // Delete screenshot
        if ((keyCode == config.keyDelete || keyCode == GLFW.GLFW_KEY_DELETE) && selectedScreenshot != null && !isRenaming) {
            confirmDelete();
            return true;
        }
        
        // Tab navigation for buttons
        if (keyCode == GLFW.GLFW_KEY_TAB && !tabbableButtons.isEmpty()) {
            // Example: with six buttons and index 5, (5 + 1) % 6 gives 0, so focus wraps back to
            // Copy.
            focusedButtonIndex = (focusedButtonIndex + 1) % tabbableButtons.size();
            tabbableButtons.get(focusedButtonIndex).method_25365(true);
            return true;
        }
        
        // Favorite with F key
        if ((keyCode == config.keyToggleFavorite || keyCode == GLFW.GLFW_KEY_F) && selectedScreenshot != null && !isRenaming) {
            toggleFavorite();
            return true;
        }
        
        
        // Settings with O or Slash key
        if (keyCode == GLFW.GLFW_KEY_O || keyCode == GLFW.GLFW_KEY_SLASH) {
            // O and slash are checked after the search field, so they act only when that field did
            // not take the key.
            toggleSettings();
            return true;
        }
        
        return super.method_25404(keyCode, scanCode, modifiers);
    }
    
    private void toggleSettings() {
        showSettings = !showSettings;
    }
    
    /**
     * Copies the selected file's tags into currentTags so the dialog can list and edit them; with
     * no selection the list is empty and the dialog shows a hint instead of the add section. The
     * input field is cleared and left without focus, so method_25400 sends it characters only
     * after a click in method_25402 focuses it.
     */
    private void openTagsDialog() {
        showTagsDialog = true;
        // Load tags for selected screenshot
        if (selectedScreenshot != null) {
            currentTags = new ArrayList<>(config.getTags(selectedScreenshot.file.getName()));
        } else {
            currentTags = new ArrayList<>();
        }
        // Reinitialize tag input field
        if (tagInputField != null) {
            tagInputField.method_1852("");
            tagInputField.method_1862(true);
            tagInputField.method_25365(false);
        }
    }
    
    /**
     * Hands the absolute path to the desktop's default handler, chosen from the os.name property:
     * cmd start on Windows, open on macOS and xdg-open elsewhere. The empty quoted title after
     * start keeps cmd from taking the quoted path as a window title. An exception from exec
     * becomes a notice; a handler that starts and fails later is not detected.
     */
    private void openScreenshotInViewer() {
        if (selectedScreenshot == null) return;
        try {
            String os = System.getProperty("os.name").toLowerCase();
            if (os.contains("win")) {
                // Windows - open with default image viewer
                Runtime.getRuntime().exec("cmd /c start \"\" \"" + selectedScreenshot.file.getAbsolutePath() + "\"");
            } else if (os.contains("mac")) {
                // macOS - open with default image viewer
                Runtime.getRuntime().exec(new String[]{"open", selectedScreenshot.file.getAbsolutePath()});
            } else {
                // Linux - open with the desktop's default handler
                Runtime.getRuntime().exec(new String[]{"xdg-open", selectedScreenshot.file.getAbsolutePath()});
            }
        } catch (Exception e) {
            class_310.method_1551().method_1566().method_1999(
                new class_370(class_370.class_9037.field_47588, class_2561.method_43470("Albumize"), class_2561.method_43470("Failed to open image"))
            );
        }
    }
    
    /**
     * Shows the name without a trailing .png so only the base name is edited; applyRename appends
     * .png again. Does nothing with no selection, so the Rename button and menu item are inert
     * then.
     */
    private void startRename() {
        if (selectedScreenshot == null) return;
        isRenaming = true;
        String currentName = selectedScreenshot.file.getName();
        if (currentName.endsWith(".png")) {
            currentName = currentName.substring(0, currentName.length() - 4);
        }
        renameField.method_1852(currentName);
        renameField.method_1862(true);
        renameField.method_1888(true);
        // Ensure the field can receive keyboard input
        this.method_25395(renameField);
        renameField.method_25365(true);
        renameField.method_1875(0);
        renameField.method_1884(renameField.method_1882().length());
    }
    
    /**
     * Leaves rename mode without touching the disk when the trimmed text is empty or equals the
     * current base name. Otherwise the target is the same folder plus the name and .png, and an
     * existing different file stops with a notice. After a successful renameTo, the favorite and
     * tag entries stored under the old bare file name move to the new one. Example: shot.png
     * renamed to "trip" becomes trip.png.
     */
    private void applyRename() {
        if (selectedScreenshot == null) return;
        String newName = renameField.method_1882().trim();
        if (!newName.isEmpty() && !newName.equals(selectedScreenshot.file.getName().replace(".png", ""))) {
            File oldFile = selectedScreenshot.file;
            File newFile = new File(oldFile.getParent(), newName + ".png");
            if (newFile.exists() && !newFile.equals(oldFile)) {
                class_310.method_1551().method_1566().method_1999(
                    new class_370(class_370.class_9037.field_47588, class_2561.method_43470("Albumize"), class_2561.method_43470("File already exists"))
                );
                isRenaming = false;
                renameField.method_1862(false);
                return;
            }
            if (oldFile.renameTo(newFile)) {
                // Update favorites if the old file was favorited
                if (config.favorites.contains(oldFile.getName())) {
                    config.favorites.remove(oldFile.getName());
                    config.favorites.add(newFile.getName());
                    config.save();
                }
                // Move its tags to the new name
                if (config.tags.containsKey(oldFile.getName())) {
                    config.tags.put(newFile.getName(), config.tags.remove(oldFile.getName()));
                    config.save();
                }
                class_310.method_1551().method_1566().method_1999(
                    new class_370(class_370.class_9037.field_47588, class_2561.method_43470("Albumize"), class_2561.method_43470("Renamed successfully"))
                );
            } else {
                class_310.method_1551().method_1566().method_1999(
                    new class_370(class_370.class_9037.field_47588, class_2561.method_43470("Albumize"), class_2561.method_43470("Failed to rename"))
                );
            }
            isRenaming = false;
            renameField.method_1862(false);
            // The list is reloaded whether renameTo succeeded or failed, so the sidebar shows what
            // is actually on disk.
            loadScreenshots();
        } else {
            isRenaming = false;
            renameField.method_1862(false);
        }
    }
    
    /**
     * Reads and decodes the file on a new daemon thread, then does the clipboard work inside
     * class_310.method_1551().execute and posts results as notices the same way. The attempts run
     * in order: WindowsClipboard, then the AWT system clipboard through TransferableImage, then,
     * when AWT is headless or its native library is missing, the file path as text through GLFW.
     * Being a daemon, the thread does not keep the JVM running.
     */
    private void copyToClipboard() {
        if (selectedScreenshot == null) return;
        // Background daemon thread that inherits the current context classloader
        Thread thread = new Thread(() -> {
            try {
                // Ensure file exists and is readable
                if (!selectedScreenshot.file.exists() || !selectedScreenshot.file.canRead()) {
                    class_310.method_1551().execute(() -> {
                        class_310.method_1551().method_1566().method_1999(
                            new class_370(class_370.class_9037.field_47588, class_2561.method_43470("Albumize"), class_2561.method_43470("File not accessible"))
                        );
                    });
                    return;
                }
                
                // Read image - ImageIO.read handles PNG format correctly
                BufferedImage image = ImageIO.read(selectedScreenshot.file);
                // ImageIO.read returns null rather than throwing when no installed reader
                // recognizes the file, so that case needs its own message.
                if (image == null) {
                    class_310.method_1551().execute(() -> {
                        class_310.method_1551().method_1566().method_1999(
                            new class_370(class_370.class_9037.field_47588, class_2561.method_43470("Albumize"), class_2561.method_43470("Failed to read image"))
                        );
                    });
                    return;
                }
                
                // Run clipboard operations on main thread
                class_310.method_1551().execute(() -> {
                    // Method 1: Try the Windows clipboard
                    boolean success = WindowsClipboard.copyImageToClipboard(image);
                    // A false result falls through to the AWT attempt below instead of ending the
                    // copy.
                    if (success) {
                        class_310.method_1551().method_1566().method_1999(
                            new class_370(class_370.class_9037.field_47588, class_2561.method_43470("Albumize"), class_2561.method_43470("Copied to Clipboard"))
                        );
                        return;
                    }
                    
                    // Method 2: Fallback to standard Java clipboard
                    try {
                        TransferableImage transferable = new TransferableImage(image);
                        Toolkit.getDefaultToolkit()
                            .getSystemClipboard()
                            .setContents(transferable, null);
                        class_310.method_1551().method_1566().method_1999(
                            new class_370(class_370.class_9037.field_47588, class_2561.method_43470("Albumize"), class_2561.method_43470("Copied to Clipboard"))
                        );
                    } catch (HeadlessException | UnsatisfiedLinkError e) {
                        // Fallback to copying the file path via GLFW when Java clipboard fails (no AWT available)
                        try {
                            // Catching HeadlessException and UnsatisfiedLinkError apart from other
                            // exceptions lets a missing AWT still give a partial result: the path
                            // text instead of the image.
                            long window = class_310.method_1551().method_22683().method_4490();
                            String filePath = selectedScreenshot.file.getAbsolutePath();
                            GLFW.glfwSetClipboardString(window, filePath);
                            class_310.method_1551().method_1566().method_1999(
                                new class_370(class_370.class_9037.field_47588, class_2561.method_43470("Albumize"), class_2561.method_43470("File path copied (image copy failed)"))
                            );
                        } catch (Exception ex) {
                            class_310.method_1551().method_1566().method_1999(
                                new class_370(class_370.class_9037.field_47588, class_2561.method_43470("Albumize"), class_2561.method_43470("Clipboard not available"))
                            );
                        }
                    } catch (Exception e) {
                        class_310.method_1551().method_1566().method_1999(
                            new class_370(class_370.class_9037.field_47588, class_2561.method_43470("Albumize"), class_2561.method_43470("Failed to copy to clipboard"))
                        );
                    }
                });
            } catch (IIOException e) {
                // Image read error
                class_310.method_1551().execute(() -> {
                    // IIOException is a subclass of IOException that image readers throw when
                    // decoding fails; it is caught before the general handler so it gets its own
                    // message.
                    class_310.method_1551().method_1566().method_1999(
                        new class_370(class_370.class_9037.field_47588, class_2561.method_43470("Albumize"), class_2561.method_43470("Could not read image file"))
                    );
                });
            } catch (Exception e) {
                e.printStackTrace();
                class_310.method_1551().execute(() -> {
                    class_310.method_1551().method_1566().method_1999(
                        new class_370(class_370.class_9037.field_47588, class_2561.method_43470("Albumize"), class_2561.method_43470("Failed to copy: " + e.getMessage()))
                    );
                });
            }
        });
        thread.setDaemon(true);
        thread.setContextClassLoader(Thread.currentThread().getContextClassLoader());
        thread.start();
    }
    
    /**
     * Minimal Transferable that offers one flavor, DataFlavor.imageFlavor, and returns the wrapped
     * image for it; asking for any other flavor throws UnsupportedFlavorException, as the
     * Transferable contract requires.
     */
    private static class TransferableImage implements Transferable {
        private final BufferedImage image;
        
        public TransferableImage(BufferedImage image) {
            this.image = image;
        }
        
        @Override
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] { DataFlavor.imageFlavor };
        }
        
        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return DataFlavor.imageFlavor.equals(flavor);
        }
        
        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if (!isDataFlavorSupported(flavor)) {
                throw new UnsupportedFlavorException(flavor);
            }
            return image;
        }
    }
    
    /**
     * Paints back to front: dim overlay, window, accent bar, left panel and header first; then,
     * only while no overlay is open, the list, preview, file info, search field and registered
     * buttons; then the settings panel, tags dialog, rename overlay and context menu, each over
     * what came before. Colors are read from config on every frame, so slider changes show at
     * once.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        int bgColor = config.bgColor;
        int accentColor = config.accentColor;
        int textColor = config.textColor;
        int panelColor = config.panelColor;
        
        // Dim Background Overlay
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xCC000000);
        
        // Main Window Background
        context.method_25294(windowX, windowY, windowX + WINDOW_WIDTH, windowY + WINDOW_HEIGHT, bgColor);
        
        // Accent Left Bar
        context.method_25294(windowX, windowY, windowX + 4, windowY + WINDOW_HEIGHT, accentColor);
        
        // Left Panel Background
        context.method_25294(windowX + 5, windowY + 25, windowX + LEFT_PANEL_WIDTH, windowY + WINDOW_HEIGHT - 45, panelColor);
        
        // Header
        context.method_25303(this.field_22793, "ALBUMIZE GALLERY", windowX + 10, windowY + 10, textColor);
        
        if (!showTagsDialog && !showSettings && !isRenaming) {
            // Normal mode: render sidebar, preview, etc.
            // Render components
            renderSidebar(context);
            renderPreviewArea(context);
            
            // Info text - center-aligned with preview area
            if (selectedScreenshot != null) {
                // Calculate center based on preview area position
                int previewAreaCenterX = windowX + LEFT_PANEL_WIDTH + 300; // Center of preview area
                // Screenshot name - centered above metadata
                context.method_25300(this.field_22793, selectedScreenshot.file.getName(), previewAreaCenterX, windowY + WINDOW_HEIGHT - 62, 0xEEEEEE);
                // Metadata line - smaller and lighter
                context.method_25300(this.field_22793, String.format("%s | %s | %dx%d", fileDateStr, fileSizeStr, imgWidth, imgHeight), previewAreaCenterX, windowY + WINDOW_HEIGHT - 50, 0x888888);
            }
            
            // Render search field first, then buttons
            searchField.method_25394(context, mouseX, mouseY, delta);
            
            // Render buttons (they are registered via method_37063)
            super.method_25394(context, mouseX, mouseY, delta);
            
            // Settings button is rendered by super.method_25394() above
            // Don't render it again to avoid conflicts
        } else if (showTagsDialog && tagInputField != null) {
            // In tags dialog mode
            if (tagInputField.method_1885()) {
                // Field will be rendered in renderTagsDialog
            }
        }
        
        // Render settings panel on top if open
        if (showSettings) {
            this.renderSettings(context, mouseX, mouseY);
        }
        
        // Render tags dialog on top if open
        if (showTagsDialog) {
            this.renderTagsDialog(context, mouseX, mouseY);
        }
        
        // Render rename overlay on top
        if (isRenaming) {
            // Overlay dim background
            context.method_25294(0, 0, this.field_22789, this.field_22790, 0xEE000000);
            // Over a nearly opaque full-screen fill, the title and renameField sit at the screen's
            // center, where method_25426 placed the field.
            context.method_25300(this.field_22793, "Rename Screenshot", this.field_22789/2, this.field_22790/2 - 30, config.textColor);
            renameField.method_25394(context, mouseX, mouseY, delta);
        }
        
        // Render context menu last so it's on top
        if (showContextMenu && selectedScreenshot != null) {
            // Drawn last so the menu covers everything else; it also needs a selection because
            // every item acts on selectedScreenshot.
            renderContextMenu(context, mouseX, mouseY);
        }
    }
    
    /**
     * Draws a 350 by 200 panel centered in the window; for windowX and windowY of 100 it starts at
     * 325, 250. From the panel top, the color preview sits at 70, the red, green and blue sliders
     * at 115, 145 and 175, the preset label at 210 and the swatches at 230. method_25402
     * recomputes these offsets to find clicks, so a layout change here needs the matching change
     * there.
     */
    private void renderSettings(class_332 context, int mouseX, int mouseY) {
        int settingsWidth = 350;
        int settingsHeight = 200;
        int settingsX = windowX + (WINDOW_WIDTH - settingsWidth) / 2;
        int settingsY = windowY + (WINDOW_HEIGHT - settingsHeight) / 2;
        int bgColor = config.bgColor;
        int textColor = config.textColor;
        int accentColor = config.accentColor;
        
        // Dim background overlay
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xCC000000);
        
        // Settings panel background
        context.method_25294(settingsX, settingsY, settingsX + settingsWidth, settingsY + settingsHeight, bgColor);
        context.method_25294(settingsX, settingsY, settingsX + settingsWidth, settingsY + 25, accentColor); // Header
        
        // Settings title
        context.method_25303(this.field_22793, "Settings", settingsX + 10, settingsY + 8, textColor);
        
        // Close button
        int closeX = settingsX + settingsWidth - 20;
        int closeY = settingsY + 5;
        if (mouseX >= closeX && mouseX <= closeX + 15 && mouseY >= closeY && mouseY <= closeY + 15) {
            context.method_25294(closeX, closeY, closeX + 15, closeY + 15, 0x44FFFFFF);
        }
        context.method_25303(this.field_22793, "X", settingsX + settingsWidth - 15, settingsY + 8, textColor);
        
        // Accent color section - simple and fast
        int yOffset = settingsY + 40;
        int lineHeight = 25;
        
        context.method_25303(this.field_22793, "Accent Color:", settingsX + 10, yOffset, textColor);
        yOffset += lineHeight + 5;
        
        // Color preview box - modern
        int previewY = yOffset;
        int previewX = settingsX + 10;
        int previewW = 60;
        int previewH = 30;
        context.method_25294(previewX - 1, previewY - 1, previewX + previewW + 1, previewY + previewH + 1, 0xFFFFFFFF);
        context.method_25294(previewX, previewY, previewX + previewW, previewY + previewH, accentColor);
        
        // %06X of the low 24 bits drops the alpha byte, so 0xFF2196F3 prints as 2196F3.
        String colorHex = String.format("%06X", accentColor & 0xFFFFFF);
        context.method_25303(this.field_22793, "Hex: #" + colorHex, settingsX + 75, previewY + 10, textColor);
        
        // Simple RGB sliders
        int r = (accentColor >> 16) & 0xFF;
        int g = (accentColor >> 8) & 0xFF;
        int b = accentColor & 0xFF;
        
        int sliderX = settingsX + 50;
        int sliderWidth = 200;
        int sliderHeight = 15;
        int sliderSpacing = 30;
        
        // Red slider
        int baseSliderY = previewY + previewH + 15;
        context.method_25303(this.field_22793, "R: " + r, settingsX + 10, baseSliderY, 0xFFFF0000);
        int redSliderY = baseSliderY;
        context.method_25294(sliderX, redSliderY, sliderX + sliderWidth, redSliderY + sliderHeight, 0xFF333333);
        int rPos = (int)(sliderX + (r / 255.0) * sliderWidth);
        context.method_25294(sliderX, redSliderY, rPos, redSliderY + sliderHeight, 0xFFFF0000);
        context.method_25294(rPos - 2, redSliderY - 2, rPos + 2, redSliderY + sliderHeight + 2, 0xFFFFFFFF);
        
        // Green slider
        int greenSliderY = baseSliderY + sliderSpacing;
        context.method_25303(this.field_22793, "G: " + g, settingsX + 10, greenSliderY, 0xFF00FF00);
        context.method_25294(sliderX, greenSliderY, sliderX + sliderWidth, greenSliderY + sliderHeight, 0xFF333333);
        int gPos = (int)(sliderX + (g / 255.0) * sliderWidth);
        context.method_25294(sliderX, greenSliderY, gPos, greenSliderY + sliderHeight, 0xFF00FF00);
        context.method_25294(gPos - 2, greenSliderY - 2, gPos + 2, greenSliderY + sliderHeight + 2, 0xFFFFFFFF);
        
        // Blue slider
        int blueSliderY = baseSliderY + sliderSpacing * 2;
        context.method_25303(this.field_22793, "B: " + b, settingsX + 10, blueSliderY, 0xFF0000FF);
        context.method_25294(sliderX, blueSliderY, sliderX + sliderWidth, blueSliderY + sliderHeight, 0xFF333333);
        int bPos = (int)(sliderX + (b / 255.0) * sliderWidth);
        context.method_25294(sliderX, blueSliderY, bPos, blueSliderY + sliderHeight, 0xFF0000FF);
        context.method_25294(bPos - 2, blueSliderY - 2, bPos + 2, blueSliderY + sliderHeight + 2, 0xFFFFFFFF);
        
        // Preset colors - simple
        int presetLabelY = blueSliderY + sliderSpacing + 5;
        context.method_25303(this.field_22793, "Presets:", settingsX + 10, presetLabelY, textColor);
        
        int presetY = presetLabelY + 20;
        // Colors and their order must match presetColors in method_25402, which maps a click on
        // swatch i back to these values; swatches are 45 pixels wide on a 50-pixel pitch, so six
        // of them end 295 pixels in.
        int[] presetColors = {0xFFB00000, 0xFF2196F3, 0xFF4CAF50, 0xFFFF9800, 0xFF9C27B0, 0xFF00BCD4};
        String[] colorNames = {"Red", "Blue", "Green", "Orange", "Purple", "Cyan"};
        int presetX = settingsX + 10;
        for (int i = 0; i < presetColors.length; i++) {
            int px = presetX + (i * 50);
            boolean hovered = mouseX >= px && mouseX <= px + 45 && mouseY >= presetY && mouseY <= presetY + 20;
            if (hovered) {
                context.method_25294(px - 2, presetY - 2, px + 47, presetY + 22, 0x44FFFFFF);
            }
            context.method_25294(px, presetY, px + 45, presetY + 20, presetColors[i]);
            // Draw preset name
            context.method_25303(this.field_22793, colorNames[i], px + 8, presetY + 6, 0xFFFFFF);
        }
    }
    
    /**
     * Lays out the dialog top to bottom with a running yOffset: the active filter and its clear
     * button, then, for a selected file, its tags with remove buttons, recently used tags as
     * quick-add buttons and the input row, then a grid of every tag on any file in screenshots,
     * not only filtered ones. The 450-pixel dialog starts 175 pixels right of and 25 below the
     * window corner. method_25402 replays these steps to find clicks.
     */
    private void renderTagsDialog(class_332 context, int mouseX, int mouseY) {
        int dialogWidth = 450;
        int dialogHeight = 450;
        int dialogX = windowX + (WINDOW_WIDTH - dialogWidth) / 2;
        int dialogY = windowY + (WINDOW_HEIGHT - dialogHeight) / 2;
        int bgColor = config.bgColor;
        int textColor = config.textColor;
        int accentColor = config.accentColor;
        
        // Dim background
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF000000);
        
        // Dialog shadow
        context.method_25294(dialogX - 2, dialogY - 2, dialogX + dialogWidth + 2, dialogY + dialogHeight + 2, accentColor);
        
        // Dialog background
        context.method_25294(dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, bgColor);
        context.method_25294(dialogX, dialogY, dialogX + dialogWidth, dialogY + 30, accentColor); // Header
        
        String title = "Tags & Filters";
        context.method_25303(this.field_22793, title, dialogX + 15, dialogY + 10, textColor);
        
        // Subtitle
        context.method_25303(this.field_22793, "Click tags below to filter screenshots", dialogX + 15, dialogY + 22, 0xAAAAAA);
        
        // Close button
        int closeX = dialogX + dialogWidth - 20;
        int closeY = dialogY + 5;
        if (mouseX >= closeX && mouseX <= closeX + 15 && mouseY >= closeY && mouseY <= closeY + 15) {
            context.method_25294(closeX, closeY, closeX + 15, closeY + 15, 0x44FFFFFF);
        }
        context.method_25303(this.field_22793, "X", dialogX + dialogWidth - 15, dialogY + 8, textColor);
        
        int yOffset = dialogY + 50;
        int lineHeight = 25;
        
        // Current active filter section
        boolean hasActiveFilter = config.filterTag != null && !config.filterTag.trim().isEmpty();
        if (hasActiveFilter) {
            context.method_25303(this.field_22793, "Currently filtering by:", dialogX + 15, yOffset, 0xAAAAAA);
            yOffset += lineHeight;
            
            // Active filter tag display
            int filterTagWidth = this.field_22793.method_1727(config.filterTag) + 40;
            int filterTagX = dialogX + 15;
            int filterTagY = yOffset;
            context.method_25294(filterTagX, filterTagY, filterTagX + filterTagWidth, filterTagY + 25, accentColor);
            context.method_25303(this.field_22793, config.filterTag, filterTagX + 10, filterTagY + 8, 0xFFFFFF);
            
            // Clear filter button
            int clearX = filterTagX + filterTagWidth + 10;
            int clearY = filterTagY;
            boolean clearHovered = mouseX >= clearX && mouseX <= clearX + 25 && mouseY >= clearY && mouseY <= clearY + 25;
            context.method_25294(clearX, clearY, clearX + 25, clearY + 25, clearHovered ? 0xFFFF0000 : 0xFF660000);
            context.method_25303(this.field_22793, "X", clearX + 8, clearY + 8, 0xFFFFFF);
            
            yOffset += lineHeight + 15;
        }
        
        // Section 1: Add tags to current screenshot
        if (selectedScreenshot != null) {
            context.method_25303(this.field_22793, "1. Add Tags to This Screenshot:", dialogX + 15, yOffset, textColor);
            yOffset += lineHeight;
            
            // Current tags with remove option
            if (!currentTags.isEmpty()) {
                int tagX = dialogX + 15;
                int tagY = yOffset;
                for (String tag : currentTags) {
                    // Pills wrap when one would pass 20 pixels from the right edge, moving down 28
                    // pixels; the remove area is the pill's last 20 pixels less a 2-pixel margin.
                    // Example: a tag 30 pixels wide makes an 80-pixel pill whose remove area runs
                    // from 60 to 78 pixels in.
                    int tagWidth = this.field_22793.method_1727(tag) + 50; // Extra space for remove button
                    if (tagX + tagWidth > dialogX + dialogWidth - 20) {
                        tagX = dialogX + 15;
                        tagY += 28;
                    }
                    boolean hovered = mouseX >= tagX && mouseX <= tagX + tagWidth && mouseY >= tagY && mouseY <= tagY + 22;
                    context.method_25294(tagX, tagY, tagX + tagWidth, tagY + 22, hovered ? 0xFF555555 : 0xFF333333);
                    // Tag border
                    context.method_25294(tagX, tagY, tagX + tagWidth, tagY + 1, accentColor);
                    context.method_25303(this.field_22793, tag, tagX + 5, tagY + 7, textColor);
                    
                    // Remove button
                    int removeX = tagX + tagWidth - 20;
                    boolean removeHovered = mouseX >= removeX && mouseX <= tagX + tagWidth - 2 && mouseY >= tagY + 2 && mouseY <= tagY + 20;
                    context.method_25294(removeX, tagY + 2, tagX + tagWidth - 2, tagY + 20, removeHovered ? 0xFFFF0000 : 0xFF660000);
                    context.method_25303(this.field_22793, "\u00d7", removeX + 5, tagY + 6, 0xFFFFFF);
                    
                    tagX += tagWidth + 5;
                }
                // The next section starts one row below the last row of pills, however many rows
                // wrapped.
                yOffset = tagY + 28;
            } else {
                context.method_25303(this.field_22793, "No tags yet. Add one below!", dialogX + 20, yOffset, 0x888888);
                yOffset += lineHeight;
            }
            yOffset += 10;
            
            // Recently used tags as quick-add buttons
            List<String> recentTags = config.getRecentlyUsedTags();
            if (!recentTags.isEmpty()) {
                context.method_25303(this.field_22793, "Quick Add (Recently Used):", dialogX + 15, yOffset, 0xAAAAAA);
                yOffset += lineHeight;
                int quickX = dialogX + 15;
                int quickY = yOffset;
                for (String tag : recentTags) {
                    // Recent tags already on this file are skipped and take no space; the click
                    // handler skips them the same way so later buttons keep the same positions.
                    if (!currentTags.contains(tag)) {
                        int quickWidth = this.field_22793.method_1727(tag) + 20;
                        if (quickX + quickWidth > dialogX + dialogWidth - 20) {
                            quickX = dialogX + 15;
                            quickY += 25;
                        }
                        boolean quickHovered = mouseX >= quickX && mouseX <= quickX + quickWidth && mouseY >= quickY && mouseY <= quickY + 20;
                        context.method_25294(quickX, quickY, quickX + quickWidth, quickY + 20, quickHovered ? 0xFF444444 : 0xFF222222);
                        context.method_25303(this.field_22793, "+ " + tag, quickX + 5, quickY + 6, 0xAAAAAA);
                        quickX += quickWidth + 5;
                    }
                }
                yOffset = quickY + 25;
            }
            yOffset += 10;
            
            // New tag input
            context.method_25303(this.field_22793, "Type a new tag name:", dialogX + 15, yOffset, textColor);
            yOffset += lineHeight;
            context.method_25294(dialogX + 15, yOffset, dialogX + dialogWidth - 15, yOffset + 22, 0xFF1A1A1A);
            context.method_25294(dialogX + 15, yOffset, dialogX + dialogWidth - 15, yOffset + 1, accentColor);
            // The field is moved every frame because its row depends on how many tag rows wrapped
            // above it; its width of 350 ends it at dialogX + 370, just left of the Add button at
            // dialogX + 375.
            if (tagInputField != null) {
                tagInputField.method_46421(dialogX + 20);
                tagInputField.method_46419(yOffset + 3);
                tagInputField.method_25358(dialogWidth - 100);
                tagInputField.method_1862(true);
                tagInputField.method_25394(context, mouseX, mouseY, 0.0F);
            }
            
            // Add button
            int addBtnX = dialogX + dialogWidth - 75;
            int addBtnY = yOffset;
            boolean addHovered = mouseX >= addBtnX && mouseX <= addBtnX + 60 && mouseY >= addBtnY && mouseY <= addBtnY + 22;
            context.method_25294(addBtnX, addBtnY, addBtnX + 60, addBtnY + 22, addHovered ? 0xFF555555 : 0xFF333333);
            context.method_25294(addBtnX, addBtnY, addBtnX + 60, addBtnY + 1, accentColor);
            context.method_25303(this.field_22793, "Add", addBtnX + 20, addBtnY + 7, textColor);
            yOffset += lineHeight + 20;
        } else {
            context.method_25303(this.field_22793, "Select a screenshot to add tags", dialogX + 15, yOffset, 0x888888);
            yOffset += lineHeight + 15;
        }
        
        // Section 2: Filter by tag
        context.method_25303(this.field_22793, "2. Filter Screenshots by Tag:", dialogX + 15, yOffset, textColor);
        yOffset += lineHeight;
        
        // All available tags
        Set<String> allTags = new HashSet<>();
        // Tags are gathered from the full screenshots list into a HashSet, which drops duplicates
        // but has no set order; method_25402 builds its set the same way from the same inputs to
        // match clicks to these positions.
        for (ScreenshotEntry e : screenshots) {
            allTags.addAll(config.getTags(e.file.getName()));
        }
        
        if (allTags.isEmpty()) {
            context.method_25303(this.field_22793, "No tags exist yet. Add tags to screenshots first!", dialogX + 20, yOffset, 0x888888);
        } else {
            // Tag filter grid
            int filterStartY = yOffset;
            int filterContainerHeight = 120;
            context.method_25294(dialogX + 10, filterStartY, dialogX + dialogWidth - 10, filterStartY + filterContainerHeight, 0xFF1A1A1A);
            
            int filterX = dialogX + 20;
            int filterY = filterStartY + 10;
            for (String tag : allTags) {
                int tagWidth = this.field_22793.method_1727(tag) + 30;
                if (filterX + tagWidth > dialogX + dialogWidth - 25) {
                    filterX = dialogX + 20;
                    filterY += 30;
                }
                boolean hovered = mouseX >= filterX && mouseX <= filterX + tagWidth && mouseY >= filterY && mouseY <= filterY + 24;
                boolean selected = config.filterTag != null && config.filterTag.equals(tag);
                context.method_25294(filterX, filterY, filterX + tagWidth, filterY + 24, selected ? accentColor : (hovered ? 0xFF555555 : 0xFF333333));
                // Tag border
                if (selected) {
                    context.method_25294(filterX, filterY, filterX + tagWidth, filterY + 2, 0xFFFFFFFF);
                }
                context.method_25303(this.field_22793, tag, filterX + 8, filterY + 7, selected ? 0xFFFFFF : textColor);
                filterX += tagWidth + 8;
            }
        }
    }
    
    /**
     * Adds the trimmed text as a tag on the selected file unless it is blank, nothing is selected,
     * or currentTags already holds the exact same string (case matters here). Config and the local
     * copy change together, the field is cleared, and refiltering lets an active tag filter see
     * the new tag. A duplicate leaves the text in the field.
     */
    private void addTagFromInput() {
        String tag = tagInputField.method_1882().trim();
        if (!tag.isEmpty() && selectedScreenshot != null) {
            if (!currentTags.contains(tag)) {
                currentTags.add(tag);
                config.addTag(selectedScreenshot.file.getName(), tag);
                tagInputField.method_1852("");
                filterScreenshots();
            }
        }
    }
    
    /**
     * Six 20-pixel rows fill the 120-pixel menu exactly; the item order here is the order
     * handleContextMenuClick switches on, so the two must change together.
     */
    private void renderContextMenu(class_332 context, int mouseX, int mouseY) {
        int menuWidth = 150;
        int menuHeight = 120;
        int itemHeight = 20;
        int bgColor = config.bgColor;
        int textColor = config.textColor;
        int accentColor = config.accentColor;
        
        // Menu background
        context.method_25294(contextMenuX, contextMenuY, contextMenuX + menuWidth, contextMenuY + menuHeight, bgColor);
        context.method_25294(contextMenuX, contextMenuY, contextMenuX + menuWidth, contextMenuY + 1, accentColor); // Top border
        
        // Menu items
        String[] items = {"Open", "Copy", "Rename", "Favorite", "Folder", "Delete"};
        for (int i = 0; i < items.length; i++) {
            int itemY = contextMenuY + (i * itemHeight);
            boolean hovered = mouseX >= contextMenuX && mouseX <= contextMenuX + menuWidth && 
                             mouseY >= itemY && mouseY <= itemY + itemHeight;
            
            if (hovered) {
                context.method_25294(contextMenuX, itemY, contextMenuX + menuWidth, itemY + itemHeight, 0x44FFFFFF);
            }
            
            context.method_25303(this.field_22793, items[i], contextMenuX + 5, itemY + 6, textColor);
        }
    }
    
    /**
     * Rows are 25 pixels apart and 22 tall, drawn from listY minus the scroll offset inside the
     * clip region, so rows scrolled above listY or below listY + 400 are cut by the clip rather
     * than skipped. Each row shows the file name with its tags appended in brackets, for example
     * shot.png [trip, boss], and favorites get a thin marker at the left edge.
     */
    private void renderSidebar(class_332 context) {
        int listX = windowX + 5;
        int listY = windowY + 55; // Shifted down to accommodate tags button next to search
        int listHeight = 400; 
        int accentColor = config.accentColor;
        int textColor = config.textColor;
        // Keeps the accent's RGB and sets alpha to 0x44, so 0xFF2196F3 becomes 0x442196F3.
        int selectedColor = (accentColor & 0x00FFFFFF) | 0x44000000; // With alpha
        
        // Scissor region for scrolling
        context.method_44379(listX, listY, windowX + LEFT_PANEL_WIDTH, listY + listHeight);
        
        for (int i = 0; i < filteredScreenshots.size(); i++) {
            int itemY = listY + (i * 25) - listScrollOffset;
            
            // Selection Background
            if (i == selectedIndex) {
                context.method_25294(listX + 3, itemY, windowX + LEFT_PANEL_WIDTH - 8, itemY + 22, selectedColor);
            }

            // Favorite marker
            if (config.favorites.contains(filteredScreenshots.get(i).file.getName())) {
                context.method_25294(listX + 3, itemY + 2, listX + 5, itemY + 20, 0xFFFF5555);
            }
            
            // Show tags after the file name if they exist
            String filename = filteredScreenshots.get(i).file.getName();
            List<String> tags = config.getTags(filename);
            String displayName = filename;
            if (!tags.isEmpty()) {
                displayName += " [" + String.join(", ", tags) + "]";
            }
            
            context.method_25303(this.field_22793, displayName, listX + 10, itemY + 6, i == selectedIndex ? textColor : 0x777777);
        }
        
        // Ends the clip begun by method_44379 above; the scrollbar after it must be drawn outside
        // the clip at the panel's edge.
        context.method_44380();
        
        // Simple slim scrollbar
        int totalContentHeight = filteredScreenshots.size() * 25;
        // The bar is shown only when rows overflow the 400-pixel view. With 20 files the content
        // is 500 pixels, the bar is 400 * 400 / 500 = 320 tall, and at offset 50 the scroll share
        // is 50 / 100 = 0.5, so the bar top sits 0.5 * 80 = 40 pixels below listY.
        if (totalContentHeight > listHeight) {
            float scrollPercentage = (float)listScrollOffset / (totalContentHeight - listHeight);
            int barHeight = (int)((float)listHeight * listHeight / totalContentHeight);
            int barY = listY + (int)(scrollPercentage * (listHeight - barHeight));
            
            context.method_25294(windowX + LEFT_PANEL_WIDTH - 4, barY, windowX + LEFT_PANEL_WIDTH - 2, barY + barHeight, accentColor);
        }
    }
    
    /**
     * Fits the image into a 560 by 380 box, keeping its aspect ratio, and centers it. A 1920 by
     * 1080 image has aspect 1.78, wider than the box's 1.47, so it gets the full 560 width and 560
     * / 1.78 = 315 height, drawn 32 pixels below the box top. Draws nothing until a preview has
     * loaded.
     */
    private void renderPreviewArea(class_332 context) {
        if (previewTextureId == null) return;
        
        int availW = WINDOW_WIDTH - LEFT_PANEL_WIDTH - 40;
        int availH = WINDOW_HEIGHT - 120;
        float aspect = (float)imgWidth / imgHeight;
        int drawW = aspect > (float)availW/availH ? availW : (int)(availH * aspect);
        int drawH = aspect > (float)availW/availH ? (int)(availW / aspect) : availH;
        
        context.method_25290(previewTextureId, windowX + LEFT_PANEL_WIDTH + 20 + (availW - drawW)/2, windowY + 28 + (availH - drawH)/2, 0.0F, 0.0F, drawW, drawH, drawW, drawH);
    }
    
    // Logic
    private void loadScreenshots() {
        // Rebuilds the full list from disk: Files.walk descends into subfolders too, and the .png
        // test ignores case, so SHOT.PNG is included. The stream is closed by try-with-resources.
        // Sorting and filtering then rebuild filteredScreenshots and repair the selection against
        // the new entries.
        screenshots.clear();
        File folder = new File(class_310.method_1551().field_1697, "screenshots");
        if (!folder.exists()) return;
        try (Stream<Path> paths = Files.walk(folder.toPath())) {
            paths.filter(Files::isRegularFile)
                 .filter(p -> p.toString().toLowerCase().endsWith(".png"))
                 .forEach(p -> screenshots.add(new ScreenshotEntry(p.toFile())));
        } catch (IOException ignored) {}
        sortScreenshots();
        filterScreenshots();
    }
    
    /**
     * Date mode reads sortOrder and name mode reads nameSortOrder, so each keeps its own
     * direction. DESC by date puts the newest modification time first; names are compared
     * lowercased, so Beta.png falls between alpha.png and gamma.png.
     */
    private void sortScreenshots() {
        if (config.sortByDate) {
            if (config.sortOrder.equals("DESC")) {
                screenshots.sort((a, b) -> Long.compare(b.file.lastModified(), a.file.lastModified()));
            } else {
                screenshots.sort((a, b) -> Long.compare(a.file.lastModified(), b.file.lastModified()));
            }
        } else {
            if (config.nameSortOrder.equals("ASC")) {
                screenshots.sort(Comparator.comparing(a -> a.file.getName().toLowerCase()));
            } else {
                // The explicit ScreenshotEntry type on the lambda is needed for .reversed() to
                // compile, because Java cannot infer the parameter type through the chained call.
                screenshots.sort(Comparator.comparing((ScreenshotEntry a) -> a.file.getName().toLowerCase()).reversed());
            }
        }
    }
    
    /**
     * An entry stays only if it passes all five tests: search text, favorites-only, date range,
     * world type and tag. Afterwards it keeps the same file selected if still visible; if that
     * file dropped out, it selects what now sits at the old index, or row 0 when that index is
     * past the end. Example: a selected row 3 filtered away from a list now 5 long selects the new
     * row 3.
     */
    private void filterScreenshots() {
        filteredScreenshots.clear();
        // Both sides are lowercased, so the search ignores case and matches anywhere in the file
        // name.
        String query = searchField.method_1882().toLowerCase();
        long now = System.currentTimeMillis();
        for (ScreenshotEntry e : screenshots) {
            // Search filter
            boolean matchesSearch = e.file.getName().toLowerCase().contains(query);
            
            // Favorites filter
            boolean matchesFav = !showFavoritesOnly || config.favorites.contains(e.file.getName());
            
            // Date filter
            boolean matchesDate = true;
            // A bound of 0 or less switches that side off; both bounds are compared with the
            // modification time in milliseconds and a time equal to a bound passes.
            if (config.filterDateFrom > 0 && e.file.lastModified() < config.filterDateFrom) {
                matchesDate = false;
            }
            if (config.filterDateTo > 0 && e.file.lastModified() > config.filterDateTo) {
                matchesDate = false;
            }
            
            // World type filter (simple check based on file and folder name)
            boolean matchesWorldType = true;
            // Looks for singleplayer or multiplayer in the lowercase file name or in the name of
            // the folder two levels above the file. A filterWorldType other than all, singleplayer
            // or multiplayer lets every file through.
            if (!config.filterWorldType.equals("all")) {
                String filename = e.file.getName().toLowerCase();
                boolean isSingleplayer = filename.contains("singleplayer") || e.file.getParentFile().getParentFile().getName().toLowerCase().contains("singleplayer");
                boolean isMultiplayer = filename.contains("multiplayer") || e.file.getParentFile().getParentFile().getName().toLowerCase().contains("multiplayer");
                if (config.filterWorldType.equals("singleplayer") && !isSingleplayer) matchesWorldType = false;
                if (config.filterWorldType.equals("multiplayer") && !isMultiplayer) matchesWorldType = false;
            }
            
            // Tag filter - exact match required
            boolean matchesTag = true;
            // The filter text is trimmed and lowercased, while each file tag is only lowercased,
            // so spaces around a stored tag still prevent a match.
            if (config.filterTag != null && !config.filterTag.trim().isEmpty()) {
                List<String> fileTags = config.getTags(e.file.getName());
                if (fileTags == null || fileTags.isEmpty()) {
                    // File has no tags - exclude it from filtered view
                    matchesTag = false;
                } else {
                    // Exact match, case-insensitive
                    String filterTagLower = config.filterTag.trim().toLowerCase();
                    matchesTag = false;
                    for (String tag : fileTags) {
                        if (tag != null && tag.toLowerCase().equals(filterTagLower)) {
                            matchesTag = true;
                            break;
                        }
                    }
                }
            }
            
            if (matchesSearch && matchesFav && matchesDate && matchesWorldType && matchesTag) {
                filteredScreenshots.add(e);
            }
        }
        // Keep selection if possible
        if (filteredScreenshots.isEmpty()) {
            // Clearing previewTextureId stops renderPreviewArea from drawing; the texture object
            // itself stays until the next loadPreview closes it.
            selectedIndex = -1;
            selectedScreenshot = null;
            previewTextureId = null;
        } else {
            if (selectedScreenshot != null) {
                // Try to find the same screenshot in filtered list
                int newIndex = -1;
                for (int i = 0; i < filteredScreenshots.size(); i++) {
                    if (filteredScreenshots.get(i).file.equals(selectedScreenshot.file)) {
                        newIndex = i;
                        break;
                    }
                }
                if (newIndex >= 0) {
                    // The file is still visible, so only its index moves to the new row; the
                    // preview and metadata are not loaded again.
                    selectedIndex = newIndex;
                    selectedScreenshot = filteredScreenshots.get(newIndex);
                } else {
                    // Current selection not in filtered list - keep the same index, or fall back to the first one
                    if (selectedIndex >= 0 && selectedIndex < filteredScreenshots.size()) {
                        selectScreenshot(selectedIndex);
                    } else {
                        selectScreenshot(0);
                    }
                }
            } else {
                // With no current file, an index of -1 or past the end selects row 0 through
                // selectScreenshot, which also loads a preview; a still-valid index points the
                // selection back at its row without loading one.
                if (selectedIndex == -1 || selectedIndex >= filteredScreenshots.size()) {
                    selectScreenshot(0);
                } else {
                    selectedScreenshot = filteredScreenshots.get(selectedIndex);
                }
            }
        }
    }
    
    /**
     * Adds or removes the bare file name in config.favorites and saves; the marker in
     * renderSidebar reads the same set, so it changes on the next frame.
     */
    private void toggleFavorite() {
        if (selectedScreenshot == null) return;
        String name = selectedScreenshot.file.getName();
        if (config.favorites.contains(name)) config.favorites.remove(name);
        else config.favorites.add(name);
        config.save();
    }
    
    /**
     * Each mode reads its own order field: in date mode DESC gives the down arrow, in name mode
     * ASC gives the up arrow, and the other value of each gives the opposite arrow.
     */
    private String getSortOrderSymbol() {
        if (config.sortByDate) {
            return config.sortOrder.equals("DESC") ? "\u2193" : "\u2191";
        }
        return config.nameSortOrder.equals("ASC") ? "\u2191" : "\u2193";
    }
    
    /**
     * Saves the new mode and then reloads from disk, which re-sorts and refilters, rather than
     * only re-sorting the list already held.
     */
    private void toggleSort(class_4185 b) {
        config.sortByDate = !config.sortByDate;
        b.method_25355(class_2561.method_43470(config.sortByDate ? "Date" : "Name"));
        config.save();
        loadScreenshots(); // Refresh to apply new sort
    }
    
    /**
     * Flips only the active mode's order field, so date and name keep separate directions; the
     * label is then recomputed from the new value.
     */
    private void toggleSortOrder(class_4185 b) {
        if (config.sortByDate) {
            config.sortOrder = config.sortOrder.equals("DESC") ? "ASC" : "DESC";
        } else {
            config.nameSortOrder = config.nameSortOrder.equals("ASC") ? "DESC" : "ASC";
        }
        b.method_25355(class_2561.method_43470(getSortOrderSymbol()));
        config.save();
        loadScreenshots(); // Refresh to apply new sort
    }
    
    /**
     * Opens a class_410 screen whose callback deletes the file on a true result and reloads the
     * list, then in both cases passes this same screen object back to method_1507, so its fields
     * and config carry over. The result of File.delete is not checked, so a file that was not
     * deleted shows again after the reload.
     */
    private void confirmDelete() {
        if (selectedScreenshot == null) return;
        class_310.method_1551().method_1507(new class_410(res -> {
            if (res) {
                selectedScreenshot.file.delete();
                loadScreenshots();
            }
            class_310.method_1551().method_1507(this);
        }, class_2561.method_43470("Delete?"), class_2561.method_43470("Permanently delete this screenshot?")));
    }
    
    /**
     * Picks the command from os.name the same way openScreenshotInViewer does; on Windows, forward
     * slashes become backslashes for explorer's /select argument. An exception from exec becomes a
     * notice; the command's exit status is not read.
     */
    private void openFolder() {
        if (selectedScreenshot == null) return;
        try {
            String os = System.getProperty("os.name").toLowerCase();
            if (os.contains("win")) {
                // Windows: use explorer with /select to highlight the file
                String path = selectedScreenshot.file.getAbsolutePath().replace("/", "\\");
                Runtime.getRuntime().exec("explorer.exe /select,\"" + path + "\"");
            } else if (os.contains("mac")) {
                // macOS: open -R reveals in Finder
                Runtime.getRuntime().exec(new String[]{"open", "-R", selectedScreenshot.file.getAbsolutePath()});
            } else {
                // Linux: open the containing folder
                Runtime.getRuntime().exec(new String[]{"xdg-open", selectedScreenshot.file.getParent()});
            }
        } catch (Exception e) {
            class_310.method_1551().method_1566().method_1999(new class_370(class_370.class_9037.field_47588, class_2561.method_43470("Albumize"), class_2561.method_43470("Failed to open folder")));
        }
    }
    
    /**
     * Takes clicks in priority order: context menu, rename overlay, search field, settings panel,
     * tags dialog, list rows, then the registered buttons through super. The rename, settings and
     * tags branches return true for any click, so buttons under an overlay cannot be pressed. Each
     * overlay's hit boxes are rebuilt from the same numbers its render method uses.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Left click closes the context menu, right click on a list item opens it (handled below)
        if (showContextMenu && button == 0) {
            // Any left click closes the menu; if it landed on an item, that action runs and the
            // click ends here, otherwise it continues to the handlers below. A right click leaves
            // the menu open until a row's right click moves it.
            showContextMenu = false;
            if (handleContextMenuClick(mouseX, mouseY)) return true;
        }
        
        // Handle rename field
        if (isRenaming) {
            // Check if clicking on rename field first
            if (renameField.method_25402(mouseX, mouseY, button)) {
                return true;
            }
            // If clicking outside, close rename mode
            if (button == 0) { // Left click outside field
                isRenaming = false;
                renameField.method_1862(false);
                return true;
            }
            return true;
        }
        
        // Handle search field click first (before settings)
        if (!showSettings && !showTagsDialog && searchField.method_25402(mouseX, mouseY, button)) {
            // Focus the search field
            searchField.method_25365(true);
            return true;
        }
        
        // Handle settings panel clicks - intercept ALL clicks when settings open
        if (showSettings) {
            // Offsets mirror renderSettings: previewY comes to settingsY + 70, and the red slider
            // starts 45 pixels lower at settingsY + 115.
            int settingsWidth = 350;
            int settingsHeight = 200;
            int settingsX = windowX + (WINDOW_WIDTH - settingsWidth) / 2;
            int settingsY = windowY + (WINDOW_HEIGHT - settingsHeight) / 2;
            
            // Close button
            if (button == 0 && mouseX >= settingsX + settingsWidth - 20 && mouseX <= settingsX + settingsWidth - 5 && 
                mouseY >= settingsY + 5 && mouseY <= settingsY + 20) {
                showSettings = false;
                isDraggingColorSlider = false;
                return true;
            }
            
            // Color sliders - simple and fast
            int sliderX = settingsX + 50;
            int sliderWidth = 200;
            int sliderHeight = 15;
            int sliderSpacing = 30;
            int previewY = settingsY + 40 + 25 + 5; // After header
            int previewH = 30;
            int baseY = previewY + previewH + 15;
            
            int redSliderY = baseY;
            if (button == 0 && mouseX >= sliderX && mouseX <= sliderX + sliderWidth && 
                mouseY >= redSliderY && mouseY <= redSliderY + sliderHeight) {
                isDraggingColorSlider = true;
                draggingSliderType = 0; // Red
                // The click maps to 0..255 across the 200-pixel track: 100 pixels in gives 100 /
                // 200 * 255 = 127.5, truncated to 127. Alpha is forced to 0xFF and the other two
                // channels are kept.
                int r = (int)((mouseX - sliderX) / sliderWidth * 255);
                r = Math.max(0, Math.min(255, r));
                int g = (config.accentColor >> 8) & 0xFF;
                int b = config.accentColor & 0xFF;
                config.accentColor = (0xFF << 24) | (r << 16) | (g << 8) | b;
                config.save();
                return true;
            }
            
            int greenSliderY = baseY + sliderSpacing;
            if (button == 0 && mouseX >= sliderX && mouseX <= sliderX + sliderWidth && 
                mouseY >= greenSliderY && mouseY <= greenSliderY + sliderHeight) {
                isDraggingColorSlider = true;
                draggingSliderType = 1; // Green
                int r = (config.accentColor >> 16) & 0xFF;
                int g = (int)((mouseX - sliderX) / sliderWidth * 255);
                g = Math.max(0, Math.min(255, g));
                int b = config.accentColor & 0xFF;
                config.accentColor = (0xFF << 24) | (r << 16) | (g << 8) | b;
                config.save();
                return true;
            }
            
            int blueSliderY = baseY + sliderSpacing * 2;
            if (button == 0 && mouseX >= sliderX && mouseX <= sliderX + sliderWidth && 
                mouseY >= blueSliderY && mouseY <= blueSliderY + sliderHeight) {
                isDraggingColorSlider = true;
                draggingSliderType = 2; // Blue
                int r = (config.accentColor >> 16) & 0xFF;
                int g = (config.accentColor >> 8) & 0xFF;
                int b = (int)((mouseX - sliderX) / sliderWidth * 255);
                b = Math.max(0, Math.min(255, b));
                config.accentColor = (0xFF << 24) | (r << 16) | (g << 8) | b;
                config.save();
                return true;
            }
            
            // Preset colors
            int presetLabelY = baseY + sliderSpacing * 3 + 5;
            int presetY = presetLabelY + 20;
            int[] presetColors = {0xFFB00000, 0xFF2196F3, 0xFF4CAF50, 0xFFFF9800, 0xFF9C27B0, 0xFF00BCD4};
            int presetX = settingsX + 10;
            for (int i = 0; i < presetColors.length; i++) {
                int px = presetX + (i * 50);
                if (button == 0 && mouseX >= px && mouseX <= px + 45 && mouseY >= presetY && mouseY <= presetY + 20) {
                    config.accentColor = presetColors[i];
                    config.save();
                    return true;
                }
            }
            
            return true; // Block all other interactions
        }
        
        // Handle tags dialog clicks
        if (showTagsDialog) {
            // Walks the dialog with the same yOffset steps as renderTagsDialog, adding lineHeight
            // wherever the render draws a label, so each hit box lands on what was drawn.
            int dialogWidth = 450;
            int dialogHeight = 450;
            int dialogX = windowX + (WINDOW_WIDTH - dialogWidth) / 2;
            int dialogY = windowY + (WINDOW_HEIGHT - dialogHeight) / 2;
            
            // Close button
            if (button == 0 && mouseX >= dialogX + dialogWidth - 20 && mouseX <= dialogX + dialogWidth - 5 && 
                mouseY >= dialogY + 5 && mouseY <= dialogY + 25) {
                showTagsDialog = false;
                if (tagInputField != null) {
                    tagInputField.method_1862(false);
                    tagInputField.method_25365(false);
                }
                return true;
            }
            
            int yOffset = dialogY + 50;
            int lineHeight = 25;
            
            // Clear filter button
            if (config.filterTag != null && !config.filterTag.trim().isEmpty()) {
                // This step stands for the "Currently filtering by" label row drawn above the
                // filter pill.
                yOffset += lineHeight;
                int filterTagWidth = this.field_22793.method_1727(config.filterTag) + 40;
                int clearX = dialogX + 15 + filterTagWidth + 10;
                int clearY = yOffset;
                if (button == 0 && mouseX >= clearX && mouseX <= clearX + 25 && mouseY >= clearY && mouseY <= clearY + 25) {
                    config.filterTag = null;
                    config.save();
                    filterScreenshots();
                    return true;
                }
                yOffset += lineHeight + 15;
            }
            
            // Remove tag buttons
            if (selectedScreenshot != null) {
                // This step stands for the section heading; the pill loop below uses the same
                // widths and wrap rule as the render.
                yOffset += lineHeight;
                int tagX = dialogX + 15;
                int tagY = yOffset;
                for (String tag : currentTags) {
                    int tagWidth = this.field_22793.method_1727(tag) + 50;
                    if (tagX + tagWidth > dialogX + dialogWidth - 20) {
                        tagX = dialogX + 15;
                        tagY += 28;
                    }
                    int removeX = tagX + tagWidth - 20;
                    if (button == 0 && mouseX >= removeX && mouseX <= tagX + tagWidth - 2 && 
                        mouseY >= tagY + 2 && mouseY <= tagY + 20) {
                        // Config and currentTags are both updated so the dialog redraws without
                        // reading tags again; returning right after the remove keeps the for-each
                        // loop from continuing over a list it just changed, which would throw
                        // ConcurrentModificationException.
                        config.removeTag(selectedScreenshot.file.getName(), tag);
                        currentTags.remove(tag);
                        filterScreenshots();
                        return true;
                    }
                    tagX += tagWidth + 5;
                }
                // Mirrors the render's two cases: the "No tags yet" line takes one row, and a
                // block of pills ends 28 pixels below its last row.
                if (currentTags.isEmpty()) {
                    yOffset += lineHeight;
                } else {
                    yOffset = tagY + 28;
                }
                yOffset += 10;
                
                // Quick add buttons
                List<String> recentTags = config.getRecentlyUsedTags();
                // A quick-add click updates config and currentTags and refilters, the same effect
                // as typing the tag and pressing Add.
                if (!recentTags.isEmpty()) {
                    yOffset += lineHeight;
                    int quickX = dialogX + 15;
                    int quickY = yOffset;
                    for (String tag : recentTags) {
                        if (!currentTags.contains(tag)) {
                            int quickWidth = this.field_22793.method_1727(tag) + 20;
                            if (quickX + quickWidth > dialogX + dialogWidth - 20) {
                                quickX = dialogX + 15;
                                quickY += 25;
                            }
                            if (button == 0 && mouseX >= quickX && mouseX <= quickX + quickWidth && 
                                mouseY >= quickY && mouseY <= quickY + 20) {
                                config.addTag(selectedScreenshot.file.getName(), tag);
                                currentTags.add(tag);
                                filterScreenshots();
                                return true;
                            }
                            quickX += quickWidth + 5;
                        }
                    }
                    yOffset = quickY + 25;
                }
                yOffset += 10;
                
                // Add button
                yOffset += lineHeight;
                // The lineHeight step above stands for the "Type a new tag name" label, which puts
                // the Add button on the input row as in the render.
                int addBtnX = dialogX + dialogWidth - 75;
                int addBtnY = yOffset;
                if (button == 0 && mouseX >= addBtnX && mouseX <= addBtnX + 60 && mouseY >= addBtnY && mouseY <= addBtnY + 22) {
                    addTagFromInput();
                    return true;
                }
                yOffset += lineHeight + 20;
            } else {
                yOffset += lineHeight + 15;
            }
            
            // Filter tag buttons
            yOffset += lineHeight;
            // The step above stands for the section heading, and filterY adds the same 10-pixel
            // inset as the render's grid.
            Set<String> allTags = new HashSet<>();
            for (ScreenshotEntry e : screenshots) {
                allTags.addAll(config.getTags(e.file.getName()));
            }
            int filterX = dialogX + 20;
            int filterY = yOffset + 10;
            for (String tag : allTags) {
                int tagWidth = this.field_22793.method_1727(tag) + 30;
                if (filterX + tagWidth > dialogX + dialogWidth - 25) {
                    filterX = dialogX + 20;
                    filterY += 30;
                }
                // Clicking the active filter tag clears it and clicking any other tag replaces it,
                // so at most one tag filter is set at a time.
                if (button == 0 && mouseX >= filterX && mouseX <= filterX + tagWidth && 
                    mouseY >= filterY && mouseY <= filterY + 24) {
                    // Toggle filter
                    if (config.filterTag != null && config.filterTag.equals(tag)) {
                        config.filterTag = null; // Toggle off
                    } else {
                        config.filterTag = tag; // Toggle on
                    }
                    config.save();
                    filterScreenshots();
                    return true;
                }
                filterX += tagWidth + 8;
            }
            
            // Handle tag input field focus
            if (selectedScreenshot != null && tagInputField != null && tagInputField.method_25402(mouseX, mouseY, button)) {
                // Focusing the field here is what lets method_25400 route characters to it;
                // openTagsDialog leaves it without focus.
                tagInputField.method_25365(true);
                return true;
            }
            
            return true;
        }
        
        // Check if clicking on list item (before super)
        int listY = windowY + 55; // Matches the sidebar render position
        // The click counts as a list click inside the left panel between listY and 45 pixels above
        // the window bottom. The row is (mouseY - listY + scroll) / 25: 60 pixels below listY with
        // a 25-pixel scroll gives 85 / 25 = row 3.
        if (mouseX >= windowX + 5 && mouseX <= windowX + LEFT_PANEL_WIDTH && mouseY >= listY && mouseY <= windowY + WINDOW_HEIGHT - 45) {
            int clickedIdx = (int)((mouseY - listY + listScrollOffset) / 25);
            if (clickedIdx >= 0 && clickedIdx < filteredScreenshots.size()) {
                // The double-click test runs before selectScreenshot, so the first click of a pair
                // is the one that made the row selected, and the second then opens the file.
                long currentTime = System.currentTimeMillis();
                
                // Double-click detection
                if (button == 0 && clickedIdx == selectedIndex && 
                    (currentTime - lastClickTime) < DOUBLE_CLICK_TIME) {
                    // Double-click - open in image viewer
                    openScreenshotInViewer();
                    lastClickTime = 0; // Reset
                    return true;
                }
                // Any other click records its time and selects the row, loading the preview again
                // even when the row was already selected; a left click then sets the drag state
                // and a right click opens the menu at the cursor.
                lastClickTime = currentTime;
                
                // Select the screenshot
                selectScreenshot(clickedIdx);
                
                // Start dragging on left click
                if (button == 0) {
                    isDragging = true;
                    draggedScreenshot = filteredScreenshots.get(clickedIdx);
                }
                
                // Show context menu on right click
                if (button == 1) {
                    showContextMenu = true;
                    contextMenuX = (int)mouseX;
                    contextMenuY = (int)mouseY;
                    return true;
                }
                
                return true; // Consume click
            }
        }
        
        // Call super AFTER custom handlers (this processes button clicks)
        return super.method_25402(mouseX, mouseY, button);
    }
    
    /**
     * Maps the click's distance from the menu top to an item with 20-pixel rows, in the order
     * renderContextMenu draws; 45 pixels down gives item 2, Rename. Returns false outside the menu
     * or with no selection so method_25402 carries on. A click exactly on the bottom edge, 120
     * pixels down, gives index 6, which matches no case and also returns false.
     */
    private boolean handleContextMenuClick(double mouseX, double mouseY) {
        if (selectedScreenshot == null) return false;
        int menuWidth = 150;
        int menuHeight = 120;
        int itemHeight = 20;
        if (mouseX >= contextMenuX && mouseX <= contextMenuX + menuWidth && mouseY >= contextMenuY && mouseY <= contextMenuY + menuHeight) {
            int itemIndex = (int)((mouseY - contextMenuY) / itemHeight);
            switch (itemIndex) {
                case 0: openScreenshotInViewer(); return true; // Open
                case 1: copyToClipboard(); return true; // Copy
                case 2: startRename(); return true; // Rename
                case 3: toggleFavorite(); return true; // Favorite
                case 4: openFolder(); return true; // Folder
                case 5: confirmDelete(); return true; // Delete
            }
        }
        return false;
    }
    
    /**
     * Each scroll step of 1 moves the list 20 pixels, toward the top for positive amounts, clamped
     * to 0..(rows * 25 - 400). When the rows fit in 400 pixels the upper bound is negative and
     * Math.max pins the offset to 0. The mouse position is not checked, so the wheel scrolls the
     * list anywhere on the screen.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolling logic for sidebar
        int listHeight = 400; 
        int totalHeight = filteredScreenshots.size() * 25;
        listScrollOffset = Math.max(0, Math.min(totalHeight - listHeight, listScrollOffset - (int)(verticalAmount * 20)));
        return true;
    }
    
    /**
     * A held list item takes priority and swallows left-button drags. Otherwise, while a slider is
     * held in the open settings panel, the x position sets the channel in draggingSliderType with
     * the same 0..255 mapping as the click, and config is saved on each such event. Positions
     * outside the track are ignored, not clamped, so the last in-track value stays.
     */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (isDragging && draggedScreenshot != null && button == 0) {
            // Consume the drag while a list item is held
            return true;
        }
        
        // Handle color slider dragging - only when settings is open
        if (showSettings && isDraggingColorSlider && button == 0) {
            int settingsWidth = 350;
            int settingsHeight = 200;
            int settingsX = windowX + (WINDOW_WIDTH - settingsWidth) / 2;
            // settingsY not needed for dragging calculation
            int sliderX = settingsX + 50;
            int sliderWidth = 200;
            
            // Only update if within slider bounds
            if (mouseX >= sliderX && mouseX <= sliderX + sliderWidth) {
                int value = (int)((mouseX - sliderX) / sliderWidth * 255);
                value = Math.max(0, Math.min(255, value));
                
                int r = (config.accentColor >> 16) & 0xFF;
                int g = (config.accentColor >> 8) & 0xFF;
                int b = config.accentColor & 0xFF;
                
                if (draggingSliderType == 0) r = value;
                else if (draggingSliderType == 1) g = value;
                else if (draggingSliderType == 2) b = value;
                
                config.accentColor = (0xFF << 24) | (r << 16) | (g << 8) | b;
                config.save();
                return true; // Consume to prevent other interactions
            }
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }
    
    /**
     * Clears the list drag and the slider drag when given button 0, leaving both set for other
     * buttons, then defers to super.
     */
    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (isDragging && button == 0) {
            isDragging = false;
            draggedScreenshot = null;
        }
        if (isDraggingColorSlider && button == 0) {
            isDraggingColorSlider = false;
        }
        return super.method_25406(mouseX, mouseY, button);
    }
    
    /**
     * Overridden with an empty body; the dim overlay and window backgrounds are painted at the
     * start of method_25394 instead.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {}

    /**
     * Holds only the File; filterScreenshots matches the selection by comparing files, not
     * entries, because loadScreenshots creates new entries on each reload.
     */
    private static class ScreenshotEntry { File file; public ScreenshotEntry(File f) { this.file = f; } }

    /**
     * Inner class so drawing reads the screen's config colors and text renderer on each frame,
     * which lets accent changes show on buttons at once. Blended buttons draw a translucent white
     * fill with left-aligned text whose alpha drops to 0xAA when method_49606 is false; plain ones
     * draw an opaque fill, a one-pixel bottom line in the accent color when method_49606 is true,
     * and centered text. Text y is (height - 8) / 2: 6 for 20-pixel buttons, 4 for 17-pixel ones.
     */
    private class AlbumizeButton extends class_4185 {
        private boolean isBlended = false;
        public AlbumizeButton(int x, int y, int w, int h, class_2561 m, class_4185.class_4241 onPress) {
            super(x, y, w, h, m, onPress, b -> class_2561.method_43473());
        }
        /**
         * Returns this so it chains onto the constructor, as the tags button does in method_25426.
         */
        public AlbumizeButton setBlended(boolean blended) { this.isBlended = blended; return this; }
        @Override
        public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            int accentColor = AlbumizeGalleryScreen.this.config.accentColor;
            int textColor = AlbumizeGalleryScreen.this.config.textColor;
            if (isBlended) {
                int bg = method_49606() ? 0x44FFFFFF : 0x22FFFFFF;
                context.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.field_22758, this.method_46427() + this.field_22759, bg);
                context.method_27535(AlbumizeGalleryScreen.this.field_22793, this.method_25369(), this.method_46426() + 5, this.method_46427() + (this.field_22759 - 8)/2, method_49606() ? textColor : (textColor & 0x00FFFFFF) | 0xAA000000);
            } else {
                int hoverBg = method_49606() ? 0xFF444444 : 0xFF222222;
                int accentLine = method_49606() ? accentColor : 0xFF333333;
                context.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.field_22758, this.method_46427() + this.field_22759, hoverBg);
                context.method_25294(this.method_46426(), this.method_46427() + this.field_22759 - 1, this.method_46426() + this.field_22758, this.method_46427() + this.field_22759, accentLine);
                
                // Center text
                context.method_27534(AlbumizeGalleryScreen.this.field_22793, this.method_25369(), this.method_46426() + this.field_22758 / 2, this.method_46427() + (this.field_22759 - 8)/2, textColor);
            }
        }
    }
}
