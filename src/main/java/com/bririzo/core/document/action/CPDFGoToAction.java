package com.bririzo.core.document.action;

import com.bririzo.core.document.CPDFDestination;
import com.bririzo.core.document.CPDFDocument;

import java.util.Objects;

/**
 * This class is used to represent a go-to page action.
 *
 * The "Go-To" action jumps to a specific location in the PDF document.
 * When executed, it navigates the viewer to a particular page or coordinate within a page,
 * optionally adjusting zoom levels or view coordinates.
 */
public class CPDFGoToAction extends CPDFAction {
    /**
     * Last destination read or set. Both equals and hashCode use only this field, so it is null
     * until getDestination or setDestination runs.
     */
    private CPDFDestination destination;

    /**
     * Wraps an existing native go-to action without asking the native layer to set its type.
     */
    private CPDFGoToAction(long actionPtr) {
        super(ActionType.PDFActionType_GoTo, actionPtr);
    }

    /**
     * Constructs a new go-to action.
     */
    public CPDFGoToAction() {
        super(ActionType.PDFActionType_GoTo);
    }


    /**
     * Retrieves the destination of the action.
     *
     * @param document The document associated with the action.
     * @return The destination of the action, or null if invalid.
     */
    public CPDFDestination getDestination(CPDFDocument document) {
        if (!isValid()) {
            return null;
        }
        // Replaces the cached destination on every call, including with whatever the native layer
        // returns.
        destination = nativeGetDestination(actionPtr, document);
        return destination;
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
        // Cached before the native call, so it is kept even when the call returns false. dest must
        // be non-null, because its getters are called directly.
        this.destination = dest;
        return nativeSetDestination(actionPtr, document, dest.getPageIndex(),
                dest.getPosition_x(), dest.getPosition_y(), dest.getZoom());
    }


    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        CPDFGoToAction that = (CPDFGoToAction) object;

        // Two actions are equal when their cached destinations are equal, whatever their native
        // handles hold.
        return Objects.equals(destination, that.destination);
    }

    @Override
    public int hashCode() {
        return Objects.hash(destination);
    }
}
