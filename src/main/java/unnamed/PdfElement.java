package unnamed;

import com.lowagie.text.Chunk;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfContentByte;

/**
 * One text block of a signature appearance; lines are separated by newlines.
 */
public final class PdfElement extends Paragraph {

    public PdfElement(String text, Font font) {
        super(text, font);
    }

    /**
     * Limit -1 keeps trailing empty strings, so "a\n" counts as two lines and "" as one.
     */
    public final int getLineCount() {
        return getContent().split("\n", -1).length;
    }

    /**
     * Does every line fit the width at the font's current size?
     */
    public final boolean fitsWidth(float width) {
        // Without a limit, trailing empty lines are dropped; an empty line has no width, so the
        // result does not change.
        String[] lines = getContent().split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (getFont().getBaseFont().getWidthPoint(lines[i], getFont().getSize()) > width) {
                return false;
            }
        }
        return true;
    }

    /**
     * Bold is drawn by stroking the glyph outlines; the font stays shared with the other blocks.
     */
    public final void setBold(boolean bold) {
        // Non-bold sets plain fill again, so bold can be switched off; 0.4 is the stroke width.
        for (Object chunk : getChunks()) {
            ((Chunk) chunk).setTextRenderMode(bold ? PdfContentByte.TEXT_RENDER_MODE_FILL_STROKE
                    : PdfContentByte.TEXT_RENDER_MODE_FILL, 0.4F, null);
        }
    }
}
