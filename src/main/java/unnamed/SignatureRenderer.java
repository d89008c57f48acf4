/*
 * Draws a signature field's appearance in three layers, each drawn over the one before: an
 * optional background logo scaled and centred, then one or two content areas, then an optional
 * one-unit black frame. When both layout parts are enabled, the field is split in half, side by
 * side when it is at least as wide as tall and stacked otherwise. A single enabled part gets the
 * whole field minus margins. renderField fills each area by its mode, and text goes to the shared
 * TextFitter as an ordered list of elements.
 */
package unnamed;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPKCS7;

import java.awt.Color;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Renders the visual appearance of a signature field in a PDF.
 */
public final class SignatureRenderer {

    /**
     * One fitter serves every render call on this instance. It receives the content stream, the
     * ordered elements and the target rectangle.
     */
    private TextFitter textRenderer = new TextFitter();

    /**
     * The logo, the parts and the insets use only the rectangle's width and height, with the
     * origin at zero. The frame uses the rectangle's own left, bottom, right and top.
     */
    public void render(PdfContentByte pcb, Rectangle rectangle,
            Calendar calendar, SignerConfig config, FontLoader fontLoader)
            throws DocumentException, IOException {

        SignatureOptions layout = config.layout;

        if (layout.logoShown) {
            if (!StringUtils.isBlank(layout.logoPath)) {
                //fill background
                Image imgBg = Image.getInstance(layout.logoPath);
                // xScale fits the width, and taking the minimum with the height ratio gives one
                // factor that fits both ways and keeps the aspect ratio. For a 200 x 100 field and
                // a 100 x 100 image, xScale is 2 and yScale is min(2, 1) = 1, so the image is
                // drawn 100 x 100.
                float xScale = rectangle.getWidth() / imgBg.getWidth();
                float yScale = Math.min(xScale, rectangle.getHeight() / imgBg
                        .getHeight());

                float xScaleImg = imgBg.getWidth() * yScale;
                float yScaleImg = imgBg.getHeight() * yScale;

                // The offsets centre the scaled image: with the figures above it lands at x = (200
                // - 100) / 2 = 50, y = 0.
                pcb.addImage(imgBg, xScaleImg, 0, 0, yScaleImg,
                        (rectangle.getWidth() - xScaleImg) / 2,
                        (rectangle.getHeight() - yScaleImg) / 2);
            }
        }

        RenderingSettings leftPart = layout.getLeftPart();
        RenderingSettings rightPart = layout.getRightPart();

        // A null part counts as disabled, so it never reaches renderField.
        boolean renderLeft = (leftPart != null) ? leftPart.enabled : false;
        boolean renderRight = (rightPart != null) ? rightPart.enabled : false;

        if (renderLeft && renderRight) {
            float[] margins = computeMargins(rectangle);

            Rectangle r1;
            Rectangle r2;

            // A square or wide field puts the left part in the left half and the right part in the
            // right half. For 200 x 100 the margins are 4, 6.5, 4 and 3.5, so r1 spans x 4 to 96
            // and r2 spans x 104 to 196, both from y 6.5 to 96.5.
            if (rectangle.getHeight() <= rectangle.getWidth()) {
                r1 = new Rectangle(margins[0], margins[1], rectangle.getWidth()
                        / 2 - margins[2], rectangle.getHeight() - margins[3]);

                r2 = new Rectangle(rectangle.getWidth() / 2 + margins[0],
                        margins[1], rectangle.getWidth() - margins[2],
                        rectangle.getHeight() - margins[3]);
            }
            else {
                // A tall field stacks the parts, with the left part on top and the right part
                // below. For 100 x 200, r1 spans y 113 to 193 and r2 spans y 13 to 93.
                r1 = new Rectangle(margins[0], rectangle.getHeight() / 2
                        + margins[1], rectangle.getWidth() - margins[2],
                        rectangle.getHeight() - margins[3]);

                r2 = new Rectangle(margins[0], margins[1], rectangle.getWidth()
                        - margins[2], rectangle.getHeight() / 2 - margins[3]);
            }

            renderField(pcb, r1, calendar, config, leftPart, fontLoader);
            renderField(pcb, r2, calendar, config, rightPart, fontLoader);
        }
        else if (renderLeft) {
            // With only one part enabled, it takes the whole field minus the same margins.
            renderField(pcb, getInsetRectangle(rectangle),
                    calendar, config, leftPart, fontLoader);
        }
        else if (renderRight) {
            renderField(pcb, getInsetRectangle(rectangle),
                    calendar, config, rightPart, fontLoader);
        }

        // Fields under 16 units in either direction get a frame on their exact bounds. Larger ones
        // have the bottom edge raised by one unit and the right edge pulled in by one unit.
        boolean largeEnough = rectangle.getWidth() >= 16
                            && rectangle.getHeight() >= 16;

        if (layout.frameShown) {
            Rectangle border = largeEnough ? new Rectangle(rectangle.getLeft(),
                    rectangle.getBottom() + 1, rectangle.getRight() - 1,
                    rectangle.getTop()) : new Rectangle(rectangle.getLeft(),
                    rectangle.getBottom(), rectangle.getRight(),
                    rectangle.getTop());

            // The four side flags are summed into one mask so that every side is stroked.
            border.setBorder(Rectangle.LEFT + Rectangle.RIGHT + Rectangle.TOP
                    + Rectangle.BOTTOM);
            border.setBorderWidth(1);
            border.setBorderColor(Color.BLACK);
            pcb.rectangle(border);
        }
    }

    /**
     * Draws one part into the given rectangle by settings.mode, and modes other than NAME, TEXT
     * and GRAPHIC draw nothing. NAME and TEXT both cast the first entry of config.certificateChain
     * to X509Certificate, so the chain must be non-empty and hold that type at index 0.
     */
    private void renderField(PdfContentByte pcb, Rectangle rectangle,
            Calendar calendar, SignerConfig config, RenderingSettings settings,
            FontLoader fontLoader) throws DocumentException, IOException {
        Image image = null;

        switch (settings.mode) {
            case NAME: {
                Font font = fontLoader.loadFont(settings.fontFile);
                X509Certificate signCertificate = (X509Certificate)
                        config.certificateChain[0];

                List<PdfElement> elements = new ArrayList();
                String signername = CertificateNameUtil
                        .getDisplayName(signCertificate);
                elements.add(new PdfElement(signername, font));
                textRenderer.layout(pcb, elements, rectangle);
                break;
            }
            case TEXT: {
                Font font = fontLoader.loadFont(settings.fontFile);
                SignatureAppearanceConfig app = config.settings;
                SignatureOptions layout = config.layout;

                // Elements are laid out in the order added: reason, signer line, subject line,
                // then the location and date block.
                List<PdfElement> elements = new ArrayList();

                String reason = app.reason;
                // The reason line is added only when reasonShown is set and the reason is not
                // blank.
                if (layout.reasonShown && !StringUtils.isBlank(reason)) {
                    elements.add(new PdfElement(reason, font));
                }

                X509Certificate signCertificate = (X509Certificate)
                        config.certificateChain[0];
                boolean showVerboseText = layout.labelsShown;

                // Label texts come from the message resources and are prefixed only when
                // labelsShown is set.
                String digitallySignedText = DialogUtils
                        .getString("digiSigner.service.signPdf.signatureField"
                        + ".digitallySignedBy.msg");
                String distinguishedNameText = DialogUtils
                        .getString("digiSigner.service.signPdf.signatureField"
                        + ".distinguishedName.msg");

                // nameShown controls the "digitally signed by" line, and below it also
                // bolds the subject line.
                if (layout.nameShown) {
                    String signername = CertificateNameUtil
                            .getDisplayName(signCertificate);
                    StringBuilder nameString = new StringBuilder();

                    if (showVerboseText) {
                        nameString.append(digitallySignedText).append(" ");
                    }
                    nameString.append(signername);

                    elements.add(new PdfElement(nameString.toString(), font));
                }

                // The subject line lists the E, CN, OU, O, L, ST and C fields in that fixed order
                // and skips blank ones. Each field is written as a lowercase key, '=', the value
                // and ', '.
                if (layout.distinguishedNameShown) {
                    StringBuffer nameBuffer = new StringBuffer();
                    PdfPKCS7.X509Name x509name = PdfPKCS7
                            .getSubjectFields(signCertificate);

                    if (!StringUtils.isBlank(x509name.getField("E"))) {
                        nameBuffer
                                .append("email=")
                                .append(x509name.getField("E"))
                                .append(", ");
                    }

                    if (!StringUtils.isBlank(x509name.getField("CN"))) {
                        nameBuffer.append("cn=")
                                .append(x509name.getField("CN"))
                                .append(", ");
                    }

                    if (!StringUtils.isBlank(x509name.getField("OU"))) {
                        nameBuffer.append("ou=")
                                .append(x509name.getField("OU"))
                                .append(", ");
                    }

                    if (!StringUtils.isBlank(x509name.getField("O"))) {
                        nameBuffer.append("o=")
                                .append(x509name.getField("O"))
                                .append(", ");
                    }

                    if (!StringUtils.isBlank(x509name.getField("L"))) {
                        nameBuffer.append("l=")
                                .append(x509name.getField("L"))
                                .append(", ");
                    }

                    if (!StringUtils.isBlank(x509name.getField("ST"))) {
                        nameBuffer.append("st=")
                                .append(x509name.getField("ST"))
                                .append(", ");
                    }

                    if (!StringUtils.isBlank(x509name.getField("C"))) {
                        nameBuffer.append("c=")
                                .append(x509name.getField("C"))
                                .append(", ");
                    }

                    // Drops the trailing ', ' left by the last field, so a subject with only CN
                    // 'Signer' and C 'DE' gives 'cn=Signer, c=DE'. If every field is blank, the
                    // line is still added, holding only the label or nothing.
                    if (nameBuffer.length() > 0) {
                        nameBuffer.delete(nameBuffer.length() - 2,
                                nameBuffer.length());
                    }

                    String signername = nameBuffer.toString();
                    StringBuilder nameString = new StringBuilder();

                    if (showVerboseText) {
                        nameString.append(distinguishedNameText).append(" ");
                    }
                    nameString.append(signername);

                    PdfElement ele = new PdfElement(nameString.toString(),
                            font);

                    if (layout.nameShown) {
                        ele.setBold(true);
                    }

                    elements.add(ele);
                }

                String locationText = DialogUtils
                        .getString("digiSigner.service.signPdf.signatureField"
                        + ".location.msg");
                String dateFormat = DialogUtils
                        .getString("digiSigner.service.signPdf.signatureField"
                        + ".date.format");

                String dateText = DialogUtils
                        .getString("digiSigner.service.signPdf.signatureField"
                        + ".date.msg");

                String location = app.location;
                // Location shows only when locationShown is set and the location is not blank. A
                // newline separates it from the date only when both appear.
                boolean showLocationSection = layout.locationShown &&
                        !StringUtils.isBlank(location);

                // The date is formatted with the resource pattern even when dateShown is off.
                String date = new SimpleDateFormat(dateFormat).format(
                        calendar.getTime());
                boolean showDateSection = layout.dateShown;

                // Location and date share one element. With both shown, labels on and location
                // 'Berlin', it reads: location label, space, 'Berlin', newline, date label, space,
                // date.
                StringBuilder locationString = new StringBuilder();
                if (showLocationSection) {
                    if (showVerboseText) {
                        locationString.append(locationText).append(" ");
                    }
                    locationString.append(location);
                    if (showDateSection) {
                        locationString.append("\n");
                    }
                }

                if (showDateSection) {
                    if (showVerboseText) {
                        locationString.append(dateText).append(" ");
                    }
                    locationString.append(date);
                }

                // The element is added only when at least one of the two sections produced text.
                if (locationString.length() != 0) {
                    elements.add(new PdfElement(locationString.toString(),
                            font));
                }

                textRenderer.layout(pcb, elements, rectangle);
                break;
            }
            case GRAPHIC: {
                // For GRAPHIC, graphicPath holds the image source; a blank value draws nothing.
                if (StringUtils.isBlank(settings.graphicPath)) {
                    return;
                }

                image = Image.getInstance(settings.graphicPath);

                Image img = Image.getInstance(image);
                // scaleToFit sizes the image to the rectangle while keeping its aspect ratio.
                img.scaleToFit(rectangle.getWidth(),
                        rectangle.getHeight());

                float width = img.getScaledWidth();
                float height = img.getScaledHeight();

                // Unlike the logo, the image is centred from the rectangle's own left and bottom
                // edges. A 90 x 90 result in the rectangle from (4, 6.5) to (96, 96.5) goes to x =
                // 4 + (92 - 90) / 2 = 5 and y = 6.5 + (90 - 90) / 2 = 6.5.
                pcb.addImage(img, width, 0, 0, height, rectangle.getLeft()
                        + (rectangle.getWidth() - width) / 2,
                        rectangle.getBottom()
                        + (rectangle.getHeight() - height) / 2);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Applies the margins to the whole field with its origin at zero, so 200 x 100 gives the
     * rectangle from (4, 6.5) to (196, 96.5).
     */
    private Rectangle getInsetRectangle(Rectangle rectangle) {
        float[] margins = computeMargins(rectangle);
        return new Rectangle(margins[0], margins[1], rectangle.getWidth()
                - margins[2], rectangle.getHeight() - margins[3]);
    }

    /**
     * Returns left, bottom, right and top insets of 2%, 6.5%, 2% and 3.5% of the field, which
     * places the content area slightly above centre.
     */
    private static float[] computeMargins(Rectangle rectangle) {
        return new float[]{ rectangle.getWidth() * 0.02f,
                rectangle.getHeight() * 0.065f, rectangle.getWidth() * 0.02f,
                rectangle.getHeight() * 0.035f };
    }
}
