package com.bririzo.core.undo.exception;

/**
 * An exception thrown when redo fails
 */
public class CPDFRedoFailedException extends Exception{

    /**
     * The message is returned by getMessage(), which the undo manager documents as the underlying
     * reason for the failure.
     */
    public CPDFRedoFailedException(String msg) {
        super(msg);
    }

    /**
     * Leaves getMessage() returning null.
     */
    public CPDFRedoFailedException() {
    }
}
