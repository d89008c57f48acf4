package unnamed;

import com.lowagie.text.Font;
import com.lowagie.text.pdf.BaseFont;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns font file paths into PDF fonts and maps those fonts back to AWT fonts, falling back to a
 * bundled default resource.
 */
public class FontLoader {
    private static Font defaultFont;
    private static java.awt.Font defaultAwtFont;
    /**
     * Remembers the path each BaseFont came from so toAwtFont can reopen the file.
     */
    private Map baseFontSources = new HashMap();
    private Map awtFontCache = new HashMap();

    public FontLoader() {
    }

    /**
     * A null path, or any loading failure, returns the default font, which itself may be null if
     * the resource cannot be read.
     */
    public final Font loadFont(String fontPath) {
        if (fontPath == null) {
            return getDefaultFont();
        } else {
            try {
                BaseFont result = BaseFont.createFont(fontPath, "Identity-H", true, true, (byte[])null, (byte[])null);
                this.baseFontSources.put(result, fontPath);
                return new Font(result);
            } catch (Exception e) {
                return getDefaultFont();
            }
        }
    }

    public final java.awt.Font toAwtFont(BaseFont font) {
        java.awt.Font result;
        if ((result = (java.awt.Font)this.awtFontCache.get(font)) != null) {
            return result;
        } else {
            String fontPath;
            // Only fonts created by loadFont on this instance can be mapped; others get the
            // default AWT font.
            if ((fontPath = (String)this.baseFontSources.get(font)) == null) {
                return getDefaultAwtFont();
            } else {
                try {
                    java.awt.Font fontTemp = null;
                    int pos;
                    // Strip the font index from TrueType collection paths
                    if ((pos = fontPath.toLowerCase().indexOf(".ttc,")) >= 0) {
                        fontPath = fontPath.substring(0, pos + 4);
                    }

                    File fontFile = new File(fontPath);
                    // Types 1 and 3 open as TrueType, type 0 as Type 1; any other type falls back
                    // to the default.
                    switch(font.getFontType()) {
                        case 0:
                            fontTemp = java.awt.Font.createFont(1, fontFile);
                            break;
                        case 1:
                        case 3:
                            fontTemp = java.awt.Font.createFont(0, fontFile);
                    }

                    if (fontTemp != null) {
                        this.awtFontCache.put(font, fontTemp);
                        return fontTemp;
                    } else {
                        return getDefaultAwtFont();
                    }
                } catch (Exception e) {
                    return getDefaultAwtFont();
                }
            }
        }
    }

    public static void registerDefaultFont() {
        java.awt.Font fontTemp;
        if ((fontTemp = getDefaultAwtFont()) != null) {
            GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(fontTemp);
        }

    }

    private static synchronized Font getDefaultFont() {
        Font result;
        BaseFont fontTemp;
        if ((result = defaultFont) != null) {
            return result;
        } else {
            try {
                byte[] fontBytes = readDefaultFontBytes();
                AppSettings.initialize();
                String resource = AppSettings.getFontResourcePath();
                // Only the file name of the resource path is passed, while the font bytes come
                // from the stream.
                resource = resource.substring(resource.lastIndexOf("/") + 1);
                fontTemp = BaseFont.createFont(resource, "Identity-H", true, true, fontBytes, (byte[])null);
                result = new Font(fontTemp);
                defaultFont = result;
                return result;
            } catch (Exception e) {
                return null;
            }
        }
    }

    private static synchronized java.awt.Font getDefaultAwtFont() {
        java.awt.Font result;
        java.awt.Font fontTemp;
        if ((result = defaultAwtFont) != null) {
            return result;
        } else {
            try {
                byte[] fontBytes = readDefaultFontBytes();
                fontTemp = java.awt.Font.createFont(0, new ByteArrayInputStream(fontBytes));
                result = fontTemp;
                defaultAwtFont = fontTemp;
                return result;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Throws if the resource is missing, since a null stream fails on read; the stream is not
     * closed when a read throws.
     */
    private static byte[] readDefaultFontBytes() throws IOException {
        AppSettings.initialize();
        String resource = AppSettings.getFontResourcePath();
        InputStream input = FontLoader.class.getResourceAsStream(resource);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];

        int readLength;
        for(readLength = 0; (readLength = input.read(buffer)) != -1; output.write(buffer, 0, readLength)) {
            ;
        }

        input.close();
        output.close();
        return output.toByteArray();
    }
}
