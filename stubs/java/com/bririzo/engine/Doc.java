/*
 * Stand-in for the native PDF engine: an open document, behind a docPtr handle.
 */
package com.bririzo.engine;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;

final class Doc {
    final PDDocument pd;
    /**
     * The file the document was opened from; null for a new document.
     */
    File file;
    /**
     * The password the document was opened with; null when none was needed.
     */
    String password;
    /**
     * Changed since it was opened or last saved.
     */
    boolean dirty;

    Doc(PDDocument pd) {
        this.pd = pd;
    }

    static Doc of(long docPtr) {
        return Handles.get(docPtr, Doc.class);
    }

    void changed() {
        dirty = true;
    }
}
