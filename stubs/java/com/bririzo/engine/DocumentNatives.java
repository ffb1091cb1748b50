/*
 * Stand-in for the native PDF engine: the natives of CPDFDocument, through PDFBox.
 */
package com.bririzo.engine;

import com.bririzo.core.android.graphics.RectF;
import com.bririzo.core.document.CPDFDocument;
import com.bririzo.core.page.CPDFPage;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.File;
import java.io.IOException;

final class DocumentNatives {
    private static final int ERROR_SUCCESS = 0;
    private static final int ERROR_FILE = 2;
    private static final int ERROR_FORMAT = 3;
    private static final int ERROR_PASSWORD = 4;

    private static final int SAVE_NO_INCREMENTAL = 2;

    static long nativeCreateDocument(Class<?> cls) {
        return Handles.put(new Doc(new PDDocument()));
    }

    static int nativeLoadDocumentByPath(CPDFDocument self, String absolutePath, String password) {
        File file = absolutePath == null ? null : new File(absolutePath);
        if (file == null || !file.isFile() || !file.canRead()) {
            return ERROR_FILE;
        }
        PDDocument pd;
        try {
            pd = Loader.loadPDF(file, password == null ? "" : password);
        } catch (InvalidPasswordException e) {
            return ERROR_PASSWORD;
        } catch (IOException e) {
            return ERROR_FORMAT;
        }
        Doc doc = new Doc(pd);
        doc.file = file;
        doc.password = password;
        self.setDocPtr(Handles.put(doc));
        return ERROR_SUCCESS;
    }

    static boolean nativeClose(CPDFDocument self, long docPtr) {
        Doc doc = Doc.of(docPtr);
        if (doc == null) {
            return false;
        }
        Handles.remove(docPtr);
        try {
            doc.pd.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    static int nativeGetPageCount(CPDFDocument self, long docPtr) {
        Doc doc = Doc.of(docPtr);
        return doc == null ? 0 : doc.pd.getNumberOfPages();
    }

    static CPDFPage nativeGetPage(CPDFDocument self, long docPtr, int pageIndex) {
        Doc doc = Doc.of(docPtr);
        if (doc == null || pageIndex < 0 || pageIndex >= doc.pd.getNumberOfPages()) {
            return null;
        }
        return Page.wrap(doc, doc.pd.getPage(pageIndex));
    }

    static RectF nativeGetPageSize(CPDFDocument self, long docPtr, int pageNum) {
        Doc doc = Doc.of(docPtr);
        if (doc == null || pageNum < 0 || pageNum >= doc.pd.getNumberOfPages()) {
            return null;
        }
        PDRectangle box = doc.pd.getPage(pageNum).getCropBox();
        return new RectF(0, 0, box.getWidth(), box.getHeight());
    }

    static boolean nativeInsertPage(CPDFDocument self, long docPtr, int pageIndex, float width, float height) {
        Doc doc = Doc.of(docPtr);
        if (doc == null || pageIndex < 0 || pageIndex > doc.pd.getNumberOfPages() || width <= 0 || height <= 0) {
            return false;
        }
        PDPage page = new PDPage(new PDRectangle(width, height));
        if (pageIndex == doc.pd.getNumberOfPages()) {
            doc.pd.addPage(page);
        } else {
            doc.pd.getPages().insertBefore(page, doc.pd.getPage(pageIndex));
        }
        doc.changed();
        return true;
    }

    static boolean nativeSaveAsByFilePath(CPDFDocument self, long docPtr, String absolutePath, int type) {
        Doc doc = Doc.of(docPtr);
        if (doc == null || type != SAVE_NO_INCREMENTAL) {
            return false;
        }
        try {
            doc.pd.save(new File(absolutePath));
        } catch (IOException e) {
            return false;
        }
        doc.dirty = false;
        return true;
    }
}
