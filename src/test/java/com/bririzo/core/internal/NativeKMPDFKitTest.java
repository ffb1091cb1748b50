/*
 * Tests engine start-up: the licence check in NativeKMPDFKit.initialize and library loading in
 * NativeLoadLibrary. The first test loads the engine and builds a one-page document before the
 * refused licence, so the later addAnnot call on that page shows the refusal applies to documents
 * opened earlier.
 */
package com.bririzo.core.internal;

import com.bririzo.core.EngineLoader;
import com.bririzo.core.annotation.CPDFAnnotation;
import com.bririzo.core.document.CPDFDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class NativeKMPDFKitTest {

    @Test
    void startLoadsTheLibraryAndRefusesTheLicence() {
        EngineLoader.load();
        CPDFDocument doc = CPDFDocument.createDocument();
        // The page must exist before initialize, so the later licence-checked call has a page to
        // act on.
        doc.insertBlankPage(0, 100, 100);
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> NativeKMPDFKit.initialize("any licence", "device", "com.example.app", EngineLoader.libraryFolder()));
        assertEquals("The license is invalid", e.getMessage());
        // The refusal stays: a licence-checked call after it is refused too.
        e = assertThrows(RuntimeException.class, () -> doc.pageAtIndex(0).addAnnot(CPDFAnnotation.Type.SQUARE));
        assertEquals("The license is invalid", e.getMessage());
    }

    @Test
    void nullLicenceIsRefusedBeforeTheEngine() {
        // The message differs from the engine's "The license is invalid", which matches the test's
        // name: a null licence is caught before the engine is reached.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> NativeKMPDFKit.initialize(null, "device", "com.example.app", EngineLoader.libraryFolder()));
        assertEquals("License cannot be empty.", e.getMessage());
    }

    @Test
    void loadsFromTheClassPath() throws Exception {
        // A null folder makes load take the library from the class path; the file check shows it
        // was installed under NativeUtils.getLibInstallPath().
        NativeLoadLibrary.load(null);
        assertTrue(new File(NativeUtils.getLibInstallPath(), "libbririzo.so").isFile());
        assertTrue(CPDFDocument.createDocument().isValid());
    }

    @Test
    void folderWithoutTheLibrary(@TempDir Path empty) {
        // An empty temporary folder holds no library file, so load must fail with
        // FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> NativeLoadLibrary.load(empty.toString()));
    }
}
