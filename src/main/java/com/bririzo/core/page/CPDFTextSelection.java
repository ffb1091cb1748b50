/*
 * Pairs a page rectangle with the text range it covers.
 */
package com.bririzo.core.page;

import android.graphics.RectF;

public class CPDFTextSelection {

    private RectF rectF;

    private CPDFTextRange textRange;

    public CPDFTextSelection(RectF rectF, CPDFTextRange textRange) {
        this.rectF = rectF;
        this.textRange = textRange;
    }

    public CPDFTextSelection(float left, float top, float right, float bottom, int location, int length) {
        rectF = new RectF(left, top, right, bottom);
        textRange = new CPDFTextRange(location, length);
    }

    public RectF getRectF() {
        return rectF;
    }

    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }

    public CPDFTextRange getTextRange() {
        return textRange;
    }

    public void setTextRange(CPDFTextRange textRange) {
        this.textRange = textRange;
    }

    /**
     * Valid only when the rectangle is at least 1 unit wide and tall; abs accepts swapped edges.
     * This is stricter than the 0.1 limit CPDFTextPage applies to query rectangles.
     */
    public boolean isValid() {
        if (rectF == null || Math.abs(rectF.width()) < 1 || Math.abs(rectF.height()) < 1) {
            return false;
        }
        return true;
    }
}
