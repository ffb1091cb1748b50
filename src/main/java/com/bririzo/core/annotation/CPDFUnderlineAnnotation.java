package com.bririzo.core.annotation;

/**
 * A PDF Underline annotation.
 * <p>
 * PDF的下划线注释。
 */
public class CPDFUnderlineAnnotation extends CPDFMarkupAnnotation {

    /**
     * Private, so the wrapped annotation is always typed UNDERLINE.
     */
    private CPDFUnderlineAnnotation(long annotPtr) {
        super(annotPtr, Type.UNDERLINE);
    }
}
