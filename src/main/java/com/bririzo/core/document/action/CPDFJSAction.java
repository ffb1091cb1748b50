package com.bririzo.core.document.action;

/**
 * This class is used to represent an executable script (JavaScript) action.
 *
 * The "Executable Script" action runs a JavaScript code when triggered. It allows dynamic
 * interaction within the PDF document, such as form validation or other automated behaviors.
 */
public class CPDFJSAction extends CPDFAction {

    /**
     * Wraps an existing native JavaScript action; the type is recorded without a native check.
     */
    private CPDFJSAction(long actionPtr) {
        super(ActionType.PDFActionType_JavaScript, actionPtr);
    }

    /**
     * Constructs a new JavaScript action.
     */
    public CPDFJSAction() {
        super(ActionType.PDFActionType_JavaScript);
    }


    /**
     * Retrieves the JavaScript code associated with the action.
     *
     * @return The JavaScript code, or an empty string if invalid.
     */
    public String getJavaScript() {
        // Returns "" for a 0 handle. This class has no setter, so the script can only come from
        // the native side.
        if (!isValid()) {
            return "";
        }
        return nativeGetJavaScript(actionPtr);
    }

}
