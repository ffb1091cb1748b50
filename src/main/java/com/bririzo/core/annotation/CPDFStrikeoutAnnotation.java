/*
 * A strikeout markup annotation created from a native annotation pointer.
 */
package com.bririzo.core.annotation;

public class CPDFStrikeoutAnnotation extends CPDFMarkupAnnotation {

    private CPDFStrikeoutAnnotation(long annotPtr) {
        super(annotPtr, Type.STRIKEOUT);
    }
}
