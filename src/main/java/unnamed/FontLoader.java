/*
 * Turns font file paths into iText fonts and maps those fonts back to AWT fonts, so one face
 * serves both the PDF and a Java2D preview. loadFont records the path of each BaseFont it creates.
 * toAwtFont looks that path up and caches the AWT font it builds for each BaseFont. Any failure
 * falls back to a default TrueType font, read from a classpath resource that AppSettings names.
 * That font is held in static fields and loaded once under the class lock. If the resource cannot
 * be read, the fallback is null.
 */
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

public class FontLoader {
    private static Font defaultFont;
    private static java.awt.Font defaultAwtFont;
    private Map baseFontSources = new HashMap();
    private Map awtFontCache = new HashMap();

    public FontLoader() {
    }

    public final Font loadFont(String fontPath) {
        if (fontPath == null) {
            return getDefaultFont();
        } else {
            try {
                // Uses Identity-H encoding with embedding and iText caching. The path is recorded
                // only when creation succeeds, so toAwtFont returns the default for BaseFonts made
                // elsewhere.
                BaseFont result = BaseFont.createFont(fontPath, BaseFont.IDENTITY_H, true, true, null, null);
                this.baseFontSources.put(result, fontPath);
                return new Font(result);
            } catch (Exception e) {
                return getDefaultFont();
            }
        }
    }

    public final java.awt.Font toAwtFont(BaseFont font) {
        java.awt.Font result = (java.awt.Font)this.awtFontCache.get(font);
        if (result != null) {
            return result;
        } else {
            String fontPath = (String)this.baseFontSources.get(font);
            if (fontPath == null) {
                return getDefaultAwtFont();
            } else {
                try {
                    java.awt.Font fontTemp = null;
                    int pos;
                    // Strip the font index from TrueType collection paths
                    if ((pos = fontPath.toLowerCase().indexOf(".ttc,")) >= 0) {
                        // Example: "fonts/a.ttc,1" becomes "fonts/a.ttc", because pos plus 4 keeps
                        // the ".ttc" extension and drops the index.
                        fontPath = fontPath.substring(0, pos + 4);
                    }

                    File fontFile = new File(fontPath);
                    // Any other type falls back to the default.
                    switch(font.getFontType()) {
                        case BaseFont.FONT_TYPE_T1:
                            fontTemp = java.awt.Font.createFont(java.awt.Font.TYPE1_FONT, fontFile);
                            break;
                        case BaseFont.FONT_TYPE_TT:
                        case BaseFont.FONT_TYPE_TTUNI:
                            fontTemp = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, fontFile);
                    }

                    if (fontTemp != null) {
                        // Only fonts built from a file go into this cache; the default is served
                        // from its static field instead.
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
        java.awt.Font fontTemp = getDefaultAwtFont();
        if (fontTemp != null) {
            // Registering makes the default font's family available to AWT by name.
            GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(fontTemp);
        }

    }

    private static synchronized Font getDefaultFont() {
        if (defaultFont != null) {
            return defaultFont;
        } else {
            try {
                byte[] fontBytes = readDefaultFontBytes();
                AppSettings.initialize();
                String resource = AppSettings.getFontResourcePath();
                // Only the last path segment is kept as the font name; the bytes passed alongside
                // supply the font data, so no file is opened.
                resource = resource.substring(resource.lastIndexOf("/") + 1);
                BaseFont baseFont = BaseFont.createFont(resource, BaseFont.IDENTITY_H, true, true, fontBytes, null);
                defaultFont = new Font(baseFont);
                return defaultFont;
            } catch (Exception e) {
                // Also reached when the resource is missing, since reading it then throws; callers
                // get null.
                return null;
            }
        }
    }

    private static synchronized java.awt.Font getDefaultAwtFont() {
        if (defaultAwtFont != null) {
            return defaultAwtFont;
        } else {
            try {
                byte[] fontBytes = readDefaultFontBytes();
                defaultAwtFont = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, new ByteArrayInputStream(fontBytes));
                return defaultAwtFont;
            } catch (Exception e) {
                return null;
            }
        }
    }

    private static byte[] readDefaultFontBytes() throws IOException {
        AppSettings.initialize();
        String resource = AppSettings.getFontResourcePath();
        InputStream input = FontLoader.class.getResourceAsStream(resource);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];

        int readLength;
        // Copies in 4096-byte chunks until read returns -1 at end of stream.
        while ((readLength = input.read(buffer)) != -1) {
            output.write(buffer, 0, readLength);
        }

        input.close();
        output.close();
        return output.toByteArray();
    }
}
