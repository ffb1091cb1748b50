package com.bririzo.core.document.action;

import com.bririzo.core.document.CPDFDestination;
import com.bririzo.core.document.CPDFDocument;

/**
 * This class is used to represent a go-to other document page action.
 *
 * The "Remote Go-To" action instructs the PDF viewer to navigate to a specified page
 * within a remote or external PDF file. This action contains the file path of the
 * remote document, and the page index and view information in the remote file.
 */
public class CPDFGoToRAction extends CPDFAction {

    /**
     * Wraps an existing native remote go-to action without setting its type.
     */
    private CPDFGoToRAction(long actionPtr) {
        super(ActionType.PDFActionType_GoToR, actionPtr);
    }

    /**
     * Constructs a new remote go-to action.
     */
    public CPDFGoToRAction() {
        super(ActionType.PDFActionType_GoToR);
    }

    /**
     * Retrieves the file specification path associated with the action.
     *
     * @return The file specification path, or an empty string if invalid.
     */
    public String getFileSpec() {
        // Returns "" when the handle is 0. Check isValid to tell that case apart.
        if (!isValid()) {
            return "";
        }
        return nativeGetFilePath(actionPtr);
    }

    /**
     * Sets the file specification path associated with the action.
     *
     * @param filePath The file specification path to set.
     * @return true if the file specification path was successfully set, false otherwise.
     */
    public boolean setFileSpec(String filePath) {
        // Returns false without any native call when the handle is 0.
        if (!isValid()) {
            return false;
        }
        return nativeSetFilePath(actionPtr, filePath);
    }

    /**
     * Retrieves the destination of the action.
     *
     * @param document The document associated with the action.
     * @return The destination of the action, or null if invalid.
     */
    public CPDFDestination getDestination(CPDFDocument document) {
        // Unlike CPDFGoToAction, this class does not cache the destination and does not override
        // equals.
        if (!isValid()) {
            return null;
        }
        return nativeGetDestination(actionPtr, document);
    }

    /**
     * Set the destination of the action.
     *
     * @param document The document associated with the action.
     * @param dest     The destination to set.
     * @return true if the destination was successfully set, false otherwise.
     */
    public boolean setDestination(CPDFDocument document, CPDFDestination dest) {
        if (!isValid()) {
            return false;
        }
        // dest must be non-null. Its page index, x, y and zoom are passed to the native layer in
        // that order.
        return nativeSetDestination(actionPtr, document, dest.getPageIndex(),
                dest.getPosition_x(), dest.getPosition_y(), dest.getZoom());
    }
}
