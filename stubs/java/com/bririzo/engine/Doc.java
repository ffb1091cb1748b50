/*
 * Stand-in for the native PDF engine: an open document, behind a docPtr handle.
 */
package com.bririzo.engine;

import com.bririzo.core.document.CPDFDocument;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;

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
    /**
     * Its cross-reference data had to be rebuilt when it was opened.
     */
    boolean repaired;
    /**
     * The length of the file as the document last read or appended to it.
     */
    long length;
    /**
     * The security of the next full save: the passwords ("" for none, null when not known) and
     * the permissions (null for no restrictions), and whether the caller changed them.
     */
    String userPassword = "";
    String ownerPassword = "";
    AccessPermission permissions;
    boolean securityChanged;

    Doc(PDDocument pd) {
        this.pd = pd;
    }

    static Doc of(long docPtr) {
        return Handles.get(docPtr, Doc.class);
    }

    static Doc of(CPDFDocument document) {
        return document == null ? null : of(document.getDocPtr());
    }

    void changed() {
        dirty = true;
    }
}
