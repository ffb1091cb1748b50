/*
 * Stand-in for the native PDF engine: the natives of CPDFAnnotation, through PDFBox.
 */
package com.bririzo.engine;

import com.bririzo.core.android.graphics.RectF;
import com.bririzo.core.annotation.CPDFAnnotation;
import com.bririzo.core.annotation.CPDFBorderStyle;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.util.Matrix;

import java.io.IOException;
import java.util.List;

final class AnnotationNatives {
    /**
     * The /S names of the border styles, by CPDFBorderStyle.Style id (and CPDFWidget.BorderStyle
     * id, the same).
     */
    static final List<String> BORDER_STYLES = List.of("S", "D", "B", "I", "U");
    /**
     * The redaction's text drawn over the redacted area.
     */
    static final COSName OVERLAY_TEXT = COSName.getPDFName("OverlayText");

    static int nativeGetFlag(CPDFAnnotation self, long annotPtr) {
        Annot annot = Annot.of(annotPtr);
        return annot == null ? 0 : annot.annot.getAnnotationFlags();
    }

    static boolean nativeSetFlag(CPDFAnnotation self, long annotPtr, int flag) {
        Annot annot = Annot.of(annotPtr);
        if (annot == null) {
            return false;
        }
        annot.annot.setAnnotationFlags(flag);
        annot.changed();
        return true;
    }

    static boolean nativeSetRect(CPDFAnnotation self, long annotPtr, float left, float top, float right, float bottom) {
        Annot annot = Annot.of(annotPtr);
        if (annot == null) {
            return false;
        }
        annot.annot.setRectangle(annot.page.toPdf(left, top, right, bottom));
        annot.changed();
        return true;
    }

    static RectF nativeGetRect(CPDFAnnotation self, long annotPtr) {
        Annot annot = Annot.of(annotPtr);
        return annot == null ? null : annot.page.toPage(annot.annot.getRectangle());
    }

    static boolean nativeSetBorderWidth(CPDFAnnotation self, long annotPtr, float width) {
        Annot annot = Annot.of(annotPtr);
        if (annot == null || width < 0) {
            return false;
        }
        borderStyleDict(annot).setFloat(COSName.W, width);
        annot.changed();
        return true;
    }

    static float nativeGetBorderWidth(CPDFAnnotation self, long annotPtr) {
        Annot annot = Annot.of(annotPtr);
        return annot == null ? 0 : borderWidth(annot.annot.getCOSObject());
    }

    static boolean nativeSetRGBColor(CPDFAnnotation self, long annotPtr, float r, float g, float b) {
        return setColor(Annot.of(annotPtr), COSName.C, r, g, b);
    }

    static float[] nativeGetRGBColor(CPDFAnnotation self, long annotPtr) {
        return color(Annot.of(annotPtr), COSName.C);
    }

    static boolean nativeSetFilledRGBColor(CPDFAnnotation self, long annotPtr, float r, float g, float b) {
        return setColor(Annot.of(annotPtr), COSName.IC, r, g, b);
    }

    static float[] nativeGetFilledRGBColor(CPDFAnnotation self, long annotPtr) {
        return color(Annot.of(annotPtr), COSName.IC);
    }

    static boolean nativeClearFilledRGBColor(CPDFAnnotation self, long annotPtr) {
        return remove(Annot.of(annotPtr), COSName.IC);
    }

    static boolean nativeSetBordorRGBColor(CPDFAnnotation self, long annotPtr, float r, float g, float b) {
        return setColor(Annot.of(annotPtr), COSName.BC, r, g, b);
    }

    static float[] nativeGetBordorRGBColor(CPDFAnnotation self, long annotPtr) {
        return color(Annot.of(annotPtr), COSName.BC);
    }

    static boolean nativeSetBgRGBColor(CPDFAnnotation self, long annotPtr, float r, float g, float b) {
        return setColor(Annot.of(annotPtr), COSName.BG, r, g, b);
    }

    static float[] nativeGetBgRGBColor(CPDFAnnotation self, long annotPtr) {
        return color(Annot.of(annotPtr), COSName.BG);
    }

    static boolean nativeSetContent(CPDFAnnotation self, long annotPtr, String content) {
        return setString(Annot.of(annotPtr), COSName.CONTENTS, content);
    }

    static String nativeGetContent(CPDFAnnotation self, long annotPtr) {
        String content = string(Annot.of(annotPtr), COSName.CONTENTS);
        return content == null ? "" : content;
    }

    static boolean nativeSetCreationDate(CPDFAnnotation self, long annotPtr, String date) {
        return setString(Annot.of(annotPtr), COSName.CREATION_DATE, date);
    }

    static String nativeGetCreationDate(CPDFAnnotation self, long annotPtr) {
        return string(Annot.of(annotPtr), COSName.CREATION_DATE);
    }

    static boolean nativeSetRecentlyModifyDate(CPDFAnnotation self, long annotPtr, String date) {
        return setString(Annot.of(annotPtr), COSName.M, date);
    }

    static String nativeGetRecentlyModifyDate(CPDFAnnotation self, long annotPtr) {
        return string(Annot.of(annotPtr), COSName.M);
    }

    static boolean nativeSetTitle(CPDFAnnotation self, long annotPtr, String title) {
        return setString(Annot.of(annotPtr), COSName.T, title);
    }

    static String nativeGetTitle(CPDFAnnotation self, long annotPtr) {
        return string(Annot.of(annotPtr), COSName.T);
    }

    static boolean nativeSetName(CPDFAnnotation self, long annotPtr, String name) {
        return setString(Annot.of(annotPtr), COSName.NM, name);
    }

    static String nativeGetName(CPDFAnnotation self, long annotPtr) {
        return string(Annot.of(annotPtr), COSName.NM);
    }

    static boolean nativeSetOverLayText(CPDFAnnotation self, long annotPtr, String overlayText) {
        return setString(Annot.of(annotPtr), OVERLAY_TEXT, overlayText);
    }

    static String nativeGetOverLayText(CPDFAnnotation self, long annotPtr) {
        return string(Annot.of(annotPtr), OVERLAY_TEXT);
    }

    static boolean nativeSetTransparency(CPDFAnnotation self, long annotPtr, float transparency) {
        return setFloat(Annot.of(annotPtr), COSName.CA, transparency);
    }

    static float nativeGetTransparency(CPDFAnnotation self, long annotPtr) {
        Annot annot = Annot.of(annotPtr);
        return annot == null ? 0 : annot.annot.getCOSObject().getFloat(COSName.CA, 1);
    }

    static boolean nativeSetFilledTransparency(CPDFAnnotation self, long annotPtr, float transparency) {
        return setFloat(Annot.of(annotPtr), COSName.CA_NS, transparency);
    }

    static float nativeGetFilledTransparency(CPDFAnnotation self, long annotPtr) {
        Annot annot = Annot.of(annotPtr);
        return annot == null ? 0 : annot.annot.getCOSObject().getFloat(COSName.CA_NS, 1);
    }

    static boolean nativeClearFilledTransparency(CPDFAnnotation self, long annotPtr) {
        return remove(Annot.of(annotPtr), COSName.CA_NS);
    }

    static boolean nativeSetBorderStyle(CPDFAnnotation self, long annotPtr, CPDFBorderStyle borderStyle) {
        Annot annot = Annot.of(annotPtr);
        CPDFBorderStyle.Style style = borderStyle == null ? null : borderStyle.getStyle();
        if (annot == null || style == null || style == CPDFBorderStyle.Style.Border_UNKNOWN
                || borderStyle.getBorderWidth() < 0) {
            return false;
        }
        COSDictionary bs = borderStyleDict(annot);
        bs.setName(COSName.S, BORDER_STYLES.get(style.id));
        bs.setFloat(COSName.W, borderStyle.getBorderWidth());
        float[] dashes = borderStyle.getDashArr();
        if (style == CPDFBorderStyle.Style.Border_Dashed && dashes != null && dashes.length > 0) {
            COSArray array = new COSArray();
            array.setFloatArray(dashes);
            bs.setItem(COSName.D, array);
        } else {
            bs.removeItem(COSName.D);
        }
        annot.changed();
        return true;
    }

    static CPDFBorderStyle nativeGetBorderStyle(CPDFAnnotation self, long annotPtr) {
        Annot annot = Annot.of(annotPtr);
        if (annot == null) {
            return null;
        }
        COSDictionary dict = annot.annot.getCOSObject();
        COSDictionary bs = dict.getCOSDictionary(COSName.BS);
        int style = bs == null ? 0 : BORDER_STYLES.indexOf(bs.getNameAsString(COSName.S, "S"));
        COSArray dash = bs == null ? null : bs.getCOSArray(COSName.D);
        return Reflection.create(CPDFBorderStyle.class, style, borderWidth(dict),
                dash == null ? null : dash.toFloatArray());
    }

    /**
     * Adds the annotation to the page's /Annots; false when it is on that page already.
     */
    static boolean nativeAddToPage(CPDFAnnotation self, long annotPtr, long pagePtr) throws IOException {
        Annot annot = Annot.of(annotPtr);
        Page page = Page.of(pagePtr);
        if (annot == null || page == null || indexOn(page, annot) >= 0) {
            return false;
        }
        page.page.getAnnotations().add(annot.annot);
        annot.annot.setPage(page.page);
        annot.page = page;
        annot.changed();
        return true;
    }

    /**
     * Takes the annotation out of its page's /Annots; false when it is not there.
     */
    static boolean nativeRemoveFromPage(CPDFAnnotation self, long annotPtr) {
        Annot annot = Annot.of(annotPtr);
        int index = annot == null ? -1 : indexOn(annot.page, annot);
        if (index < 0) {
            return false;
        }
        annot.page.page.getCOSObject().getCOSArray(COSName.ANNOTS).remove(index);
        annot.changed();
        return true;
    }

    /**
     * The index of the annotation in the page's /Annots, or -1.
     */
    private static int indexOn(Page page, Annot annot) {
        COSArray annots = page.page.getCOSObject().getCOSArray(COSName.ANNOTS);
        for (int i = 0; annots != null && i < annots.size(); i++) {
            if (annots.getObject(i) == annot.annot.getCOSObject()) {
                return i;
            }
        }
        return -1;
    }

    static boolean nativeHasAp(CPDFAnnotation self, long annotPtr) {
        Annot annot = Annot.of(annotPtr);
        return annot != null && annot.annot.getAppearance() != null
                && annot.annot.getAppearance().getNormalAppearance() != null;
    }

    static boolean nativeRemoveAp(CPDFAnnotation self, long annotPtr) {
        return remove(Annot.of(annotPtr), COSName.AP);
    }

    /**
     * The rotation of the normal appearance's /Matrix, in quarter turns.
     */
    static int nativeGetAPRotation(CPDFAnnotation self, long annotPtr) {
        Annot annot = Annot.of(annotPtr);
        if (annot == null || annot.annot.getNormalAppearanceStream() == null) {
            return 0;
        }
        Matrix m = annot.annot.getNormalAppearanceStream().getMatrix();
        double degrees = Math.toDegrees(Math.atan2(m.getShearY(), m.getScaleX()));
        return Math.floorMod((int) Math.round(degrees / 90), 4);
    }

    /**
     * Builds the normal appearance anew for the annotation's kind, turned by the quarter turns
     * given (see Appearances.update).
     */
    static boolean nativeUpdateAp(CPDFAnnotation self, long annotPtr, int rotation) {
        Annot annot = Annot.of(annotPtr);
        try {
            if (annot == null || !Appearances.update(annot.annot, annot.page.doc.pd, rotation)) {
                return false;
            }
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
        annot.changed();
        return true;
    }

    static boolean nativeClose(CPDFAnnotation self, long annotPtr) {
        return Handles.remove(annotPtr);
    }

    /**
     * The /BS dictionary, made when there is none.
     */
    private static COSDictionary borderStyleDict(Annot annot) {
        COSDictionary dict = annot.annot.getCOSObject();
        COSDictionary bs = dict.getCOSDictionary(COSName.BS);
        if (bs == null) {
            bs = new COSDictionary();
            bs.setItem(COSName.TYPE, COSName.getPDFName("Border"));
            dict.setItem(COSName.BS, bs);
        }
        return bs;
    }

    /**
     * The width of /BS, else of the /Border array, else 1 as PDF sets.
     */
    static float borderWidth(COSDictionary dict) {
        COSDictionary bs = dict.getCOSDictionary(COSName.BS);
        if (bs != null && bs.getDictionaryObject(COSName.W) instanceof COSNumber width) {
            return width.floatValue();
        }
        COSArray border = dict.getCOSArray(COSName.BORDER);
        if (border != null && border.size() >= 3 && border.getObject(2) instanceof COSNumber width) {
            return width.floatValue();
        }
        return 1;
    }

    /**
     * Sets an RGB colour in the annotation's dictionary; /BC and /BG go in its /MK.
     */
    private static boolean setColor(Annot annot, COSName key, float r, float g, float b) {
        if (annot == null) {
            return false;
        }
        COSArray array = new COSArray();
        array.setFloatArray(new float[]{r, g, b});
        colorOwner(annot.annot.getCOSObject(), key, true).setItem(key, array);
        annot.changed();
        return true;
    }

    /**
     * The colour as r, g, b from 0 to 1; gray and CMYK are converted. Null when there is none.
     */
    static float[] color(Annot annot, COSName key) {
        return annot == null ? null : color(annot.annot.getCOSObject(), key);
    }

    /**
     * The colour of an annotation's dictionary as r, g, b from 0 to 1 (see above).
     */
    static float[] color(COSDictionary dict, COSName key) {
        COSDictionary owner = colorOwner(dict, key, false);
        COSArray array = owner == null ? null : owner.getCOSArray(key);
        if (array == null) {
            return null;
        }
        return rgb(array.toFloatArray());
    }

    /**
     * A colour as r, g, b; gray and CMYK are converted. Null for another number of components.
     */
    static float[] rgb(float[] c) {
        switch (c.length) {
            case 1:
                return new float[]{c[0], c[0], c[0]};
            case 3:
                return c;
            case 4:
                return new float[]{(1 - c[0]) * (1 - c[3]), (1 - c[1]) * (1 - c[3]), (1 - c[2]) * (1 - c[3])};
            default:
                return null;
        }
    }

    private static COSDictionary colorOwner(COSDictionary dict, COSName key, boolean create) {
        if (key != COSName.BC && key != COSName.BG) {
            return dict;
        }
        COSDictionary mk = dict.getCOSDictionary(COSName.MK);
        if (mk == null && create) {
            mk = new COSDictionary();
            dict.setItem(COSName.MK, mk);
        }
        return mk;
    }

    static boolean setString(Annot annot, COSName key, String value) {
        if (annot == null) {
            return false;
        }
        annot.annot.getCOSObject().setString(key, value);
        annot.changed();
        return true;
    }

    private static String string(Annot annot, COSName key) {
        return annot == null ? null : annot.annot.getCOSObject().getString(key);
    }

    private static boolean setFloat(Annot annot, COSName key, float value) {
        if (annot == null) {
            return false;
        }
        annot.annot.getCOSObject().setItem(key, new COSFloat(value));
        annot.changed();
        return true;
    }

    private static boolean remove(Annot annot, COSName key) {
        if (annot == null) {
            return false;
        }
        COSDictionary owner = colorOwner(annot.annot.getCOSObject(), key, false);
        if (owner != null) {
            owner.removeItem(key);
        }
        annot.changed();
        return true;
    }
}
