/*
 * Stand-in for the native PDF engine: the natives of CPDFStampAnnotation and the appearance natives of CPDFAnnotation that stamps use, through PDFBox.
 */
package com.bririzo.engine;

import com.bririzo.core.annotation.CPDFAnnotation;
import com.bririzo.core.annotation.CPDFStampAnnotation;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationRubberStamp;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceEntry;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.util.Matrix;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Set;

/**
 * A stamp's kind and values live in its annotation dictionary: a standard stamp in /Name (the
 * stamp's icon, which setIconName sets too), a text stamp in /TextStamp &lt;&lt;/Content /Date
 * /Shape /Color&gt;&gt;, a digital stamp in /DigitalStamp &lt;&lt;/Unit /Date /FullName /C [r g b]
 * /CA alpha&gt;&gt;, an image stamp in /ImageStamp (its image XObject), the stamp-signature flag in
 * /StampSignature. Each kind setter drops the other kinds' entries and draws the normal appearance
 * from its values, counter-rotated by the quarter turns given so that it stands upright on a page
 * rotated as much; an empty /Rect is given the natural size of the drawing.
 */
final class StampNatives {
    private static final COSName TEXT = COSName.getPDFName("TextStamp");
    private static final COSName DIGITAL = COSName.getPDFName("DigitalStamp");
    private static final COSName IMAGE = COSName.getPDFName("ImageStamp");
    private static final COSName SIGNATURE = COSName.getPDFName("StampSignature");
    private static final COSName CONTENT = COSName.getPDFName("Content");
    private static final COSName DATE = COSName.getPDFName("Date");
    private static final COSName SHAPE = COSName.getPDFName("Shape");
    private static final COSName COLOR = COSName.getPDFName("Color");
    private static final COSName UNIT = COSName.getPDFName("Unit");
    private static final COSName FULL_NAME = COSName.getPDFName("FullName");

    /**
     * The ink of the text stamp colours, by TextStampColor id: white (black ink on white), red,
     * green, blue.
     */
    private static final float[][] INKS = {{0, 0, 0}, {0.8f, 0, 0}, {0, 0.5f, 0}, {0, 0.2f, 0.8f}};
    private static final Set<String> NEGATIVE = Set.of("NotApproved", "Void", "Rejected", "Confidential",
            "NotForPublicRelease", "PrivateMark#2");
    private static final Set<String> POSITIVE = Set.of("Approved", "Completed", "Final", "Accepted",
            "PrivateMark#1");

    private StampNatives() {
    }

    /**
     * Draws the content of an upright frame w x h.
     */
    private interface Painter {
        void paint(PDPageContentStream cs, PDType1Font font, float w, float h) throws IOException;
    }

    static boolean nativeSetStandardStamp(CPDFStampAnnotation self, long annotPtr, String content, int rotate) {
        Annot annot = stamp(annotPtr);
        if (annot == null || content == null || content.isEmpty()) {
            return false;
        }
        clear(annot).setName(COSName.NAME, content);
        String label = content.replaceAll("(?<=[a-z])(?=[A-Z])", " ").toUpperCase();
        float[] ink = NEGATIVE.contains(content) ? INKS[1] : POSITIVE.contains(content) ? INKS[2] : INKS[3];
        return appear(annot, width(label, 24) + 24, 40, rotate, (cs, font, w, h) -> {
            float pad = Math.min(w, h) * 0.15f;
            outline(cs, ink, tint(ink), pad * 0.4f, new float[]{0, w, w, 0}, new float[]{0, 0, h, h});
            line(cs, font, label, pad, w - pad, h / 2, h * 0.5f);
        });
    }

    static String nativeGetStandardStamp(CPDFStampAnnotation self, long annotPtr) {
        Annot annot = stamp(annotPtr);
        return annot == null ? null : annot.annot.getCOSObject().getNameAsString(COSName.NAME);
    }

    static boolean nativeSetTextStamp(CPDFStampAnnotation self, long annotPtr, String content, String date,
                                      int textStampShape, int textStampColor, int rotate) {
        Annot annot = stamp(annotPtr);
        if (annot == null || content == null || date == null) {
            return false;
        }
        COSDictionary values = new COSDictionary();
        values.setString(CONTENT, content);
        values.setString(DATE, date);
        values.setInt(SHAPE, textStampShape);
        values.setInt(COLOR, textStampColor);
        clear(annot).setItem(TEXT, values);
        float[] ink = INKS[Math.floorMod(textStampColor, INKS.length)];
        float[] fill = textStampColor == 0 ? new float[]{1, 1, 1} : tint(ink);
        boolean left = textStampShape == 1;
        boolean right = textStampShape == 2;
        float naturalHeight = date.isEmpty() ? 32 : 44;
        float naturalWidth = Math.max(width(content, 18), width(date, 10)) + 16
                + (left || right ? naturalHeight * 0.35f : 0);
        return appear(annot, naturalWidth, naturalHeight, rotate, (cs, font, w, h) -> {
            float tip = left || right ? Math.min(h * 0.35f, w / 4) : 0;
            float pad = Math.min(w, h) * 0.15f;
            if (left) {
                outline(cs, ink, fill, pad / 4, new float[]{0, tip, w, w, tip}, new float[]{h / 2, 0, 0, h, h});
            } else if (right) {
                outline(cs, ink, fill, pad / 4, new float[]{0, w - tip, w, w - tip, 0}, new float[]{0, 0, h / 2, h, h});
            } else if (textStampShape == 0) {
                outline(cs, ink, fill, pad / 4, new float[]{0, w, w, 0}, new float[]{0, 0, h, h});
            }
            float x0 = (left ? tip : 0) + pad;
            float x1 = w - (right ? tip : 0) - pad;
            cs.setNonStrokingColor(ink[0], ink[1], ink[2]);
            if (date.isEmpty()) {
                line(cs, font, content, x0, x1, h / 2, h * 0.55f);
            } else {
                line(cs, font, content, x0, x1, h * 0.62f, h * 0.42f);
                line(cs, font, date, x0, x1, h * 0.26f, h * 0.24f);
            }
        });
    }

    static CPDFStampAnnotation.TextStamp nativeGetTextStamp(CPDFStampAnnotation self, long annotPtr) {
        Annot annot = stamp(annotPtr);
        COSDictionary values = annot == null ? null : annot.annot.getCOSObject().getCOSDictionary(TEXT);
        if (values == null) {
            return null;
        }
        return new CPDFStampAnnotation.TextStamp(values.getString(CONTENT), values.getString(DATE),
                values.getInt(SHAPE, 0), values.getInt(COLOR, 0));
    }

    static boolean nativeSetDigitalStamp(CPDFStampAnnotation self, long annotPtr, String unit, String date,
                                         String fullName, float r, float g, float b, float a, int rotate) {
        Annot annot = stamp(annotPtr);
        if (annot == null || unit == null || date == null || fullName == null) {
            return false;
        }
        float[] ink = {r, g, b};
        COSDictionary values = new COSDictionary();
        values.setString(UNIT, unit);
        values.setString(DATE, date);
        values.setString(FULL_NAME, fullName);
        COSArray color = new COSArray();
        color.setFloatArray(ink);
        values.setItem(COSName.C, color);
        values.setFloat(COSName.CA, a);
        clear(annot).setItem(DIGITAL, values);
        float half = Math.max(width(fullName, 20), Math.max(width(unit, 11), width(date, 11))) + 10;
        return appear(annot, 2 * half, 40, rotate, (cs, font, w, h) -> {
            PDExtendedGraphicsState alpha = new PDExtendedGraphicsState();
            alpha.setStrokingAlphaConstant(a);
            alpha.setNonStrokingAlphaConstant(a);
            cs.setGraphicsStateParameters(alpha);
            float pad = Math.min(w, h) * 0.1f;
            outline(cs, ink, tint(ink), pad / 2, new float[]{0, w, w, 0}, new float[]{0, 0, h, h});
            cs.moveTo(w / 2, h * 0.15f);
            cs.lineTo(w / 2, h * 0.85f);
            cs.stroke();
            line(cs, font, fullName, pad, w / 2 - pad, h / 2, h * 0.5f);
            line(cs, font, unit, w / 2 + pad, w - pad, h * 0.68f, h * 0.28f);
            line(cs, font, date, w / 2 + pad, w - pad, h * 0.3f, h * 0.28f);
        });
    }

    static CPDFStampAnnotation.DigitalStamp nativeGetDigitalStamp(CPDFStampAnnotation self, long annotPtr) {
        Annot annot = stamp(annotPtr);
        COSDictionary values = annot == null ? null : annot.annot.getCOSObject().getCOSDictionary(DIGITAL);
        if (values == null) {
            return null;
        }
        COSArray c = values.getCOSArray(COSName.C);
        float[] rgb = c == null || c.size() != 3 ? new float[3] : c.toFloatArray();
        return new CPDFStampAnnotation.DigitalStamp(values.getString(UNIT), values.getString(DATE),
                values.getString(FULL_NAME), Appearances.argb(rgb), Math.round(values.getFloat(COSName.CA, 1) * 255));
    }

    static boolean nativeSetImageStamp(CPDFStampAnnotation self, long annotPtr, String imagePath) {
        Annot annot = stamp(annotPtr);
        if (annot == null || imagePath == null) {
            return false;
        }
        PDImageXObject image;
        try {
            image = PDImageXObject.createFromFileByContent(new File(imagePath), annot.page.doc.pd);
        } catch (IOException | RuntimeException e) {
            return false;
        }
        clear(annot).setItem(IMAGE, image);
        return appearImage(annot, image, 0);
    }

    static int nativeGetStampType(CPDFStampAnnotation self, long annotPtr) {
        Annot annot = stamp(annotPtr);
        if (annot == null) {
            return CPDFStampAnnotation.StampType.UNKNOWN_STAMP.id;
        }
        COSDictionary dict = annot.annot.getCOSObject();
        CPDFStampAnnotation.StampType type = dict.containsKey(TEXT) ? CPDFStampAnnotation.StampType.TEXT_STAMP
                : dict.containsKey(DIGITAL) ? CPDFStampAnnotation.StampType.DIGITAL_STAMP
                : dict.containsKey(IMAGE) ? CPDFStampAnnotation.StampType.IMAGE_STAMP
                : CPDFStampAnnotation.StandardStamp.str2Enum(dict.getNameAsString(COSName.NAME))
                != CPDFStampAnnotation.StandardStamp.UNKNOWN ? CPDFStampAnnotation.StampType.STANDARD_STAMP
                : CPDFStampAnnotation.StampType.UNKNOWN_STAMP;
        return type.id;
    }

    static boolean nativeSetStampSignature(CPDFStampAnnotation self, long annotPtr, boolean isSticky) {
        Annot annot = stamp(annotPtr);
        if (annot == null) {
            return false;
        }
        annot.annot.getCOSObject().setBoolean(SIGNATURE, isSticky);
        annot.changed();
        return true;
    }

    static boolean nativeIsStampSignature(CPDFStampAnnotation self, long annotPtr) {
        Annot annot = stamp(annotPtr);
        return annot != null && annot.annot.getCOSObject().getBoolean(SIGNATURE, false);
    }

    static boolean nativeSetIconName(CPDFStampAnnotation self, long annotPtr, String iconName) {
        Annot annot = stamp(annotPtr);
        if (annot == null || iconName == null || iconName.isEmpty()) {
            return false;
        }
        annot.annot.getCOSObject().setName(COSName.NAME, iconName);
        annot.changed();
        return true;
    }

    static String nativeGetIconName(CPDFStampAnnotation self, long annotPtr) {
        return nativeGetStandardStamp(self, annotPtr);
    }

    /**
     * The appearance from an image and a grey alpha mask (scaled to the image), files ImageIO reads.
     */
    static boolean nativeUpdateApWithImage(CPDFAnnotation self, long annotPtr, String imgPath, String smaskImgPath,
                                           int rotation) {
        BufferedImage image;
        try {
            image = Annot.of(annotPtr) == null ? null : Appearances.image(imgPath, smaskImgPath);
        } catch (IOException | RuntimeException e) {
            return false;
        }
        if (image == null) {
            return false;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        return nativeUpdateApWithBitmapPixel(self, annotPtr, image.getRGB(0, 0, w, h, null, 0, w), w, h, rotation);
    }

    /**
     * The appearance from ARGB pixels, rows from the top: an image XObject with an SMask.
     */
    static boolean nativeUpdateApWithBitmapPixel(CPDFAnnotation self, long annotPtr, int[] pixels, int width,
                                                 int height, int rotation) {
        Annot annot = Annot.of(annotPtr);
        if (annot == null || pixels == null || width <= 0 || height <= 0 || pixels.length < width * height) {
            return false;
        }
        BufferedImage bitmap = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        bitmap.setRGB(0, 0, width, height, pixels, 0, width);
        try {
            return appearImage(annot, LosslessFactory.createFromImage(annot.page.doc.pd, bitmap), rotation);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The appearance of the type (0 normal, 1 rollover, 2 down; a missing one falls back to the
     * normal one) rendered to ARGB pixels, rows from the top: its /BBox, upright (without the
     * /Matrix that places it on the page), scaled to width x height.
     */
    static int[] nativeGetAppearancePixel(CPDFAnnotation self, long annotPtr, int width, int height, int apType) {
        Annot annot = Annot.of(annotPtr);
        PDAppearanceDictionary ap = annot == null ? null : annot.annot.getAppearance();
        if (ap == null || width <= 0 || height <= 0) {
            return null;
        }
        PDAppearanceEntry entry = apType == 1 ? ap.getRolloverAppearance()
                : apType == 2 ? ap.getDownAppearance() : ap.getNormalAppearance();
        PDAppearanceStream stream = entry == null ? null : entry.isStream() ? entry.getAppearanceStream()
                : entry.getSubDictionary().get(annot.annot.getAppearanceState());
        PDRectangle box = stream == null ? null : stream.getBBox();
        if (box == null || box.getWidth() <= 0 || box.getHeight() <= 0) {
            return null;
        }
        try (PDDocument tmp = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(width, height));
            tmp.addPage(page);
            float sx = width / box.getWidth();
            float sy = height / box.getHeight();
            AffineTransform fit = new AffineTransform(sx, 0, 0, sy, -box.getLowerLeftX() * sx,
                    -box.getLowerLeftY() * sy);
            fit.concatenate(stream.getMatrix().createAffineTransform().createInverse());
            try (PDPageContentStream cs = new PDPageContentStream(tmp, page)) {
                cs.transform(new Matrix(fit));
                cs.drawForm(stream);
            }
            BufferedImage image = new PDFRenderer(tmp).renderImage(0, 1, ImageType.ARGB);
            return image.getRGB(0, 0, width, height, null, 0, width);
        } catch (IOException | NoninvertibleTransformException e) {
            return null;
        }
    }

    private static Annot stamp(long annotPtr) {
        Annot annot = Annot.of(annotPtr);
        return annot != null && annot.annot instanceof PDAnnotationRubberStamp ? annot : null;
    }

    /**
     * Drops the entries of every stamp kind.
     */
    private static COSDictionary clear(Annot annot) {
        COSDictionary dict = annot.annot.getCOSObject();
        for (COSName key : new COSName[]{COSName.NAME, TEXT, DIGITAL, IMAGE}) {
            dict.removeItem(key);
        }
        annot.changed();
        return dict;
    }

    /**
     * Builds the normal appearance: its box is the upright frame, its /Matrix counter-rotates it by
     * rotate quarter turns. The frame fills /Rect, or, when /Rect is empty, /Rect becomes the natural
     * size from its lower-left corner.
     */
    private static boolean appear(Annot annot, float naturalWidth, float naturalHeight, int rotate, Painter painter) {
        int turns = Math.floorMod(rotate, 4);
        boolean odd = turns % 2 == 1;
        PDRectangle rect = annot.annot.getRectangle();
        if (rect == null || rect.getWidth() == 0 || rect.getHeight() == 0) {
            float x = rect == null ? 0 : rect.getLowerLeftX();
            float y = rect == null ? 0 : rect.getLowerLeftY();
            rect = odd ? new PDRectangle(x, y, naturalHeight, naturalWidth)
                    : new PDRectangle(x, y, naturalWidth, naturalHeight);
            annot.annot.setRectangle(rect);
        }
        float w = odd ? rect.getHeight() : rect.getWidth();
        float h = odd ? rect.getWidth() : rect.getHeight();
        PDAppearanceStream stream = new PDAppearanceStream(annot.page.doc.pd);
        stream.setBBox(new PDRectangle(w, h));
        stream.setMatrix(Appearances.quarter(turns).createAffineTransform());
        stream.setResources(new PDResources());
        try (PDPageContentStream cs = new PDPageContentStream(annot.page.doc.pd, stream)) {
            painter.paint(cs, new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD), w, h);
        } catch (IOException e) {
            return false;
        }
        PDAppearanceDictionary ap = new PDAppearanceDictionary();
        ap.setNormalAppearance(stream);
        annot.annot.setAppearance(ap);
        annot.changed();
        return true;
    }

    private static boolean appearImage(Annot annot, PDImageXObject image, int rotate) {
        return appear(annot, image.getWidth(), image.getHeight(), rotate,
                (cs, font, w, h) -> cs.drawImage(image, 0, 0, w, h));
    }

    /**
     * Fills the polygon with fill and strokes it with ink, inside the frame by half the line width.
     */
    private static void outline(PDPageContentStream cs, float[] ink, float[] fill, float lineWidth, float[] xs,
                                float[] ys) throws IOException {
        float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i < xs.length; i++) {
            box = new float[]{Math.min(box[0], xs[i]), Math.min(box[1], ys[i]), Math.max(box[2], xs[i]),
                    Math.max(box[3], ys[i])};
        }
        float half = lineWidth / 2;
        for (int i = 0; i < xs.length; i++) {
            float x = xs[i] == box[0] ? xs[i] + half : xs[i] == box[2] ? xs[i] - half : xs[i];
            float y = ys[i] == box[1] ? ys[i] + half : ys[i] == box[3] ? ys[i] - half : ys[i];
            if (i == 0) {
                cs.moveTo(x, y);
            } else {
                cs.lineTo(x, y);
            }
        }
        cs.closePath();
        cs.setLineWidth(lineWidth);
        cs.setStrokingColor(ink[0], ink[1], ink[2]);
        cs.setNonStrokingColor(fill[0], fill[1], fill[2]);
        cs.fillAndStroke();
        cs.setNonStrokingColor(ink[0], ink[1], ink[2]);
    }

    /**
     * Shows the text centred between x0 and x1 around the height cy, at most maxSize high.
     */
    private static void line(PDPageContentStream cs, PDType1Font font, String text, float x0, float x1, float cy,
                             float maxSize) throws IOException {
        String shown = printable(font, text);
        float unit = font.getStringWidth(shown) / 1000;
        if (unit <= 0 || x1 <= x0) {
            return;
        }
        float size = Math.min(maxSize, (x1 - x0) / unit);
        cs.beginText();
        cs.setFont(font, size);
        cs.newLineAtOffset((x0 + x1 - unit * size) / 2, cy - size * 0.36f);
        cs.showText(shown);
        cs.endText();
    }

    /**
     * The text with '?' for each character the font cannot encode, line breaks included.
     */
    private static String printable(PDType1Font font, String text) {
        return Appearances.encodable(font, text).replace('\n', '?');
    }

    /**
     * The width of the text in Helvetica-Bold at the size.
     */
    private static float width(String text, float size) {
        PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
        try {
            return font.getStringWidth(printable(font, text)) / 1000 * size;
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * A light tint of the colour, for fills.
     */
    private static float[] tint(float[] c) {
        return new float[]{1 - (1 - c[0]) * 0.15f, 1 - (1 - c[1]) * 0.15f, 1 - (1 - c[2]) * 0.15f};
    }
}
