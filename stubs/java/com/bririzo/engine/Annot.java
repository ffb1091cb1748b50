/*
 * Stand-in for the native PDF engine: an annotation, behind an annotPtr handle.
 */
package com.bririzo.engine;

import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

final class Annot {
    final PDAnnotation annot;
    /**
     * The page the annotation is on, or was last on after removeFromPage.
     */
    Page page;

    Annot(Page page, PDAnnotation annot) {
        this.page = page;
        this.annot = annot;
    }

    static Annot of(long annotPtr) {
        return Handles.get(annotPtr, Annot.class);
    }

    void changed() {
        page.doc.changed();
    }
}
