package com.bririzo.core;

import com.bririzo.core.document.CPDFDocument;
import com.bririzo.core.internal.NativeLoadLibrary;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Loads the native library (the stand-in engine of stubs/) for the tests, as a program does
 * before it calls the API, and holds the helpers the tests share.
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
     * Opens the file without a password, which must succeed.
     */
    public static CPDFDocument open(String path) {
        return open(path, null);
    }

    /**
     * Opens the file with the password, which must succeed.
     */
    public static CPDFDocument open(String path, String password) {
        CPDFDocument doc = new CPDFDocument();
        assertEquals(CPDFDocument.PDFDocumentError.PDFDocumentErrorSuccess, doc.open(path, password));
        return doc;
    }

    /**
     * Saves the document in full to the file, closes it and opens the file again.
     */
    public static CPDFDocument saveAndReopen(CPDFDocument doc, Path file) {
        String path = file.toString();
        assertTrue(doc.save(path, CPDFDocument.PDFDocumentSaveType.PDFDocumentSaveNoIncremental));
        doc.close();
        return open(path);
    }

    /**
     * The page of the PDF file rendered by PDFBox at 72 dpi.
     */
    public static BufferedImage render(String path, int pageIndex) throws IOException {
        try (PDDocument pd = Loader.loadPDF(new File(path))) {
            return new PDFRenderer(pd).renderImage(pageIndex);
        }
    }

    /**
     * The count of pixels that are not white in the image.
     */
    public static long inked(BufferedImage image) {
        return inked(image, 0, 0, image.getWidth(), image.getHeight());
    }

    /**
     * The count of pixels that are not white from (left, top) up to, without, (right, bottom).
     */
    public static long inked(BufferedImage image, int left, int top, int right, int bottom) {
        long n = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                n += (image.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF ? 1 : 0;
            }
        }
        return n;
    }
}
