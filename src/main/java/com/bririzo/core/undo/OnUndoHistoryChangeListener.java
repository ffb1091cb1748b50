package com.bririzo.core.undo;

import androidx.annotation.NonNull;

import com.bririzo.core.annotation.CPDFAnnotation;

/**
 * the undo and redo history change listener
 */
public interface OnUndoHistoryChangeListener {

    /**
     * This will be called back when undo and redo status are changed.
     *
     * @param undoManager the {@link CPDFUndoManager} for the document.
     * @param operation   the {@link CPDFAnnotationChange.Operation} current operation.
     * @param type        the original annotation type current operation.
     */
    void onUndoHistoryChanged(@NonNull CPDFUndoManager undoManager, CPDFAnnotationChange.Operation operation, CPDFAnnotation.Type type);
}
