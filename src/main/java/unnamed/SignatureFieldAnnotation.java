package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.icepdf.core.pobjects.HexStringObject;
import org.icepdf.core.pobjects.LiteralStringObject;
import org.icepdf.core.pobjects.Name;
import org.icepdf.core.pobjects.StringObject;
import org.icepdf.core.util.Library;
import org.icepdf.core.util.Utils;

/**
 * Represents signature field widget.
 * 
 */
public class SignatureFieldAnnotation extends AbstractWidgetAnnotation {

    private static final Logger logger = Logger.getLogger(SignatureFieldAnnotation.class.getName());
    
    /**
     * Width passed to deriveBorderDrawingRectangle for the placeholder border.
     */
    private static int borderWidth = 1;
    private static Color fillColor = new Color(0xD2D2FF);
    /**
     * 0x82 is only the blue component, so the gradient starts dark blue.
     */
    private static Color defaultGradientFrom = new Color(0x82);   // color of the marking arrow, default color
    private static Color defaultGradientTo = new Color(0x8282FF); // color of the marking arrow, default color
    
    private String fieldName = null;
    private Rectangle2D.Float fieldRect = null;
    
    public SignatureFieldAnnotation(Library library, HashMap entries) {
        super(library, entries);
    }

    @Override
    protected void renderAppearanceStream(Graphics2D g) {

        // Signed fields render their real appearance stream; only unsigned fields get the
        // placeholder drawing.
        if (!isUnsigned()) {
            super.renderAppearanceStream(g);
            return;
        }

        Rectangle2D.Float rect = deriveBorderDrawingRectangle(borderWidth);
        
        /* background to the widget, with border. */
        g.setColor(Color.BLACK);
        g.draw(rect);
        g.setColor(getSignatureFieldColor());
        // Fill comes after the draw, so the fill can paint over the inner half of the black
        // border.
        g.fill(rect);

        // Draw the little arrow marking this unsigned signature field.
        // Points are stored as x, y pairs.
        int[] points = new int[] { 1, 0, 22, 0, 26, 3, 22, 6, 1, 6 };
                
        GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO, points.length / 2);
        // Y values are subtracted from rect.height, placing the arrow along the bottom edge of the
        // field; it points right and ends at x=26.
        path.moveTo(points[0], rect.height - points[1]);
        
        for (int i = 1; i < points.length / 2; i++) {
            // i << 1 is the index of point i's x; +1 is its y.
            path.lineTo(points[i << 1], rect.height - points[(i << 1) + 1]);
        }
        
        path.closePath();
        BasicStroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 20.0f, null, 0.0f);
        g.setStroke(stroke);
        
        g.setColor(new Color(0, 0, 111));
        g.draw(path);
        String gradientString = SettingsLookup.getSetting("digisigner.signatureFieldMarkColorGradientFrom");
        Color gradientFrom = parseColor(gradientString, defaultGradientFrom);
        gradientString = SettingsLookup.getSetting("digisigner.signatureFieldMarkColorGradientTo");
        Color gradientTo = parseColor(gradientString, defaultGradientTo);
        // Vertical gradient over the 6-unit arrow height, from rect.height-6 to rect.height.
        g.setPaint(new GradientPaint(10.0f, (rect.height - 6), gradientFrom, 10.0f, rect.height, gradientTo));
        g.fill(path);

    }

    public boolean isUnsigned() {
        HashMap value = library.getDictionary(entries, new Name("V"));
        // A signature dictionary without /Contents still counts as unsigned.
        boolean unsigned = value == null || value.get(new Name("Contents")) == null;
        return unsigned;
    }

    public String getFieldName() {
        loadFieldName();
        return fieldName;
    }

    public Rectangle2D.Float getFieldRect() {
        loadFieldName();
        return fieldRect;
    }

    private void loadFieldName() {
        // Cached after the first successful lookup; a field with no /T anywhere yields null, so
        // the chain is walked again on each call.
        if (fieldName == null) {
            String name = null;
            HashMap branchField = entries; // passed in at the beginning of this leaf's life, by annotation dictionary
            while (branchField != null) {
                StringObject partialName = (StringObject) library.getObject(branchField, new Name("T"));      // field name
                // Read before partialName is used, so the loop moves up one level every iteration, ending
                // at a dictionary with no /Parent.
                branchField = (HashMap) library.getObject(branchField, new Name("Parent")); // parent branch, or if current dictionary is a branch, then the branch "above" it
                
                if (partialName != null) {
                    String fieldString = decodeFieldString(partialName); // fix byte-order and charset issues
                    if (name == null) {
                        name = fieldString;
                    } else {
                        // Ancestors are prepended, giving a fully qualified name such as
                        // "form.section.sig".
                        name = fieldString + "." + name;
                    }
                }
            }
            fieldName = name;
            fieldRect = library.getRectangle(entries, new Name("Rect"));
        }
    }

    /**
     * Decode the string using a rather crude heuristics based on the string type and byte order mark.
     *
     * @param stringObject PDF string.
     * @return Decoded string taking into account its type.
     */
    private String decodeFieldString(StringObject stringObject) {
        String decoded = stringObject.getDecryptedLiteralString(library.getSecurityManager());

        // Hex strings are treated as already decoded to UTF-16; only a leading BOM char is
        // removed.
        if (stringObject instanceof HexStringObject) {
            // This is UTF-16BE encoded string. It should start with Unicode BOM.
            if (decoded != null && decoded.length() > 0 && decoded.charAt(0) == '\uFEFF') {
                // Skip BOM.
                decoded = decoded.substring(1);
            }
        } else if (stringObject instanceof LiteralStringObject) {
            // It can be legacy PDFDocEncoding or UTF-16BE.
            if (decoded != null && decoded.length() > 1 && decoded.charAt(0) == '\u00FE' && decoded.charAt(1) == '\u00FF') {
                // UTF-16 always starts with 0xFE 0xFF. Still, we need to get the bytes back to convert to UTF-16 from the expanded char values (yes, the horror).
                try {
                    byte[] bytes = Utils.convertByteCharSequenceToByteArray(decoded);
                    // "UnicodeBig" consumes the BOM while decoding.
                    decoded = new String(bytes, "UnicodeBig");
                } catch (UnsupportedEncodingException e) {
                    // On failure, the still-undecoded string is returned.
                    logger.log(Level.SEVERE, "Failed to convert string from unicode", e);
                }
            }
        }

        return decoded;
    }

    public static Color getSignatureFieldColor() {
        String colorString = SettingsLookup.getSetting("digisigner.signatureFieldColor");
        Color result = parseColor(colorString, fillColor);
        return result;
    }

    private static Color parseColor(String colorString, Color defaultColor) {
        Color result = defaultColor;
        if (colorString != null) {
            try {
                // Hex RGB, e.g. "D2D2FF"; alpha bits in larger values are ignored by Color(int).
                int colorRGB = Integer.parseInt(colorString, 16);
                result = new Color(colorRGB);
            } catch (Exception exc) {
                logger.log(Level.WARNING, "Failed to parse color " + colorString + ". Color must be hex integer like D2D2FF.", exc);
            }

        }
        return result;
    }
}
