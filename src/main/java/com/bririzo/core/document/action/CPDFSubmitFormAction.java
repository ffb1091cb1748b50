package com.bririzo.core.document.action;

/**
 * This class is used to represent a submit form action.
 *
 * The "Submit Form" action submits the data of the interactive form embedded within the PDF
 * document.
 */
public class CPDFSubmitFormAction extends CPDFAction {

    /**
     * Wraps an existing native submit-form action. This class adds nothing beyond the base class.
     */
    private CPDFSubmitFormAction(long actionPtr) {
        super(ActionType.PDFActionType_SubmitForm, actionPtr);
    }

    /**
     * Constructs a new submit form action.
     */
    public CPDFSubmitFormAction() {
        super(ActionType.PDFActionType_SubmitForm);
    }


}
