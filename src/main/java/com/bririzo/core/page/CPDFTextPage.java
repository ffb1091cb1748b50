/*
 * Wraps a native text page handle and forwards character, text and selection queries on it to
 * native code. A handle of 0 makes the page unusable: every query then returns a neutral value (0,
 * null or -1) without a native call. close releases the handle and sets it to 0, so later queries
 * take that early-return path.
 */
package com.bririzo.core.page;

import android.graphics.PointF;
import android.graphics.RectF;

public class CPDFTextPage {
    /**
     * CPDFTextSearcher reads this field directly to start a search on this page.
     */
    public long textPagePtr;

    public CPDFTextPage(long textPagePtr) {
        this.textPagePtr = textPagePtr;
    }

    public boolean isValid(){
        return textPagePtr != 0 ;
    }

    private native int nativeGetCountChars(long textPagePtr);

    private native RectF nativeGetCharBox(long textPagePtr, int index);

    private native String nativeGetText(long textPagePtr, int start, int count);

    private native String nativeGetBoundedText(long textPagePtr, float left, float top, float right, float bottom);

    private native int nativeGetCharIndexAtPos(long textPagePtr, float x, float y, float tolerancesX, float tolerancesY);

    private native CPDFTextRange nativeGetCharsRangeAtPos(long textPagePtr, float x1, float y1, float x2, float y2, float tolerancesX, float tolerancesY);

    private native CPDFTextSelection nativeGetSelectionForWordPos(long textPagePtr, float x, float y);

    private native CPDFTextSelection nativeGetSelectionForLineAtPos(long textPagePtr, float x, float y);

    private native CPDFTextSelection[] nativeGetSelectionsByLineForRange(long textPagePtr, int start, int count);
    private native CPDFTextSelection[] nativeGetSelectionsByLineForRect(long textPagePtr, float left, float top, float right, float bottom);
    private native CPDFTextSelection[] nativeGetSelectionsByTextForRange(long textPagePtr, int start, int count);

    private native boolean nativeClose(long textPagePtr);



    public int getCountChars() {
        if(textPagePtr == 0) return 0;
        return nativeGetCountChars(textPagePtr);
    }

    public RectF getCharBox(int index) {
        if(textPagePtr == 0) return null;
        return nativeGetCharBox(textPagePtr, index);
    }

    public String getText(CPDFTextRange textRange) {
        if(textRange == null) return null;
        if(textPagePtr == 0) return null;
        // The range's location and length are passed as the start index and the character count.
        return nativeGetText(textPagePtr, textRange.location, textRange.length);
    }

    public String getBoundedText(RectF rect) {
        if(rect == null) return null;
        // Rectangles narrower or shorter than 0.1 are rejected. Because abs is used, a rectangle
        // with swapped edges passes and reaches native code with its edges unchanged.
        if(Math.abs(rect.width()) < 0.1 || Math.abs(rect.height()) < 0.1) {
            return null;
        }
        if(textPagePtr == 0) return null;
        return nativeGetBoundedText(textPagePtr, rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * -1 is also the result for a null point or a closed page.
     */
    public int getCharIndexAtPos(PointF point, float tolerancesX, float tolerancesY) {
        if(point == null) return -1;
        if(textPagePtr == 0) return -1;
        return nativeGetCharIndexAtPos(textPagePtr, point.x, point.y, tolerancesX, tolerancesY);
    }

    public CPDFTextRange getCharsRangeAtPos(PointF startPoint, PointF endPoint, float tolerancesX, float tolerancesY) {
        if(startPoint == null || endPoint == null) return null;
        if(textPagePtr == 0) return null;
        return nativeGetCharsRangeAtPos(textPagePtr, startPoint.x, startPoint.y, endPoint.x, endPoint.y, tolerancesX, tolerancesY);
    }

    public CPDFTextSelection getSelectionForWordPos(PointF point) {
        if (point == null) {
            return null;
        }
        if(textPagePtr == 0) return null;
        return nativeGetSelectionForWordPos(textPagePtr, point.x, point.y);
    }

    public CPDFTextSelection getSelectionForLineAtPos(PointF point) {
        if (point == null) {
            return null;
        }
        if(textPagePtr == 0) return null;
        return nativeGetSelectionForLineAtPos(textPagePtr, point.x, point.y);
    }

    /**
     * Null entries are dropped into a compact array. If the native call returns null, or every
     * entry is null, the result is null. Example: [A, null, B] counts len 2 and returns [A, B].
     */
    public CPDFTextSelection[] getSelectionsByLineForRange(CPDFTextRange textRange) {
        if(textRange == null) return null;
        if(textPagePtr == 0) return null;
        CPDFTextSelection[] selectionsArr = nativeGetSelectionsByLineForRange(textPagePtr, textRange.location, textRange.length);
        if(selectionsArr == null) {
            return null;
        }
        int index = 0;
        int len = 0;
        for (CPDFTextSelection selection : selectionsArr) {
            if(selection != null) {
                len++;
            }
        }
        if(len == 0) return null;
        CPDFTextSelection[] temp = new CPDFTextSelection[len];
        for(int i = 0; i < selectionsArr.length; i ++){
            if(selectionsArr[i] != null){
                temp[index++] = selectionsArr[i];
            }
        }
        return temp;
    }

    /**
     * Uses the same 0.1 minimum size check as getBoundedText. The native array is returned without
     * the null filtering done for ranges.
     */
    public CPDFTextSelection[] getSelectionsByLineForRect(RectF rect) {
        if(rect == null) return null;
        if(Math.abs(rect.width()) < 0.1 || Math.abs(rect.height()) < 0.1) {
            return null;
        }
        if(textPagePtr == 0) return null;
        return nativeGetSelectionsByLineForRect(textPagePtr, rect.left, rect.top, rect.right, rect.bottom);
    }

    public CPDFTextSelection[] getSelectionsByTextForRange(CPDFTextRange textRange) {
        if(textRange == null) return null;
        if(textPagePtr == 0) return null;
        return nativeGetSelectionsByTextForRange(textPagePtr, textRange.location, textRange.length);
    }

    /**
     * Calls native close with whatever handle is held, then zeroes it so later queries take the
     * early-return path.
     */
    public void close(){
        nativeClose(textPagePtr);
        textPagePtr = 0;
    }
}
