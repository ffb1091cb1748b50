package com.bririzo.core.document.action;

/**
 * This class is used to represent a named action.
 *
 * The "Named" action triggers a predefined named action in the PDF viewer, such as
 * navigating to another page.
 */
public class CPDFNamedAction extends CPDFAction {

    /**
     * Wraps an existing native named action without setting its type.
     */
    private CPDFNamedAction(long actionPtr) {
        super(ActionType.PDFActionType_Named, actionPtr);
    }

    /**
     * Constructs a new named action.
     */
    public CPDFNamedAction() {
        super(ActionType.PDFActionType_Named);
    }

    /**
     * Retrieves the name associated with the action.
     *
     * @return The name of the action, or an empty string if invalid.
     */
    public String getNamedAction() {
        // Returns "" when the handle is 0, without calling the native layer.
        if (!isValid()) {
            return "";
        }
        return nativeGetNamedAction(actionPtr);
    }

    /**
     * Sets the name associated with the action.
     *
     * @param name The name of the action.
     * @return true if the action name was successfully set, false otherwise.
     */
    public boolean setNamedAction(String name) {
        // Returns false without a native call when the handle is 0.
        if (!isValid()) {
            return false;
        }
        return nativeSetNamedAction(actionPtr, name);
    }
}
