/*
 * Holds one difference found by a comparison: a resultType int meant to match a CompResType value,
 * plus the page index and rectangle on the old side and on the compared side.
 */
package com.bririzo.core.compare;

import com.bririzo.core.android.graphics.RectF;

public class CPDFCompareResult {

    public int resultType;
    public int oldPageIndex;
    public int compPageIndex;
    public RectF oldRect;
    public RectF compRect;

    public enum CompResType {
        NONE(0),
        DELETED(1),
        INSERT(2),
        REPLACE(3),
        IMAGE_SIZE_CHANGED(4);

        private final int value;

        CompResType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Sets resultType to NONE (0) but leaves the page indices and rectangles as they were.
     */
    void reset() {
        resultType = CompResType.NONE.getValue();
    }

    public CPDFCompareResult(int resultType, int oldPageIndex, int compPageIndex, RectF oldRect, RectF compRect) {
        this.resultType = resultType;
        this.oldPageIndex = oldPageIndex;
        this.compPageIndex = compPageIndex;
        this.oldRect = oldRect;
        this.compRect = compRect;
    }
}
