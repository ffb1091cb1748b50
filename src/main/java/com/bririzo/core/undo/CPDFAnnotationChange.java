package com.bririzo.core.undo;

import com.bririzo.core.annotation.CPDFAnnotationUndoAttr;

/**
 * Change of document.
 *
 */
public class CPDFAnnotationChange {

    /**
     * Document operation.
     */
    public enum Operation {

        /**
         * Add annotation.
         */
        INSERT,

        /**
         * Remove annotation.
         */
        REMOVE,

        /**
         * Modify annotation.
         */
        ATTRIBUTE,

        /**
         * Remove all annotations.
         */
        REMOVE_ALL
    }

    /**
     * Page the change applies to. It is fixed at construction, like the operation.
     */
    private final int affectPageIndex;

    private final Operation operation;

    private CPDFAnnotationUndoAttr annotationAttr;

    /**
     * Stays -1 until setAnnotIndex is called, so -1 means no index has been set.
     */
    private int annotIndex = -1;

    /**
     * Leaves the undo attributes null. They can be supplied later through setAnnotationAttr.
     */
    public CPDFAnnotationChange(Operation operation, int affectPageIndex) {
        this.operation = operation;
        this.affectPageIndex = affectPageIndex;
    }

    /**
     * Takes the undo attributes up front, for changes whose attributes are already known.
     */
    public CPDFAnnotationChange(Operation operation, int affectPageIndex, CPDFAnnotationUndoAttr annotationAttr) {
        this.operation = operation;
        this.affectPageIndex = affectPageIndex;
        this.annotationAttr = annotationAttr;
    }

    public void setAnnotationAttr(CPDFAnnotationUndoAttr annotationAttr) {
        this.annotationAttr = annotationAttr;
    }

    public CPDFAnnotationUndoAttr getAnnotationAttr() {
        return annotationAttr;
    }

    public int getAffectPageIndex() {
        return affectPageIndex;
    }

    public Operation getOperation() {
        return operation;
    }

    /**
     * Returns the index of the annotation.
     * @return the index of annotation.
     */
    public int getAnnotIndex() {
        return annotIndex;
    }

    /**
     For internal use, set the index of the annotation.
     * @param annotIndex the index of annotation.
     */
    public void setAnnotIndex(int annotIndex) {
        this.annotIndex = annotIndex;
    }

    @Override
    public String toString() {
        // Joining with an empty string gives "null" instead of throwing when no attributes are
        // set.
        return annotationAttr + "";
    }
}
