/*
 * Draws onto a Java2D BufferedImage the PDF content operations that layout code calls, so a region
 * can be previewed as a bitmap. Text, images and rectangles all draw through one shared Graphics2D
 * that starts with a white background and black color. PDF puts the origin at the bottom left and
 * the image puts it at the top left, so every y value is flipped against the image height. Call
 * getImage last, because it disposes the graphics.
 */
package unnamed;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.icepdf.core.util.GraphicsRenderingHints;

public final class AwtPdfContentByte extends PdfContentByte {
    private BufferedImage image;
    private Graphics2D graphics;
    private FontLoader fontProvider;
    private float textX;
    private float textY;

    public AwtPdfContentByte(PdfWriter writer, int width, int height, FontLoader fontProvider) {
        super(writer);
        this.fontProvider = fontProvider;
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        this.graphics = this.image.createGraphics();
        GraphicsRenderingHints hints = GraphicsRenderingHints.getDefault();
        this.graphics.setRenderingHints(hints.getRenderingHints(GraphicsRenderingHints.SCREEN));
        this.graphics.setBackground(Color.WHITE);
        this.graphics.clearRect(0, 0, this.image.getWidth(), this.image.getHeight());
        this.graphics.setColor(Color.BLACK);
    }

    @Override
    public final PdfContentByte getDuplicate() {
        // Returns itself rather than a copy, so anything drawn through a duplicate, such as one
        // ColumnText asks for, lands on the same image.
        return this;
    }

    @Override
    public final void setTextMatrix(float posX, float posY) {
        this.textX = posX;
        this.textY = posY;
    }

    @Override
    public final void setFontAndSize(BaseFont baseFont, float size) {
        Font font = this.fontProvider.toAwtFont(baseFont);
        this.graphics.setFont(font.deriveFont(size));
    }

    @Override
    public final void showText(String text) {
        // Example: with image height 200 and textY 50, the baseline falls on pixel row 150.
        this.graphics.drawString(text, this.textX, this.image.getHeight() - this.textY);
    }

    @Override
    public final void addImage(Image image, float a, float b, float c, float d, float e, float f) throws DocumentException {
        // a and d are the drawn width and height in PDF units, so these factors turn pixels into
        // those units; a 50 pixel wide image with a equal to 100 gets factor 2.
        float factorX = a / image.getWidth();
        float factorY = d / image.getHeight();
        // f is the bottom edge; adding the height gives the top edge, which becomes the top row
        // after the flip.
        f += d;
        float posY = this.toImageY(f);
        AffineTransform transform = new AffineTransform(factorX, 0.0F, 0.0F, factorY, e, posY);

        try {
            BufferedImage bufferedImage = ImageIO.read(image.getUrl());
            this.graphics.drawImage(bufferedImage, transform, null);
        } catch (Exception ex) {
            throw new DocumentException(ex);
        }
    }

    @Override
    public final void rectangle(Rectangle rect) {
        int posX = (int)rect.getLeft();
        // Example: image height 100 with a rectangle bottom of 10 and height of 20 gives top row
        // 70; the int casts drop fractions.
        int posY = (int)this.toImageY(rect.getBottom() + rect.getHeight());
        int rectWidth = (int)rect.getWidth();
        int rectHeight = (int)rect.getHeight();
        this.graphics.drawRect(posX, posY, rectWidth, rectHeight);
    }

    public final BufferedImage getImage() {
        this.graphics.dispose();
        return this.image;
    }

    private float toImageY(float coordinateY) {
        return this.image.getHeight() - coordinateY;
    }
}
