package unnamed;

import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Font families of the TrueType files in the system font folders; each family keeps the file of
 * each style, indexed (italic ? 1 : 0) + (bold ? 2 : 0).
 */
public final class FontRegistry {

    private static final Logger LOGGER = Logger.getLogger(FontRegistry.class.toString());

    private static FontRegistry instance = null;

    /** Family name to String[4] of font file paths, sorted by family name. */
    private Map families = new TreeMap();

    /**
     * Created on the first call, which scans all font folders; not synchronized.
     */
    public static FontRegistry getInstance() {
        if (instance == null) {
            instance = new FontRegistry();
        }
        return instance;
    }

    private FontRegistry() {
        String home = System.getProperty("user.home");
        // Missing folders are skipped. Without WINDIR the first entry becomes "null/Fonts", which
        // does not exist.
        String[] dirs = { System.getenv("WINDIR") + "/Fonts", "/Library/Fonts", "/System/Library/Fonts",
                home + "/Library/Fonts", "/usr/share/fonts", "/usr/local/share/fonts", home + "/.fonts",
                home + "/.local/share/fonts" };
        for (int i = 0; i < dirs.length; i++) {
            scan(new File(dirs[i]));
        }
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing or unreadable folder, which ends the loop at once.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                scan(files[i]);
            } else if (files[i].getName().toLowerCase().endsWith(".ttf")) {
                try {
                    Font font = Font.createFont(Font.TRUETYPE_FONT, files[i]);
                    String name = font.getFontName(Locale.ENGLISH);
                    String family = font.getFamily(Locale.ENGLISH);
                    // The style index comes from the font name, e.g. "Arial Bold Italic" gives 1 +
                    // 2 = 3.
                    int style = (name.contains("Italic") || name.contains("Oblique") ? 1 : 0)
                            + (name.contains("Bold") ? 2 : 0);
                    String[] paths = (String[]) families.get(family);
                    if (paths == null) {
                        families.put(family, paths = new String[4]);
                    }
                    // The first file found for a style wins, and later files with that style are
                    // ignored.
                    if (paths[style] == null) {
                        paths[style] = files[i].getAbsolutePath();
                    }
                } catch (Exception e) {
                    // Files that cannot be read as TrueType are skipped and logged only at FINE.
                    LOGGER.log(Level.FINE, "Skipped font file " + files[i], e);
                }
            }
        }
    }

    /** Returns the font family names, sorted. */
    public final List getFontNames() {
        // A copy in TreeMap order; changing it does not change the registry.
        return new ArrayList(families.keySet());
    }

    /** Returns {italic, bold}: whether the family has a file with that style. */
    public final boolean[] getFontStyles(String family) {
        String[] paths = (String[]) families.get(family);
        // Index 3 (bold italic) counts for both flags. The family must be a name from
        // getFontNames.
        return new boolean[] { paths[1] != null || paths[3] != null, paths[2] != null || paths[3] != null };
    }

    /**
     * Returns the font file of the family in the given style, or the family's first file when it
     * has no such style; FontLoader.loadFont opens it.
     */
    public final String getFontFile(String family, boolean italic, boolean bold) {
        String[] paths = (String[]) families.get(family);
        int style = (italic ? 1 : 0) + (bold ? 2 : 0);
        // a missing style falls back to the family's files in style order, regular first
        for (int i = 0; paths[style] == null; i++) {
            style = i;
        }
        return paths[style];
    }
}
