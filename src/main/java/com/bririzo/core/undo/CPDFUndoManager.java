package com.bririzo.core.undo;

import androidx.annotation.NonNull;

import com.bririzo.core.undo.exception.CPDFRedoFailedException;
import com.bririzo.core.undo.exception.CPDFUndoFailedException;

/**
 * Process undo and redo.
 *
 */
public interface CPDFUndoManager {

    /**
     * <p>Whether this document can undo.</p>
     * @return true: can undo, false: can not undo.
     */
    boolean canUndo();

    /**
     * <p>Whether this document can redo.</p>
     * @return true: can redo.
     *         false: can not redo.
     */
    boolean canRedo();

    /**
     * <p>Undo the last action.</p>
     * <p>When the undo function fails, a {@link CPDFUndoFailedException} is thrown,
     * The {@link CPDFUndoFailedException#getMessage()} will throw out the underlying reason for the undo failure.</p>
     * @throws CPDFUndoFailedException
     */
    void undo() throws CPDFUndoFailedException;

    /**
     * <p>Redo an action.</p>
     * <p>If the redo function fails, a {@link CPDFRedoFailedException} is thrown,
     * The {@link CPDFRedoFailedException#getMessage()} will throw out the underlying reason for the redo failure.</p>
     * @throws CPDFRedoFailedException
     */
    void redo() throws CPDFRedoFailedException;

    /**
     * <p>Clear the operation history of the current document.</p>
     */
    void clearHistory();

    /**
     * <p>Add an listener for undo and redo status changed.</p>
     * @param listener the {@link OnUndoHistoryChangeListener}
     */
    void addOnUndoHistoryChangeListener(@NonNull OnUndoHistoryChangeListener listener);

    /**
     * <p>Remove listener.</p>
     * @param listener the {@link OnUndoHistoryChangeListener}
     */
    void removeOnUndoHistoryChangeListener(@NonNull OnUndoHistoryChangeListener listener);

    /**
     * Set undo and redo enable
     * @param enable enable the Undo/Redo function
     */
    void enable(boolean enable);

    /**
     * <p>Return current undo enable</p>
     */
    boolean isEnable();

    void addLogListener(CPDFUndoLogListener logListener);
}
