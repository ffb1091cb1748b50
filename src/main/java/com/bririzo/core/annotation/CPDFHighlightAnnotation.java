package com.bririzo.core.annotation;

/**
 * The CPDFHighlightAnnotation class represents a highlight annotation in a pdf document.
 */
public class CPDFHighlightAnnotation extends CPDFMarkupAnnotation {

    /**
     * Colour, alpha and marked text are cached by CPDFMarkupAnnotation.
     */
    private CPDFHighlightAnnotation(long annotPtr) {
        super(annotPtr, Type.HIGHLIGHT);
    }
}
