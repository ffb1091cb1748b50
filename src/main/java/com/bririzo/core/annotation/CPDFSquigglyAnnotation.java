package com.bririzo.core.annotation;

/**
 * The CPDFSquigglyAnnotation class represents a squiggly annotation in a pdf
 * document.
 */
public class CPDFSquigglyAnnotation extends CPDFMarkupAnnotation {
    /**
     * The constructor is private. Colour, alpha and marked text are cached by
     * CPDFMarkupAnnotation.
     */
    private CPDFSquigglyAnnotation(long annotPtr) {
        super(annotPtr, Type.SQUIGGLY);
    }
}
