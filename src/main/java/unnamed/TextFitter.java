/*
 * Fits a list of PdfElement paragraphs into a rectangle with a single font size, then draws them
 * centered there. layout starts from the area height divided by the total line count and shrinks
 * the size by bisection if the text does not fit. drawColumn measures and draws, and each attempt
 * builds a fresh ColumnText, because a column's content is used up once it runs.
 */
package unnamed;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;

import java.util.List;

public final class TextFitter {

    public final void layout(PdfContentByte content, List elements, Rectangle area) throws DocumentException {
        if (elements.isEmpty()) {
            return;
        }
        int count = 0;
        for (PdfElement element : (List<PdfElement>) elements) {
            count += element.getLineCount();
        }

        float size;
        if (count != 0) {
            // Example: height 100 and 4 lines give 25 points per line.
            size = area.getHeight() / count;
        } else {
            size = area.getHeight();
        }

        if (!elements.isEmpty()) {
            Font font = ((PdfElement)elements.get(0)).getFont();
            // Only the first element's Font object is resized; other elements follow only if they
            // hold that same object.
            font.setSize(size);
            if (!this.drawColumn(null, elements, area, true)) {
                // Bisect the font size until the text fits into the area
                float fontMin = 0.0F;
                float fontMax = size;
                float step = size;

                for (int i = 0; i < 50; ++i) {
                    // Example from 25: the first try is 12.5; if it fits the next is 18.75,
                    // otherwise 6.25. The loop stops once a fitting size has a range under a tenth
                    // of itself, or after 50 tries.
                    step = (fontMin + fontMax) / 2.0F;
                    font.setSize(step);
                    boolean fits = true;
                    for (PdfElement e : (List<PdfElement>) elements) {
                        if (!e.fitsWidth(area.getWidth())) {
                            fits = false;
                            break;
                        }
                    }

                    fits = fits && this.drawColumn(null, elements, area, true);

                    if (fits && fontMax - fontMin < step * 0.1F) {
                        break;
                    }

                    if (fits) {
                        fontMin = step;
                    } else {
                        fontMax = step;
                    }
                }

                font.setSize(step);
            }
        }

        this.drawColumn(content, elements, area, false);
    }

    private boolean drawColumn(PdfContentByte content, List elements, Rectangle area, boolean measureOnly)
            throws DocumentException {
        ColumnText column = this.createColumnText(content, elements, area);
        float yLine = column.getYLine();
        int status = column.go(true);
        if (!measureOnly) {
            float w = column.getFilledWidth();
            // Example: width 200 and filled width 150 give a left indent of 25; with height 100
            // and 60 used, the top moves down by 20.
            float left = (area.getWidth() - w) / 2.0F;
            float h = yLine - column.getYLine();
            float top = yLine - (area.getHeight() - h) / 2.0F;
            // Rebuilt because the measuring run consumed the first column's content.
            column = this.createColumnText(content, elements, area);

            for (PdfElement element : (List<PdfElement>) elements) {
                element.setIndentationLeft(left);
            }

            column.setYLine(top);
            status = column.go();
        }

        // True only when all text was placed.
        return status == ColumnText.NO_MORE_TEXT;
    }

    private ColumnText createColumnText(PdfContentByte content, List elements, Rectangle area) {
        Font f = ((PdfElement)elements.get(0)).getFont();
        ColumnText ct = new ColumnText(content);
        ct.setLeading(0.0F, 1.0F);
        float ascent = f.getBaseFont().getFontDescriptor(BaseFont.ASCENT, f.getSize());
        // The ascender is used only when the font's ascent at this size is below the size itself.
        ct.setUseAscender(ascent < f.getSize());
        ct.setAlignment(Element.ALIGN_LEFT);
        ct.setSimpleColumn(area.getLeft(), area.getBottom(), area.getRight(), area.getTop());

        for (PdfElement e : (List<PdfElement>) elements) {
            ct.addElement(e);
        }

        return ct;
    }
}
