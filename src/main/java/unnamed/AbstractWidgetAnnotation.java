package unnamed;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;

import org.icepdf.core.pobjects.annotations.SignatureWidgetAnnotation;
import org.icepdf.core.util.Library;

/**
 * ICEpdf's signature widget with the border rectangle helper that SignatureFieldAnnotation
 * calls.
 */
public abstract class AbstractWidgetAnnotation extends SignatureWidgetAnnotation {

    public AbstractWidgetAnnotation(Library library, HashMap entries) {
        super(library, entries);
    }

    /**
     * The annotation's rectangle at the origin, shrunk by half the border width on each side.
     */
    protected Rectangle2D.Float deriveBorderDrawingRectangle(float borderWidth) {
        final Rectangle2D.Float rect = deriveDrawingRectangle();
        final float half = borderWidth / 2;
        // A stroke is centred on its path, so this keeps the whole border inside. E.g. width 4 on
        // a 100 x 50 rectangle gives 96 x 46, each side moved in by 2.
        rect.setFrameFromDiagonal(rect.getMinX() + half, rect.getMinY() + half, rect.getMaxX() - half, rect.getMaxY() - half);
        return rect;
    }
}
