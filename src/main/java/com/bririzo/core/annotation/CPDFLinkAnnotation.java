package com.bririzo.core.annotation;

import com.bririzo.core.android.graphics.RectF;
import com.bririzo.core.document.CPDFDestination;
import com.bririzo.core.document.CPDFDocument;
import com.bririzo.core.document.action.CPDFAction;

/**
 * The CPDFLinkAnnotation class represents a link annotation in a pdf document.
 */
public class CPDFLinkAnnotation extends CPDFAnnotation {

    /**
     * Cached rect, updated in place by setRect.
     */
    private RectF area;

    /**
     * Owned by this annotation once stored. It is closed on replacement and in close().
     */
    private CPDFAction action;

    private CPDFLinkAnnotation(long annotPtr) {
        super(annotPtr, Type.LINK);
        area = super.getRect();
    }

    private native boolean nativeSetLinkAction(long annotPtr, CPDFAction action);

    private native CPDFAction nativeGetLinkAction(long annotPtr);

    private native CPDFDestination nativeGetDestination(long annotPtr, CPDFDocument document);

    private native boolean nativeSetDestination(long annotPtr, CPDFDocument document, int pageIndex, float positionX, float positionY, float zoom);

    /**
     * Sets an action of the link annotation.
     *
     * @param action The action of the link annotation.
     * @return return true if action sets successfully, false otherwise.
     */
    public boolean setLinkAction(CPDFAction action) {
        // The previous action is closed only after a successful write, and only when it is
        // another object. On failure, the caller still owns the passed action.
        boolean res = nativeSetLinkAction(annotPtr, action);
        if (res) {
            if (this.action != null && this.action != action) {
                this.action.close();
            }
            this.action = action;
        }
        return res;
    }

    /**
     * Gets an action of the link annotation.
     *
     * @return return the action of the link annotation.
     */
    public CPDFAction getLinkAction() {
        // Read from native on first use and cached. Later native changes made outside
        // setLinkAction are not re-read.
        if (action == null) {
            action = nativeGetLinkAction(annotPtr);
        }
        return action;
    }

    /**
     * Queries native state on every call. Nothing is cached.
     */
    public CPDFDestination getDestination(CPDFDocument document) {
        return nativeGetDestination(annotPtr, document);
    }

    /**
     * The destination must not be null. Only its page index, position and zoom are passed on.
     */
    public boolean setDestination(CPDFDocument document, CPDFDestination destination) {
        return nativeSetDestination(annotPtr, document, destination.getPageIndex(), destination.getPosition_x(), destination.getPosition_y(), destination.getZoom());
    }

    /**
     * Sets the position of the link annotation.
     *
     * @param rect The position of the annotation.
     * @return return true if position sets successfully, false otherwise.
     */
    @Override
    public boolean setRect(RectF rect) {
        if (rect == null) {
            return false;
        }
        boolean res = super.setRect(rect);
        if (res) {
            area.set(rect);
        }
        return res;
    }

    /**
     * Gets the position of the link annotation.
     *
     * @return return the position of the annotation.
     */
    @Override
    public RectF getRect() {
        return area;
    }

    @Override
    public void close() {
        // The cached action is released before the base close, and cleared so it is not closed
        // twice.
        if (action != null) {
            action.close();
            action = null;
        }
        super.close();
    }

    @Override
    public boolean updateAp() {
        return super.updateAp();
    }
}
