/*
 * Wraps one native PDF action behind the handle actionPtr, with 0 meaning there is none.
 * Subclasses fix the type and pass actionPtr to the protected native accessors after checking
 * isValid. The public constructor creates a native action and sets its type natively, while the
 * protected one wraps an existing handle.
 */
package com.bririzo.core.document.action;

import com.bririzo.core.document.CPDFDestination;
import com.bririzo.core.document.CPDFDocument;

/**
 * Base action class.
 */
public abstract class CPDFAction {

    /**
     * Each constant carries the int id sent to nativeSetType; ids run from 0 to 19 in declaration
     * order, and Error uses 255 to mark a type that could not be set.
     */
    public enum ActionType {
        PDFActionType_Unknown(0),
        PDFActionType_GoTo(1),
        PDFActionType_GoToR(2),
        PDFActionType_GoToE(3),
        PDFActionType_Launch(4),
        PDFActionType_Thread(5),
        PDFActionType_URI(6),
        PDFActionType_Sound(7),
        PDFActionType_Movie(8),
        PDFActionType_Hide(9),
        PDFActionType_Named(10),
        PDFActionType_SubmitForm(11),
        PDFActionType_ResetForm(12),
        PDFActionType_ImportData(13),
        PDFActionType_JavaScript(14),
        PDFActionType_SetOCGState(15),
        PDFActionType_Rendition(16),
        PDFActionType_Trans(17),
        PDFActionType_GoTo3DView(18),
        PDFActionType_UOP(19),
        PDFActionType_Error(255);

        public int id;

        ActionType(int id) {
            this.id = id;
        }
    }

    /**
     * Fixed by the constructor and never re-read from native code, so getActionType reports either
     * the requested type or Error.
     */
    private ActionType actionType;

    protected long actionPtr;

    /**
     * Records the given type as is, with no native call to check it against the handle.
     */
    protected CPDFAction(ActionType actionType, long actionPtr) {
        this.actionType = actionType;
        this.actionPtr = actionPtr;
    }

    /**
     * For example, new CPDFGoToAction() sends id 1; if nativeSetType returns false, the type
     * becomes Error while actionPtr keeps the created handle.
     */
    public CPDFAction(ActionType actionType) {
        this.actionPtr = nativeInit();
        if (nativeSetType(actionPtr, actionType.id)) {
            this.actionType = actionType;
        } else {
            this.actionType = ActionType.PDFActionType_Error;
        }
    }

    public ActionType getActionType() {
        return actionType;
    }

    /**
     * Checks the handle only, so an action whose type fell back to Error still counts as valid.
     */
    public boolean isValid() {
        return actionPtr != 0;
    }

    
    private native long nativeInit();

    protected native int nativeGetType(long actionPtr);

    protected native boolean nativeSetType(long actionPtr, int type);

    protected native CPDFDestination nativeGetDestination(long actionPtr, CPDFDocument document);

    protected native boolean nativeSetDestination(long actionPtr, CPDFDocument document, int pageIndex, float left, float top, float zoom);

    protected native String nativeGetFilePath(long actionPtr);

    protected native boolean nativeSetFilePath(long actionPtr, String path);

    protected native String nativeGetUriPath(long actionPtr);

    protected native boolean nativeSetUriPath(long actionPtr, String path);

    protected native boolean nativeGetHideStatus(long actionPtr);

    protected native boolean nativeSetHideStatus(long actionPtr, boolean status);

    protected native String nativeGetNamedAction(long actionPtr);

    protected native boolean nativeSetNamedAction(long actionPtr, String name);

    protected native int nativeGetFlags(long actionPtr);

    protected native boolean nativeSetFlags(long actionPtr, int flags);

    protected native String nativeGetJavaScript(long actionPtr);

    protected native int nativeGetSubActionCount(long actionPtr);

    protected native CPDFAction nativeGetSubAction(long actionPtr, int index);

    private native boolean nativeClose(long actionPtr);

    /**
     * Releases the native action. On success actionPtr becomes 0, so isValid returns false
     * afterwards and a second close does nothing native.
     */
    public void close() {
        // On false the handle is kept, so isValid stays true and close may be called again.
        if (nativeClose(actionPtr)) {
            actionPtr = 0;
        }
    }

}
