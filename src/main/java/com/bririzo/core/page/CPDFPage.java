package com.bririzo.core.page;

import com.bririzo.core.annotation.CPDFAnnotation;
import com.bririzo.core.library.CPDFLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A page of a document, backed by a native page object. Pages are handed out by
 * {@link com.bririzo.core.document.CPDFDocument}.
 */
public class CPDFPage {

    /**
     * Serializes native calls on documents, pages and annotations.
     */
    public static final Object lockObj = new Object();

    public enum PDFFlattenOption {
        /**
         * Flatten the annotations as they are displayed.
         */
        PDFFlattenOptionNormalDisplay(0),
        /**
         * Flatten the annotations as they are printed: those without the Print flag are dropped.
         */
        PDFFlattenOptionPrint(1),
        ;

        public final int id;

        PDFFlattenOption(int id) {
            this.id = id;
        }
    }

    /**
     * 0 means no native page is attached.
     */
    private volatile long pagePtr;

    /**
     * Every annotation object handed out by getAnnotations or addAnnot, so that
     * releaseAllAnnotations and close can release them.
     */
    private final List<CPDFAnnotation> annotations = new ArrayList<>();

    private native int nativeGetRotation(long pagePtr);
    private native boolean nativeClose(long pagePtr);
    private native boolean nativeFlatten(long pagePtr, int option);
    private native CPDFAnnotation[] nativeGetAnnotations(long pagePtr);
    private native CPDFAnnotation nativeAddAnnot(long pagePtr, int type);

    private CPDFPage(long pagePtr) {
        this.pagePtr = pagePtr;
    }

    public long getPagePtr() {
        return pagePtr;
    }

    public boolean isValid() {
        return 0 != pagePtr;
    }

    /**
     * @return the rotation of the page in degrees: 0, 90, 180 or 270
     */
    public int getRotation() {
        if (!isValid()) {
            return 0;
        }
        return nativeGetRotation(pagePtr);
    }

    /**
     * The annotations on the page now, each as the class of its type; the types without a class
     * are left out.
     */
    public List<CPDFAnnotation> getAnnotations() {
        List<CPDFAnnotation> list = new ArrayList<>();
        if (!isValid()) {
            return list;
        }
        synchronized (lockObj) {
            CPDFAnnotation[] annots = nativeGetAnnotations(pagePtr);
            if (annots != null) {
                list.addAll(Arrays.asList(annots));
                annotations.addAll(list);
            }
        }
        return list;
    }

    /**
     * Adds a new annotation of the given type to the page.
     * @return the new annotation, or null when the type cannot be added
     */
    public CPDFAnnotation addAnnot(CPDFAnnotation.Type type) {
        if (!isValid() || type == null) {
            return null;
        }
        synchronized (lockObj) {
            CPDFAnnotation annot = nativeAddAnnot(pagePtr, type.id);
            CPDFLibrary.checkLicenseErrorCode();
            if (annot != null) {
                annotations.add(annot);
            }
            return annot;
        }
    }

    /**
     * Turns the annotations' appearances into page content and removes the annotations.
     * @return true: flatten successful; false: failed
     */
    public boolean flatten(PDFFlattenOption flattenOption) {
        if (!isValid() || flattenOption == null) {
            return false;
        }
        synchronized (lockObj) {
            boolean ret = nativeFlatten(pagePtr, flattenOption.id);
            CPDFLibrary.checkLicenseErrorCode();
            if (ret) {
                releaseAllAnnotations();
            }
            return ret;
        }
    }

    /**
     * Releases every annotation object handed out; getAnnotations reads them again.
     */
    public void releaseAllAnnotations() {
        synchronized (lockObj) {
            for (CPDFAnnotation annotation : annotations) {
                annotation.close();
            }
            annotations.clear();
        }
    }

    /**
     * Releases the annotations and the native page. After this, isValid is false.
     */
    public void close() {
        synchronized (lockObj) {
            releaseAllAnnotations();
            if (pagePtr != 0 && nativeClose(pagePtr)) {
                pagePtr = 0;
            }
        }
    }
}
