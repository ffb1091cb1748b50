/*
 * Stand-in for the native PDF engine: the natives of CPDFAnnotation, through PDFBox.
 */
package com.bririzo.engine;

import com.bririzo.core.annotation.CPDFAnnotation;

final class AnnotationNatives {

    static int nativeGetFlag(CPDFAnnotation self, long annotPtr) {
        Annot annot = Annot.of(annotPtr);
        return annot == null ? 0 : annot.annot.getAnnotationFlags();
    }

    static boolean nativeClose(CPDFAnnotation self, long annotPtr) {
        return Handles.remove(annotPtr);
    }
}
