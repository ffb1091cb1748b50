/*
 * Wraps a native annotation handle as an annotation of type REDACT, adding no members of its own.
 */
package com.bririzo.core.annotation;

public class CPDFRedactAnnotation extends CPDFAnnotation {
    protected CPDFRedactAnnotation(long annotPtr) {
        super(annotPtr, Type.REDACT);
    }
}
