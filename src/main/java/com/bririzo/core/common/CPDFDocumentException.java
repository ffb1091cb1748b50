/*
 * Checked exception that pairs an ErrType category with the usual message; the no-argument
 * constructor sets the category to UNKNOWN, while the other constructors take it from the caller.
 */
package com.bririzo.core.common;

public class CPDFDocumentException extends Exception{

    private ErrType errType;
    private String msg;

    public CPDFDocumentException() {
        errType = ErrType.UNKNOWN;
    }

    /**
     * Builds no message, so getMessage returns null for exceptions made this way.
     */
    public CPDFDocumentException(ErrType errType) {
        this.errType = errType;
    }

    public CPDFDocumentException(ErrType errType, String msg) {
        super(msg);
        this.errType = errType;
    }

    public ErrType getErrType() {
        return errType;
    }

    public enum ErrType {
        UNKNOWN,
        INVALID_PARAMETER,
        CANNOT_WRITE,
        IO_ERROR,
        FILE_NOT_FOUND,
        CANNOT_SAVEAS_CURRENTFILE;
    }
}
