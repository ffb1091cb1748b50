/*
 * Stand-in for the native PDF engine: builds the library's annotation objects, each as the class
 * of its /Subtype (and, for widgets, of its field type), and new annotations of a type.
 */
package com.bririzo.engine;

import com.bririzo.core.annotation.*;
import com.bririzo.core.annotation.form.*;
import com.bririzo.core.page.CPDFPage;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

import java.io.IOException;
import java.util.Calendar;
import java.util.Map;
import java.util.UUID;

final class Annotations {
    private static final Map<String, Class<? extends CPDFAnnotation>> CLASSES = Map.ofEntries(
            Map.entry("Text", CPDFTextAnnotation.class), Map.entry("Link", CPDFLinkAnnotation.class),
            Map.entry("FreeText", CPDFFreetextAnnotation.class), Map.entry("Line", CPDFLineAnnotation.class),
            Map.entry("Square", CPDFSquareAnnotation.class), Map.entry("Circle", CPDFCircleAnnotation.class),
            Map.entry("Highlight", CPDFHighlightAnnotation.class), Map.entry("Underline", CPDFUnderlineAnnotation.class),
            Map.entry("Squiggly", CPDFSquigglyAnnotation.class), Map.entry("StrikeOut", CPDFStrikeoutAnnotation.class),
            Map.entry("Stamp", CPDFStampAnnotation.class), Map.entry("Ink", CPDFInkAnnotation.class),
            Map.entry("Sound", CPDFSoundAnnotation.class), Map.entry("Movie", CPDFMovieAnnotation.class),
            Map.entry("Redact", CPDFRedactAnnotation.class));

    /**
     * The /Subtype of each CPDFAnnotation.Type, by its id.
     */
    private static final String[] SUBTYPES = {null, "Text", "Link", "FreeText", "Line", "Square", "Circle",
            "Polygon", "PolyLine", "Highlight", "Underline", "Squiggly", "StrikeOut", "Stamp", "Caret", "Ink",
            "Popup", "FileAttachment", "Sound", "Movie", "Widget", "Screen", "PrinterMark", "TrapNet",
            "Watermark", "3D", "RichMedia", "Redact"};

    private static final int FLAG_RADIO = 1 << 15;
    private static final int FLAG_PUSHBUTTON = 1 << 16;
    private static final int FLAG_COMBO = 1 << 17;

    private Annotations() {
    }

    /**
     * The class for an annotation, or null when this version has none.
     */
    static Class<? extends CPDFAnnotation> classOf(COSDictionary dict) {
        String subtype = dict.getNameAsString(COSName.SUBTYPE);
        if (!"Widget".equals(subtype)) {
            return subtype == null ? null : CLASSES.get(subtype);
        }
        int flags = inherited(dict, COSName.FF) instanceof org.apache.pdfbox.cos.COSInteger i ? i.intValue() : 0;
        COSBase type = inherited(dict, COSName.FT);
        if (COSName.BTN.equals(type)) {
            return (flags & FLAG_PUSHBUTTON) != 0 ? CPDFPushbuttonWidget.class
                    : (flags & FLAG_RADIO) != 0 ? CPDFRadiobuttonWidget.class : CPDFCheckboxWidget.class;
        } else if (COSName.TX.equals(type)) {
            return CPDFTextWidget.class;
        } else if (COSName.CH.equals(type)) {
            return (flags & FLAG_COMBO) != 0 ? CPDFComboboxWidget.class : CPDFListboxWidget.class;
        } else if (COSName.SIG.equals(type)) {
            return CPDFSignatureWidget.class;
        }
        return null;
    }

    /**
     * A field's (or page's) entry, looked up through the /Parent chain.
     */
    static COSBase inherited(COSDictionary dict, COSName key) {
        for (int depth = 0; dict != null && depth < 32; depth++) {
            COSBase value = dict.getDictionaryObject(key);
            if (value != null) {
                return value;
            }
            dict = dict.getCOSDictionary(COSName.PARENT);
        }
        return null;
    }

    /**
     * Builds the library's object for an annotation of a page, or null when this version has no
     * class for it.
     */
    static CPDFAnnotation wrap(Page page, CPDFPage pdfPage, PDAnnotation annotation) {
        Class<? extends CPDFAnnotation> type = classOf(annotation.getCOSObject());
        if (type == null) {
            return null;
        }
        long handle = Handles.put(new Annot(page, annotation));
        CPDFAnnotation object = Reflection.create(type, handle);
        Reflection.set(object, "pdfPage", pdfPage);
        return object;
    }

    /**
     * A new annotation of the type, not yet on a page, or null for a type this version has no
     * class for, or a widget, which needs a form field.
     */
    static PDAnnotation create(int typeId) throws IOException {
        if (typeId <= 0 || typeId >= SUBTYPES.length || !CLASSES.containsKey(SUBTYPES[typeId])) {
            return null;
        }
        COSDictionary dict = new COSDictionary();
        dict.setItem(COSName.TYPE, COSName.ANNOT);
        dict.setName(COSName.SUBTYPE, SUBTYPES[typeId]);
        PDAnnotation annotation = PDAnnotation.createAnnotation(dict);
        annotation.setRectangle(new org.apache.pdfbox.pdmodel.common.PDRectangle(0, 0, 0, 0));
        annotation.setAnnotationName(UUID.randomUUID().toString());
        annotation.setModifiedDate(Calendar.getInstance());
        annotation.setPrinted(true);
        return annotation;
    }
}
