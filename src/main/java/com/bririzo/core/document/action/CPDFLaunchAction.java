package com.bririzo.core.document.action;

/**
 * This class is used to represent a launch action.
 *
 * The "Launch" action instructs the PDF viewer to open or execute an external file. This action
 * contains a file specification (FileSpec) that points to the file to be launched.
 */
public class CPDFLaunchAction extends CPDFAction {

    /**
     * Wraps an existing native launch action without setting its type.
     */
    private CPDFLaunchAction(long actionPtr) {
        super(ActionType.PDFActionType_Launch, actionPtr);
    }

    /**
     * Constructs a new launch action.
     */
    public CPDFLaunchAction() {
        super(ActionType.PDFActionType_Launch);
    }

    /**
     * Retrieves the file specification path associated with the action.
     *
     * @return The file specification path, or an empty string if invalid.
     */
    public String getFileSpec() {
        // Returns "" when the handle is 0. Use isValid to tell that case apart.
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
        // Returns false without a native call when the handle is 0.
        if (!isValid()) {
            return false;
        }
        return nativeSetFilePath(actionPtr, filePath);
    }
}
