package com.bririzo.core.document;

import com.bririzo.core.android.graphics.RectF;

import com.bririzo.core.utils.ColorUtils;

/**
 * Used to set header, footer and Bates information
 *
 */
public class CPDFHeaderFooter {

    /**
     * A value of 0 means released; every public method checks it through checkUnRangeAndInvalid.
     */
    private long headerFooterPtr = 0;

    /**
     * The native state is loaded at construction time.
     */
    public CPDFHeaderFooter(long headerFooterPtr) {
        this.headerFooterPtr = headerFooterPtr;
        nativeLoad(headerFooterPtr);
    }

    /**
     * Returns true when the group index is outside 0..5 or the handle is 0. Methods without a
     * group pass 0, so only the handle test applies to them.
     */
    private boolean checkUnRangeAndInvalid(int index) {
        return index < 0 || index > 5 || headerFooterPtr == 0;
    }

    public native boolean nativeLoad(long headerFooterPtr);

    public native boolean nativeRelease(long headerFooterPtr);

    public native boolean nativeUpdate(long headerFooterPtr);

    public native boolean nativeClear(long headerFooterPtr);

    public native boolean nativeIsBates(long headerFooterPtr);

    public native String nativeGetPages(long headerFooterPtr);

    public native boolean nativeSetPages(long headerFooterPtr, String pages);

    public native boolean nativeSetMargin(long headerFooterPtr, float left, float bottom, float right,
            float top);

    public native boolean nativeSetText(long headerFooterPtr, int group, String text);

    public native boolean nativeSetFontName(long headerFooterPtr, int group, String fontName);

    public native boolean nativeSetFontSize(long headerFooterPtr, int group, float fontSize);

    public native boolean nativeSetTextColor(long headerFooterPtr, int group, float red, float green, float blue);

    public native String nativeGetText(long headerFooterPtr, int group);

    public native String nativeGetFontName(long headerFooterPtr, int group);

    public native float nativeGetFontSize(long headerFooterPtr, int group);

    public native float[] nativeGetTextColor(long headerFooterPtr, int group);

    public native float[] nativeGetMargin(long headerFooterPtr);

    public native boolean nativeSetPageOffset(long headerFooterPtr, int offset);

    public native int nativeGetPageOffset(long headerFooterPtr);

    public native boolean nativeSetRules(long headerFooterPtr, int rule);

    public native int nativeGetRules(long headerFooterPtr);

    /**
     * Get the group of text content (including Bates)
     *
     * @param index the group index, 0 to 5
     * @return if there is no group, it will return null
     */
    public String getText(int index) {
        if (checkUnRangeAndInvalid(index)) {
            return null;
        }
        return nativeGetText(headerFooterPtr, index);
    }

    /**
     * Set the group of text content (including Bates)
     *
     * @param index the group index, 0 to 5
     * @param text  the text content
     * @return false if group is not exist
     */
    public boolean setText(int index, String text) {
        if (checkUnRangeAndInvalid(index)) {
            return false;
        }
        return nativeSetText(headerFooterPtr, index, text);
    }

    /**
     * Get the font name for the group (including Bates)
     *
     * @param index the group index, 0 to 5
     * @return null,group is not exist
     */
    public String getFontName(int index) {
        if (checkUnRangeAndInvalid(index)) {
            return null;
        }
        return nativeGetFontName(headerFooterPtr, index);
    }

    /**
     * Set the font name for the group (including Bates)
     *
     * @param index    the group index, 0 to 5
     * @param fontName FontName
     * @return false, group is not exist
     */
    public boolean setFontName(int index, String fontName) {
        if (checkUnRangeAndInvalid(index)) {
            return false;
        }
        return nativeSetFontName(headerFooterPtr, index, fontName);
    }

    /**
     * Get the font size for the group (including Bates)
     *
     * @param index the group index, 0 to 5
     * @return -1, group is not exist
     */
    public float getFontSize(int index) {
        if (checkUnRangeAndInvalid(index)) {
            // -1 is returned for a bad index or a released handle.
            return -1;
        }
        return nativeGetFontSize(headerFooterPtr, index);
    }

    /**
     * Set the font size for the group (including Bates)
     *
     * @param index    the group index, 0 to 5
     * @param fontSize font size
     * @return false, group is not exist
     */
    public boolean setFontSize(int index, float fontSize) {
        if (checkUnRangeAndInvalid(index)) {
            return false;
        }
        return nativeSetFontSize(headerFooterPtr, index, fontSize);
    }

    /**
     * Get the text color for the group (including Bates)
     *
     * @param index the group index, 0 to 5
     * @return 0, group is not exist
     */
    public int getTextColor(int index) {
        if (checkUnRangeAndInvalid(index)) {
            return 0;
        }
        return ColorUtils.parseColor(nativeGetTextColor(headerFooterPtr, index));
    }

    /**
     * Set the font color for the group (including Bates)
     *
     * @param index the group index, 0 to 5
     * @param color color value
     * @return false,group is not exist
     */
    public boolean setTextColor(int index, int color) {
        if (checkUnRangeAndInvalid(index)) {
            return false;
        }
        // Only the red, green and blue components are sent.
        float[] rgbArray = ColorUtils.toFloatArray(color);
        return nativeSetTextColor(headerFooterPtr, index, rgbArray[0], rgbArray[1], rgbArray[2]);
    }

    /**
     * Get margin for header footer and bates
     *
     * @return null,when not find
     */
    public RectF getMargin() {
        if (checkUnRangeAndInvalid(0)) {
            return null;
        }
        // native margin order is left, bottom, right, top
        float[] margin = nativeGetMargin(headerFooterPtr);
        // RectF takes left, top, right, bottom. For example, a native array {10, 20, 30, 40}
        // becomes left 10, top 40, right 30, bottom 20.
        return new RectF(margin[0], margin[3], margin[2], margin[1]);
    }

    /**
     * Set margin for header footer and bates
     *
     * @param left   distance to left edge
     * @param top    distance to top edge
     * @param right  distance to right edge
     * @param bottom distance to bottom edge
     */
    public boolean setMargin(float left, float top, float right, float bottom) {
        if (checkUnRangeAndInvalid(0)) {
            return false;
        }
        // Arguments are reordered into the native left, bottom, right, top order.
        return nativeSetMargin(headerFooterPtr, left, bottom, right, top);
    }

    /**
     * Retrieve the page number offset for header footer and bates
     *
     * @return 0, when not find
     */
    public int getPageOffset() {
        if (checkUnRangeAndInvalid(0)) {
            return 0;
        }
        return nativeGetPageOffset(headerFooterPtr);
    }

    /**
     * Set the page number offset for header footer and bates
     *
     * @param pageOffset offset value
     * @return false, when not find
     */
    public boolean setPageOffset(int pageOffset) {
        if (checkUnRangeAndInvalid(0)) {
            return false;
        }
        return nativeSetPageOffset(headerFooterPtr, pageOffset);
    }

    public void update() {
        if (checkUnRangeAndInvalid(0)) {
            return;
        }
        nativeUpdate(headerFooterPtr);
    }

    public void clear() {
        if (checkUnRangeAndInvalid(0)) {
            return;
        }
        nativeClear(headerFooterPtr);
    }

    /**
     * Get the page range format string currently applied
     *
     * @return pages described
     */
    public String getPages() {
        if (checkUnRangeAndInvalid(0)) {
            return null;
        }
        return nativeGetPages(headerFooterPtr);
    }

    /**
     * @param pages page range string
     * @return Whether the setting is successful.
     */
    public boolean setPages(String pages) {
        if (checkUnRangeAndInvalid(0)) {
            return false;
        }
        return nativeSetPages(headerFooterPtr, pages);
    }

    /**
     * Set the effect of even and odd pages
     *
     * @param rule replacement number
     * @return Whether the setting is successful.
     */
    public boolean setRules(int rule) {
        if (checkUnRangeAndInvalid(0)) {
            return false;
        }
        return nativeSetRules(headerFooterPtr, rule);
    }

    /**
     * Get rules
     *
     * @return get rules, -1 when invalid
     */
    public int getRules() {
        if (checkUnRangeAndInvalid(0)) {
            return -1;
        }
        return nativeGetRules(headerFooterPtr);
    }

    public boolean isValid() {
        return headerFooterPtr != 0;
    }

    public void release() {
        if (checkUnRangeAndInvalid(0)) {
            return;
        }
        nativeRelease(headerFooterPtr);
        // The handle is reset to 0 after the native release, so repeated calls are no-ops.
        headerFooterPtr = 0;
    }
}
