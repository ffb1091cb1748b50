/*
 * Wraps a native annotation handle as a 3D annotation by passing the handle and Type._3D to the
 * base class.
 */
package com.bririzo.core.annotation;

/**
 * This Class provide 3D annotation.
 */
public class CPDF3DAnnotation extends CPDFAnnotation {

    /**
     * Private, so other classes cannot create instances through this constructor.
     */
    private CPDF3DAnnotation(long annotPtr) {
        super(annotPtr, Type._3D);
    }

    @Override
    public CPDFAnnotationUndoAttr getAnnotationAttr() {
        return null;
    }

    @Override
    public void applyAnnotationAttr(CPDFAnnotationUndoAttr annotationAttr) {

    }
}
