package com.bririzo.core.document.action;

/**
 * This class is used to represent a reset form action.
 *
 * The "Reset Form" action resets the fields of an interactive form embedded within the PDF
 * document to their default state.
 */
public class CPDFResetFormAction extends CPDFAction {


    /**
     * Wraps an existing native reset-form action. This class adds nothing beyond the base class.
     */
    private CPDFResetFormAction(long actionPtr) {
        super(ActionType.PDFActionType_ResetForm, actionPtr);
    }

    /**
     * Constructs a new reset form action.
     */
    public CPDFResetFormAction() {
        super(ActionType.PDFActionType_ResetForm);
    }

}
