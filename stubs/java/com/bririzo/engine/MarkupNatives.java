/*
 * Stand-in for the native PDF engine: the natives of the markup annotation classes, through PDFBox.
 */
package com.bririzo.engine;

import com.bririzo.core.android.graphics.PointF;
import com.bririzo.core.annotation.CPDFFreetextAnnotation;
import com.bririzo.core.annotation.CPDFInkAnnotation;
import com.bririzo.core.annotation.CPDFLineAnnotation;
import com.bririzo.core.annotation.CPDFMarkupAnnotation;
import com.bririzo.core.annotation.CPDFTextAttribute;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.text.PDFTextStripperByArea;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

final class MarkupNatives {
    /**
     * The /LE names of the line endings, by CPDFLineAnnotation.LineType id.
     */
    private static final List<String> LINE_ENDINGS = List.of("None", "OpenArrow", "ClosedArrow", "Square",
            "Circle", "Diamond", "Butt", "ROpenArrow", "RClosedArrow", "Slash");
    /**
     * The engine's own entry for the text a markup annotation marks.
     */
    private static final COSName MARKED_TEXT = COSName.getPDFName("MarkedText");
    private static final CPDFTextAttribute DEFAULT_DA = new CPDFTextAttribute("Helvetica", 12, 0xFF000000);

    private MarkupNatives() {
    }

    /**
     * Quad points cross in groups of four as the Java callers write them: (left, bottom),
     * (right, bottom), (left, top), (right, top) of a box shown upright. The PDF keeps them in the
     * order viewers read (upper left, upper right, lower left, lower right), so the two pairs of
     * each group swap places both ways. The rectangle becomes the bounds of the quads.
     */
    static boolean nativeSetQuadPoints(CPDFMarkupAnnotation self, long annotPtr, PointF[] quadPoints) {
        Annot annot = Annot.of(annotPtr);
        if (annot == null || quadPoints == null || quadPoints.length == 0 || quadPoints.length % 4 != 0) {
            return false;
        }
        float[] quads = new float[quadPoints.length * 2];
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (int i = 0; i < quadPoints.length; i++) {
            PointF p = quadPoints[i ^ 2];
            if (p == null) {
                return false;
            }
            quads[2 * i] = annot.page.pdfX(p.x);
            quads[2 * i + 1] = annot.page.pdfY(p.y);
            left = Math.min(left, p.x);
            right = Math.max(right, p.x);
            top = Math.min(top, p.y);
            bottom = Math.max(bottom, p.y);
        }
        COSArray array = new COSArray();
        array.setFloatArray(quads);
        annot.annot.getCOSObject().setItem(COSName.QUADPOINTS, array);
        annot.annot.setRectangle(annot.page.toPdf(left, top, right, bottom));
        annot.changed();
        return true;
    }

    static PointF[] nativeGetQuadPoints(CPDFMarkupAnnotation self, long annotPtr) {
        Annot annot = Annot.of(annotPtr);
        COSArray array = annot == null ? null : annot.annot.getCOSObject().getCOSArray(COSName.QUADPOINTS);
        if (array == null) {
            return null;
        }
        float[] quads = array.toFloatArray();
        PointF[] points = new PointF[quads.length / 8 * 4];
        for (int i = 0; i < points.length; i++) {
            points[i ^ 2] = annot.page.toPage(quads[2 * i], quads[2 * i + 1]);
        }
        return points;
    }

    static boolean nativeSetMarkedText(CPDFMarkupAnnotation self, long annotPtr, String text) {
        return text != null && AnnotationNatives.setString(Annot.of(annotPtr), MARKED_TEXT, text);
    }

    /**
     * The marked text set on the annotation; for one made elsewhere, the page's text under its
     * quads. Empty when there is none.
     */
    static String nativeGetMarkedText(CPDFMarkupAnnotation self, long annotPtr) {
        Annot annot = Annot.of(annotPtr);
        if (annot == null) {
            return null;
        }
        String text = annot.annot.getCOSObject().getString(MARKED_TEXT);
        PointF[] points = text == null ? nativeGetQuadPoints(self, annotPtr) : null;
        if (points == null || points.length == 0) {
            return text == null ? "" : text;
        }
        return textUnder(annot.page, points);
    }

    /**
     * The page's text under the quads (points in the Java callers' order), a space between quads.
     */
    private static String textUnder(Page page, PointF[] points) {
        List<String> parts = new ArrayList<>();
        try {
            PDFTextStripperByArea stripper = new PDFTextStripperByArea();
            for (int i = 0; i + 3 < points.length; i += 4) {
                float left = Math.min(points[i].x, points[i + 2].x), right = Math.max(points[i + 1].x, points[i + 3].x);
                float top = Math.min(points[i + 2].y, points[i + 3].y), bottom = Math.max(points[i].y, points[i + 1].y);
                stripper.addRegion(String.valueOf(i), new Rectangle2D.Float(left, top, right - left, bottom - top));
            }
            stripper.extractRegions(page.page);
            for (String region : stripper.getRegions()) {
                String part = stripper.getTextForRegion(region).strip();
                if (!part.isEmpty()) {
                    parts.add(part);
                }
            }
        } catch (IOException e) {
            return "";
        }
        return String.join(" ", parts);
    }

    static boolean nativeSetLinePoints(CPDFLineAnnotation self, long annotPtr, float startX, float startY,
                                       float endX, float endY) {
        Annot annot = Annot.of(annotPtr);
        if (annot == null) {
            return false;
        }
        COSArray line = new COSArray();
        line.setFloatArray(new float[]{annot.page.pdfX(startX), annot.page.pdfY(startY), annot.page.pdfX(endX),
                annot.page.pdfY(endY)});
        annot.annot.getCOSObject().setItem(COSName.L, line);
        annot.changed();
        return true;
    }

    /**
     * The start and end points, or null when the annotation has no /L of four numbers.
     */
    static PointF[] nativeGetLinePoints(CPDFLineAnnotation self, long annotPtr) {
        Annot annot = Annot.of(annotPtr);
        COSArray array = annot == null ? null : annot.annot.getCOSObject().getCOSArray(COSName.L);
        float[] l = array == null ? null : array.toFloatArray();
        if (l == null || l.length != 4) {
            return null;
        }
        return new PointF[]{annot.page.toPage(l[0], l[1]), annot.page.toPage(l[2], l[3])};
    }

    static boolean nativeSetLineType(CPDFLineAnnotation self, long annotPtr, int lineHeadType, int lineTailType) {
        Annot annot = Annot.of(annotPtr);
        if (annot == null || lineHeadType < 0 || lineHeadType >= LINE_ENDINGS.size() || lineTailType < 0
                || lineTailType >= LINE_ENDINGS.size()) {
            return false;
        }
        COSArray endings = new COSArray();
        endings.add(COSName.getPDFName(LINE_ENDINGS.get(lineHeadType)));
        endings.add(COSName.getPDFName(LINE_ENDINGS.get(lineTailType)));
        annot.annot.getCOSObject().setItem(COSName.LE, endings);
        annot.changed();
        return true;
    }

    static int nativeGetLineHeadType(CPDFLineAnnotation self, long annotPtr) {
        return lineEnding(Annot.of(annotPtr), 0);
    }

    static int nativeGetLineTailType(CPDFLineAnnotation self, long annotPtr) {
        return lineEnding(Annot.of(annotPtr), 1);
    }

    /**
     * The LineType id of an end: None (0) when /LE is missing, -1 for a name not known.
     */
    private static int lineEnding(Annot annot, int end) {
        COSArray endings = annot == null ? null : annot.annot.getCOSObject().getCOSArray(COSName.LE);
        if (endings == null || endings.size() <= end) {
            return annot == null ? -1 : 0;
        }
        return endings.getObject(end) instanceof COSName name ? LINE_ENDINGS.indexOf(name.getName()) : -1;
    }

    static boolean nativeSetInkPath(CPDFInkAnnotation self, long annotPtr, PointF[][] inkPath) {
        Annot annot = Annot.of(annotPtr);
        if (annot == null || inkPath == null) {
            return false;
        }
        COSArray list = new COSArray();
        for (PointF[] stroke : inkPath) {
            if (stroke == null) {
                return false;
            }
            float[] path = new float[stroke.length * 2];
            for (int i = 0; i < stroke.length; i++) {
                if (stroke[i] == null) {
                    return false;
                }
                path[2 * i] = annot.page.pdfX(stroke[i].x);
                path[2 * i + 1] = annot.page.pdfY(stroke[i].y);
            }
            COSArray array = new COSArray();
            array.setFloatArray(path);
            list.add(array);
        }
        annot.annot.getCOSObject().setItem(COSName.INKLIST, list);
        annot.changed();
        return true;
    }

    /**
     * The strokes of /InkList (none when it is missing), or null for an invalid annotation.
     */
    static PointF[][] nativeGetInkPath(CPDFInkAnnotation self, long annotPtr) {
        Annot annot = Annot.of(annotPtr);
        if (annot == null) {
            return null;
        }
        COSArray list = annot.annot.getCOSObject().getCOSArray(COSName.INKLIST);
        List<PointF[]> strokes = new ArrayList<>();
        for (int s = 0; list != null && s < list.size(); s++) {
            if (list.getObject(s) instanceof COSArray array) {
                float[] path = array.toFloatArray();
                PointF[] stroke = new PointF[path.length / 2];
                for (int i = 0; i < stroke.length; i++) {
                    stroke[i] = annot.page.toPage(path[2 * i], path[2 * i + 1]);
                }
                strokes.add(stroke);
            }
        }
        return strokes.toArray(new PointF[0][]);
    }

    /**
     * Writes /DA: the font (its name as given), size and colour (ARGB, the alpha is left out).
     */
    static boolean nativeSetFreetextDa(CPDFFreetextAnnotation self, long annotPtr, CPDFTextAttribute freetextDa)
            throws IOException {
        Annot annot = Annot.of(annotPtr);
        if (annot == null || freetextDa == null || freetextDa.getFontName() == null
                || freetextDa.getFontName().isEmpty() || freetextDa.getFontSize() < 0) {
            return false;
        }
        ByteArrayOutputStream name = new ByteArrayOutputStream();
        COSName.getPDFName(freetextDa.getFontName()).writePDF(name);
        float[] rgb = Appearances.rgb(freetextDa.getColor());
        annot.annot.getCOSObject().setString(COSName.DA, String.format(Locale.ROOT, "%s %s Tf %s %s %s rg",
                name.toString(StandardCharsets.US_ASCII), XfdfNatives.num(freetextDa.getFontSize()),
                XfdfNatives.num(rgb[0]), XfdfNatives.num(rgb[1]), XfdfNatives.num(rgb[2])));
        annot.changed();
        return true;
    }

    /**
     * The font, size and colour of /DA; what it does not say is Helvetica, 12 and black. Null only
     * for an invalid annotation.
     */
    static CPDFTextAttribute nativeGetFreetextDa(CPDFFreetextAnnotation self, long annotPtr) {
        Annot annot = Annot.of(annotPtr);
        return annot == null ? null : textAttribute(annot.annot.getCOSObject());
    }

    /**
     * Reads the Tf and the last colour operator (g, rg or k) of the dictionary's /DA.
     */
    static CPDFTextAttribute textAttribute(COSDictionary dict) {
        String font = DEFAULT_DA.getFontName();
        float size = DEFAULT_DA.getFontSize();
        int color = DEFAULT_DA.getColor();
        String da = dict.getString(COSName.DA);
        List<Object> tokens;
        try {
            tokens = da == null ? List.of() : new PDFStreamParser(da.getBytes(StandardCharsets.ISO_8859_1)).parse();
        } catch (IOException e) {
            tokens = List.of();
        }
        List<COSBase> operands = new ArrayList<>();
        for (Object token : tokens) {
            if (token instanceof COSBase operand) {
                operands.add(operand);
                continue;
            }
            String op = ((Operator) token).getName();
            float[] n = numbers(operands);
            if (op.equals("Tf") && operands.size() == 2 && operands.get(0) instanceof COSName name && n.length == 1) {
                font = name.getName();
                size = n[0];
            } else if (op.equals("g") && n.length == 1 || op.equals("rg") && n.length == 3
                    || op.equals("k") && n.length == 4) {
                color = Appearances.argb(AnnotationNatives.rgb(n));
            }
            operands.clear();
        }
        return new CPDFTextAttribute(font, size, color);
    }

    /**
     * The numbers among the operands.
     */
    private static float[] numbers(List<COSBase> operands) {
        float[] n = new float[operands.size()];
        int count = 0;
        for (COSBase operand : operands) {
            if (operand instanceof COSNumber number) {
                n[count++] = number.floatValue();
            }
        }
        return Arrays.copyOf(n, count);
    }

    static boolean nativeSetFreetextAlignment(CPDFFreetextAnnotation self, long annotPtr, int alignment) {
        Annot annot = Annot.of(annotPtr);
        if (annot == null || alignment < 0 || alignment > 2) {
            return false;
        }
        annot.annot.getCOSObject().setInt(COSName.Q, alignment);
        annot.changed();
        return true;
    }

    static int nativeGetFreetextAlignment(CPDFFreetextAnnotation self, long annotPtr) {
        Annot annot = Annot.of(annotPtr);
        return annot == null ? -1 : annot.annot.getCOSObject().getInt(COSName.Q, 0);
    }
}
