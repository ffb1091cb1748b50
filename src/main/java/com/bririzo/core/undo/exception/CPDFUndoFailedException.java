package com.bririzo.core.undo.exception;

/**
 * An exception thrown when undo fails
 */
public class CPDFUndoFailedException extends Exception{

    /**
     * The message is returned by getMessage(), which the undo manager documents as the underlying
     * reason for the failure.
     */
    public CPDFUndoFailedException(String msg) {
        super(msg);
    }

    /**
     * Leaves getMessage() returning null.
     */
    public CPDFUndoFailedException() {
    }
}
