package com.bririzo.core;

import com.bririzo.core.document.CPDFDocument;
import com.bririzo.core.internal.NativeLoadLibrary;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Loads the native library (the stand-in engine of stubs/) for the tests, as a program does
 * before it calls the API.
 */
public final class EngineLoader {
    private EngineLoader() {
    }

    /**
     * The folder the build puts the library in.
     */
    public static String libraryFolder() {
        try {
            return new File(EngineLoader.class.getResource("/libs/linux").toURI()).getPath();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void load() {
        try {
            NativeLoadLibrary.load(libraryFolder());
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Saves the document in full to the file, closes it and opens the file again.
     */
    public static CPDFDocument saveAndReopen(CPDFDocument doc, Path file) {
        String path = file.toString();
        assertTrue(doc.save(path, CPDFDocument.PDFDocumentSaveType.PDFDocumentSaveNoIncremental));
        doc.close();
        CPDFDocument reopened = new CPDFDocument();
        assertEquals(CPDFDocument.PDFDocumentError.PDFDocumentErrorSuccess, reopened.open(path));
        return reopened;
    }
}
