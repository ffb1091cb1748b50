/*
 * Stand-in for the native PDF engine: the natives of CPDFPage, through PDFBox.
 */
package com.bririzo.engine;

import com.bririzo.core.annotation.CPDFAnnotation;
import com.bririzo.core.page.CPDFPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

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
}
