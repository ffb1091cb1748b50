/*
 * Stand-in for the native PDF engine: the natives of CPDFPage, through PDFBox.
 */
package com.bririzo.engine;

import com.bririzo.core.annotation.CPDFAnnotation;
import com.bririzo.core.page.CPDFPage;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class PageNatives {
    static int nativeGetRotation(CPDFPage self, long pagePtr) {
        Page page = Page.of(pagePtr);
        return page == null ? 0 : Math.floorMod(page.page.getRotation(), 360);
    }

    static boolean nativeClose(CPDFPage self, long pagePtr) {
        return Handles.remove(pagePtr);
    }

    static CPDFAnnotation[] nativeGetAnnotations(CPDFPage self, long pagePtr) throws IOException {
        Page page = Page.of(pagePtr);
        if (page == null) {
            return null;
        }
        List<CPDFAnnotation> list = new ArrayList<>();
        for (PDAnnotation annotation : page.page.getAnnotations()) {
            CPDFAnnotation object = Annotations.wrap(page, self, annotation);
            if (object != null) {
                list.add(object);
            }
        }
        return list.toArray(new CPDFAnnotation[0]);
    }

    static CPDFAnnotation nativeAddAnnot(CPDFPage self, long pagePtr, int type) throws IOException {
        Page page = Page.of(pagePtr);
        PDAnnotation annotation = page == null ? null : Annotations.create(type);
        if (annotation == null) {
            return null;
        }
        annotation.setPage(page.page);
        page.page.getAnnotations().add(annotation);
        page.doc.changed();
        return Annotations.wrap(page, self, annotation);
    }

    /**
     * Draws the normal appearances of the page's annotations into its content and removes them
     * all; widgets leave the AcroForm too. Option 0 draws those a viewer shows (not hidden, not
     * NoView), option 1 those it prints (Print set, not hidden). An annotation with no
     * appearance gets one first, except links, popups and widgets.
     */
    static boolean nativeFlatten(CPDFPage self, long pagePtr, int option) {
        Page page = Page.of(pagePtr);
        if (page == null || option < 0 || option > 1) {
            return false;
        }
        try {
            List<PDAnnotation> annotations = page.page.getAnnotations();
            if (annotations.isEmpty()) {
                return true;
            }
            PDAcroForm form = page.doc.pd.getDocumentCatalog().getAcroForm(null);
            try (PDPageContentStream cs = new PDPageContentStream(page.doc.pd, page.page,
                    PDPageContentStream.AppendMode.APPEND, true, true)) {
                for (PDAnnotation annotation : annotations) {
                    String subtype = annotation.getSubtype();
                    boolean shown = !annotation.isHidden() && !"Popup".equals(subtype)
                            && (option == 1 ? annotation.isPrinted() : !annotation.isNoView());
                    if (shown && annotation.getNormalAppearanceStream() == null
                            && !List.of("Link", "Widget").contains(subtype)) {
                        Appearances.update(annotation, page.doc.pd, 0);
                    }
                    if (shown) {
                        Appearances.draw(cs, annotation);
                    }
                    if ("Widget".equals(subtype) && form != null) {
                        removeField(form.getCOSObject(), annotation.getCOSObject());
                    }
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
        page.page.getCOSObject().removeItem(COSName.ANNOTS);
        page.doc.changed();
        return true;
    }

    /**
     * Takes a widget out of its field's /Kids (or a field out of the AcroForm's /Fields), and
     * each field left with no kids out of its parent.
     */
    private static void removeField(COSDictionary acroForm, COSDictionary node) {
        for (int depth = 0; node != null && depth < 32; depth++) {
            COSDictionary parent = node.getCOSDictionary(COSName.PARENT);
            COSArray siblings = parent == null ? acroForm.getCOSArray(COSName.FIELDS) : parent.getCOSArray(COSName.KIDS);
            if (siblings != null) {
                siblings.removeObject(node);
            }
            if (parent == null || siblings != null && siblings.size() > 0) {
                return;
            }
            node = parent;
        }
    }
}
