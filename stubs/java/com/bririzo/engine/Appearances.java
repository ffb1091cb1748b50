/*
 * Stand-in for the native PDF engine: builds annotations' normal appearance streams (through
 * PDFBox's appearance handlers where it has one, a plain own one where it has none), turned by
 * quarter turns, and draws appearances into a page's content when the page is flattened.
 */
package com.bririzo.engine;

import com.bririzo.core.annotation.CPDFTextAttribute;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDAppearanceContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.annotation.layout.AppearanceStyle;
import org.apache.pdfbox.pdmodel.interactive.annotation.layout.PlainText;
import org.apache.pdfbox.pdmodel.interactive.annotation.layout.PlainTextFormatter;
import org.apache.pdfbox.util.Matrix;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

final class Appearances {
    /**
     * The kinds PDFBox's appearance handlers draw.
     */
    private static final Set<String> HANDLED = Set.of("Text", "Line", "Square", "Circle", "Polygon", "PolyLine",
            "Ink", "Highlight", "Underline", "Squiggly", "StrikeOut", "Caret", "FileAttachment", "Link");
    /**
     * The kinds PDFBox draws only in a colour (/C); without one they are drawn black.
     */
    private static final Set<String> NEED_COLOR = Set.of("Line", "Polygon", "PolyLine", "Ink", "Highlight",
            "Underline", "Squiggly", "StrikeOut");
    /**
     * The kinds whose look is tied to points of the page (lines, paths, text quads): a turn leaves
     * them in place and is only recorded in the /Matrix. The other kinds are laid out in the turned
     * box and turned back, so that they read upright on a page shown turned.
     */
    private static final Set<String> GEOMETRIC = Set.of("Line", "Polygon", "PolyLine", "Ink", "Highlight",
            "Underline", "Squiggly", "StrikeOut", "Link");
    private static final float PADDING = 2;

    private Appearances() {
    }

    /**
     * Builds the normal appearance of the annotation anew, turned by quarter turns (counter
     * clockwise, as page /Rotate turns clockwise). A stamp or widget that has an appearance keeps
     * it: theirs are made when their content is set.
     *
     * @return false when no appearance could be made
     */
    static boolean update(PDAnnotation annotation, PDDocument pd, int quarterTurns) throws IOException {
        COSDictionary dict = annotation.getCOSObject();
        String subtype = annotation.getSubtype();
        PDRectangle rect = annotation.getRectangle();
        if (rect == null || ("Stamp".equals(subtype) || "Widget".equals(subtype))
                && annotation.getNormalAppearanceStream() != null) {
            return rect != null;
        }
        int turns = Math.floorMod(quarterTurns, 4);
        boolean upright = turns != 0 && !GEOMETRIC.contains(subtype);
        float cx = rect.getLowerLeftX() + rect.getWidth() / 2;
        float cy = rect.getLowerLeftY() + rect.getHeight() / 2;
        dict.removeItem(COSName.AP);
        if (HANDLED.contains(subtype)) {
            boolean noColor = NEED_COLOR.contains(subtype) && dict.getCOSArray(COSName.C) == null;
            if (noColor) {
                COSArray black = new COSArray();
                black.setFloatArray(new float[]{0, 0, 0});
                dict.setItem(COSName.C, black);
            }
            float[] start = start(dict);
            if (upright) {
                annotation.setRectangle(turned(rect, cx, cy, -turns));
            } else if (start != null) {
                annotation.setRectangle(new PDRectangle(start[0], start[1], 0, 0));
            }
            annotation.constructAppearances(pd);
            if (upright) {
                annotation.setRectangle(turned(annotation.getRectangle(), cx, cy, turns));
            }
            if (noColor) {
                dict.removeItem(COSName.C);
            }
        }
        if (annotation.getNormalAppearanceStream() == null && !"Link".equals(subtype)) {
            plain(annotation, pd, upright && turns % 2 == 1);
        }
        PDAppearanceStream ap = annotation.getNormalAppearanceStream();
        if (ap == null) {
            return false;
        }
        if (upright) {
            ap.setMatrix(ap.getMatrix().multiply(quarter(turns)).createAffineTransform());
        } else if (turns != 0) {
            record(ap, turns);
        }
        return true;
    }

    /**
     * The first point of a line (/L) or ink path (/InkList), from which PDFBox's handlers grow the
     * rectangle to the bounds of the drawing; null for the other kinds.
     */
    private static float[] start(COSDictionary dict) {
        COSArray line = dict.getCOSArray(COSName.L);
        COSArray ink = dict.getCOSArray(COSName.INKLIST);
        COSArray points = line != null ? line : ink != null && ink.size() > 0 && ink.getObject(0) instanceof COSArray stroke
                ? stroke : null;
        return points == null || points.size() < 2 ? null : Arrays.copyOf(points.toFloatArray(), 2);
    }

    /**
     * The bounds of the rectangle turned by quarter turns about a point. The handlers lay an
     * upright kind out in the rectangle turned back (as the viewer sees it); what they place
     * there is turned forth again with the appearance.
     */
    private static PDRectangle turned(PDRectangle r, float cx, float cy, int turns) {
        Matrix m = quarter(turns);
        Rectangle2D box = r.transform(new Matrix(m.getScaleX(), m.getShearY(), m.getShearX(), m.getScaleY(),
                cx - m.getScaleX() * cx - m.getShearX() * cy, cy - m.getShearY() * cx - m.getScaleY() * cy)).getBounds2D();
        return new PDRectangle((float) box.getX(), (float) box.getY(), (float) box.getWidth(), (float) box.getHeight());
    }

    /**
     * A turn of quarter turns counter clockwise.
     */
    static Matrix quarter(int turns) {
        int t = Math.floorMod(turns, 4);
        float c = t == 0 ? 1 : t == 2 ? -1 : 0;
        float s = t == 1 ? 1 : t == 3 ? -1 : 0;
        return new Matrix(c, s, -s, c, 0, 0);
    }

    /**
     * Records a turn in the /Matrix of an appearance drawn in page space, turning its content and
     * box back, so that it stays where it is drawn.
     */
    private static void record(PDAppearanceStream ap, int turns) throws IOException {
        Matrix back = quarter(-turns);
        byte[] content;
        try (InputStream in = ap.getContents()) {
            content = in.readAllBytes();
        }
        try (OutputStream out = ap.getCOSObject().createOutputStream(COSName.FLATE_DECODE)) {
            out.write(String.format(Locale.ROOT, "%.0f %.0f %.0f %.0f 0 0 cm\n", back.getScaleX(), back.getShearY(),
                    back.getShearX(), back.getScaleY()).getBytes(StandardCharsets.US_ASCII));
            out.write(content);
        }
        ap.setBBox(turned(ap.getBBox(), 0, 0, -turns));
        ap.setMatrix(quarter(turns).multiply(ap.getMatrix()).createAffineTransform());
    }

    /**
     * The engine's own appearance: the rectangle filled and bordered, with the text of a free text
     * (its /DA font, size and colour, /Q alignment), the name of a stamp or the overlay text of a
     * redaction.
     */
    private static void plain(PDAnnotation annotation, PDDocument pd, boolean swap) throws IOException {
        COSDictionary dict = annotation.getCOSObject();
        boolean freeText = "FreeText".equals(annotation.getSubtype());
        PDRectangle rect = annotation.getRectangle();
        float width = swap ? rect.getHeight() : rect.getWidth();
        float height = swap ? rect.getWidth() : rect.getHeight();
        PDAppearanceStream ap = new PDAppearanceStream(pd.getDocument().createCOSStream());
        ap.setBBox(new PDRectangle(width, height));
        ap.setResources(new PDResources());
        CPDFTextAttribute da = MarkupNatives.textAttribute(dict);
        float[] fill = AnnotationNatives.color(dict, freeText ? COSName.C : COSName.IC);
        float[] stroke = freeText ? rgb(da.getColor()) : AnnotationNatives.color(dict, COSName.C);
        float border = AnnotationNatives.borderWidth(dict);
        try (PDAppearanceContentStream cs = new PDAppearanceContentStream(ap)) {
            float opacity = dict.getFloat(COSName.CA, 1);
            if (opacity < 1) {
                PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
                gs.setStrokingAlphaConstant(opacity);
                gs.setNonStrokingAlphaConstant(opacity);
                cs.setGraphicsStateParameters(gs);
            }
            COSDictionary bs = dict.getCOSDictionary(COSName.BS);
            COSArray dash = bs == null ? null : bs.getCOSArray(COSName.D);
            if (dash != null && "D".equals(bs.getNameAsString(COSName.S))) {
                cs.setLineDashPattern(dash.toFloatArray(), 0);
            }
            if (fill != null) {
                cs.setNonStrokingColor(fill);
            }
            cs.setStrokingColor(stroke == null ? new float[]{0, 0, 0} : stroke);
            cs.addRect(border / 2, border / 2, Math.max(0, width - border), Math.max(0, height - border));
            cs.drawShape(border, border > 0, fill != null);
            String text = freeText ? dict.getString(COSName.CONTENTS)
                    : "Stamp".equals(annotation.getSubtype()) ? dict.getNameAsString(COSName.NAME)
                    : dict.getString(AnnotationNatives.OVERLAY_TEXT);
            if (text != null && !text.isEmpty()) {
                text(cs, da, text, freeText ? dict.getInt(COSName.Q, 0) : -1, width, height, border);
            }
        }
        PDAppearanceDictionary appearance = new PDAppearanceDictionary();
        appearance.setNormalAppearance(ap);
        annotation.setAppearance(appearance);
    }

    /**
     * Writes the text inside the box: a free text's (alignment 0 to 2) from the top, wrapped, in
     * its /DA font size; another (alignment -1) centred on one line, sized to fit.
     */
    private static void text(PDAppearanceContentStream cs, CPDFTextAttribute da, String text, int alignment,
                             float width, float height, float border) throws IOException {
        boolean freeText = alignment >= 0;
        PDFont font = font(da.getFontName());
        text = encodable(font, text);
        float inset = border + PADDING;
        float size = da.getFontSize() > 0 ? da.getFontSize() : 12;
        if (!freeText) {
            float textWidth = font.getStringWidth(text) / 1000;
            size = Math.max(1, Math.min((height - 2 * inset) * 0.6f, (width - 2 * inset) / Math.max(textWidth, 0.001f)));
        }
        float ascent = font.getFontDescriptor() == null ? 0.8f : font.getFontDescriptor().getAscent() / 1000;
        AppearanceStyle style = new AppearanceStyle();
        style.setFont(font);
        style.setFontSize(size);
        cs.beginText();
        cs.setFont(font, size);
        cs.setNonStrokingColor(rgb(da.getColor()));
        new PlainTextFormatter.Builder(cs).style(style).text(new PlainText(text)).width(width - 2 * inset)
                .wrapLines(freeText).textAlign(freeText ? alignment : 1)
                .initialOffset(inset, freeText ? height - inset - ascent * size : (height - ascent * size) / 2)
                .build().format();
        cs.endText();
    }

    /**
     * The standard 14 font of the name (or of a name it is known by), else Helvetica.
     */
    static PDFont font(String name) {
        Standard14Fonts.FontName standard = name == null ? null : Standard14Fonts.getMappedFontName(name);
        return new PDType1Font(standard == null ? Standard14Fonts.FontName.HELVETICA : standard);
    }

    /**
     * The image of the file, with the grey of the mask file (scaled to the image) as its alpha
     * when a mask is given; null when a file is not an image that ImageIO reads.
     */
    static BufferedImage image(String path, String maskPath) throws IOException {
        BufferedImage image = ImageIO.read(new File(path));
        if (image == null || maskPath == null || maskPath.isEmpty()) {
            return image;
        }
        BufferedImage mask = ImageIO.read(new File(maskPath));
        if (mask == null) {
            return null;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        BufferedImage grey = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = grey.createGraphics();
        g.drawImage(mask, 0, 0, w, h, null);
        g.dispose();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                out.setRGB(x, y, (grey.getRaster().getSample(x, y, 0) << 24) | (image.getRGB(x, y) & 0xFFFFFF));
            }
        }
        return out;
    }

    /**
     * The text with the characters that the font can't encode replaced by '?', and line breaks
     * by '\n'.
     */
    static String encodable(PDFont font, String text) {
        StringBuilder sb = new StringBuilder();
        text.codePoints().forEach(c -> {
            String s = new String(Character.toChars(c));
            try {
                font.encode(s);
                sb.append(s);
            } catch (IOException | IllegalArgumentException e) {
                sb.append(c == '\r' || c == '\n' ? "\n" : "?");
            }
        });
        return sb.toString();
    }

    /**
     * r, g, b from 0 to 1 of an ARGB colour.
     */
    static float[] rgb(int argb) {
        return new float[]{((argb >> 16) & 0xFF) / 255f, ((argb >> 8) & 0xFF) / 255f, (argb & 0xFF) / 255f};
    }

    /**
     * The opaque ARGB colour of r, g, b from 0 to 1, the reverse of rgb.
     */
    static int argb(float[] rgb) {
        return 0xFF000000 | Math.round(rgb[0] * 255) << 16 | Math.round(rgb[1] * 255) << 8 | Math.round(rgb[2] * 255);
    }

    /**
     * Draws the normal appearance of the annotation into the page content at the annotation's
     * rectangle, as a viewer shows it: the box of the appearance, turned by its /Matrix, fitted
     * to the rectangle.
     *
     * @return whether there was an appearance to draw
     */
    static boolean draw(PDPageContentStream cs, PDAnnotation annotation) throws IOException {
        PDAppearanceStream ap = annotation.getNormalAppearanceStream();
        PDRectangle rect = annotation.getRectangle();
        PDRectangle bbox = ap == null ? null : ap.getBBox();
        if (bbox == null || rect == null) {
            return false;
        }
        ap.getCOSObject().setItem(COSName.TYPE, COSName.XOBJECT);
        ap.getCOSObject().setItem(COSName.SUBTYPE, COSName.FORM);
        Rectangle2D box = bbox.transform(ap.getMatrix()).getBounds2D();
        float sx = box.getWidth() == 0 ? 1 : rect.getWidth() / (float) box.getWidth();
        float sy = box.getHeight() == 0 ? 1 : rect.getHeight() / (float) box.getHeight();
        cs.saveGraphicsState();
        cs.transform(new Matrix(sx, 0, 0, sy, rect.getLowerLeftX() - (float) box.getX() * sx,
                rect.getLowerLeftY() - (float) box.getY() * sy));
        cs.drawForm(ap);
        cs.restoreGraphicsState();
        return true;
    }
}
