/*
 * Wraps a native comparison handle and forwards page comparison, output generation, difference
 * counts and highlight styling to native methods that each take that handle first. Every public
 * method checks isValid first, so a zero handle yields null, false or 0 and no native call is
 * made. Colors reach native code as separate red, green and blue ints split out by ColorUtils.
 * Only doCompare follows its native call with CPDFLibrary.checkLicenseErrorCode.
 */
package com.bririzo.core.compare;

import com.bririzo.core.library.CPDFLibrary;
import com.bririzo.core.utils.ColorUtils;

public class CPDFCompare {

    /**
     * Address of the native compare object; 0 means there is none, and each public method then
     * returns its fallback value.
     */
    protected long comparePtr;

    /**
     * Pairs each comparison mode with a fixed id (ONLYTEXT 0, ONLYIMAGE 1, COMPAREALL 2);
     * doCompare takes a raw int compareType rather than this enum.
     */
    public enum CompType {
        ONLYTEXT(0),
        ONLYIMAGE(1),
        COMPAREALL(2);
        public final int id;

        CompType(int id) {
            this.id = id;
        }
    }

    private native CPDFCompareResults nativeDoCompare(long comparePtr, int basePageIndex, int compPageIndex, int compareType, boolean drawHighlight);
    private native boolean nativeGenerateNewDoc(long comparePtr, String filePath);
    private native int nativeGetMaxPagesCount(long comparePtr);
    private native int nativeGetTotalDeleteCount(long comparePtr);
    private native int nativeGetTotalInsertCount(long comparePtr);
    private native int nativeGetTotalReplaceCount(long comparePtr);
    private native int nativeGetTotalModifyCount(long comparePtr);
    private native boolean nativeSetReplaceResColor(long comparePtr, int red, int green, int blue);
    private native boolean nativeSetInsertResColor(long comparePtr, int red, int green, int blue);
    private native boolean nativeSetDeleteResColor(long comparePtr, int red, int green, int blue);
    private native boolean nativeSetChangeResColor(long comparePtr, int red, int green, int blue);
    private native boolean nativeSetReplaceResTransparency(long comparePtr, int transparency);
    private native boolean nativeSetInsertResTransparency(long comparePtr, int transparency);
    private native boolean nativeSetDeleteResTransparency(long comparePtr, int transparency);
    private native boolean nativeSetChangeResTransparency(long comparePtr, int transparency);

    /**
     * Private, so this class offers no public way to build an instance; the handle is fixed at
     * construction.
     */
    private CPDFCompare(long comparePtr) {
        this.comparePtr = comparePtr;
    }

    public boolean isValid() {
        return comparePtr != 0;
    }

    /**
     * Returns null when the handle is 0; otherwise compares the page at basePageIndex with the
     * page at compPageIndex in native code, optionally drawing highlights, and returns whatever
     * object the native side built, which is not checked for null here.
     */
    public CPDFCompareResults doCompare(int basePageIndex, int compPageIndex, int compareType, boolean drawHighlight) {
        if (!isValid()){
            return null;
        }
        CPDFCompareResults compareResults = nativeDoCompare(comparePtr, basePageIndex, compPageIndex,compareType, drawHighlight);
        // Called only on the valid path and after the native comparison has finished, so it runs
        // once per comparison before the results are handed back.
        CPDFLibrary.checkLicenseErrorCode();
        return compareResults;
    }

    /**
     * Returns false both for a zero handle and for a native failure, so the caller cannot tell the
     * two apart.
     */
    public boolean generateNewDoc(String filePath) {
        if (!isValid()){
            return false;
        }
        return nativeGenerateNewDoc(comparePtr, filePath);
    }

    /**
     * A zero handle gives 0 here and in the total-count getters below, which looks the same as a
     * real count of zero.
     */
    public int getMaxPagesCount() {
        if (!isValid()){
            return 0;
        }
        return nativeGetMaxPagesCount(comparePtr);
    }

    public int getTotalDeleteCount() {
        if (!isValid()){
            return 0;
        }
        return nativeGetTotalDeleteCount(comparePtr);
    }

    public int getTotalInsertCount() {
        if (!isValid()){
            return 0;
        }
        return nativeGetTotalInsertCount(comparePtr);
    }

    public int getTotalReplaceCount() {
        if (!isValid()){
            return 0;
        }
        return nativeGetTotalReplaceCount(comparePtr);
    }

    public int getTotalModifyCount() {
        if (!isValid()){
            return 0;
        }
        return nativeGetTotalModifyCount(comparePtr);
    }

    /**
     * The packed color is split into red, green and blue before the validity check, so the
     * conversion runs even when the method then returns false.
     */
    public boolean setReplaceResColor(int color) {
        int[] rgb = ColorUtils.toIntArray(color);
        if (!isValid()){
            return false;
        }
        return nativeSetReplaceResColor(comparePtr, rgb[0], rgb[1], rgb[2]);
    }

    public boolean setInsertResColor(int color) {
        int[] rgb = ColorUtils.toIntArray(color);
        if (!isValid()){
            return false;
        }
        return nativeSetInsertResColor(comparePtr, rgb[0], rgb[1], rgb[2]);
    }

    public boolean setDeleteResColor(int color) {
        int[] rgb = ColorUtils.toIntArray(color);
        if (!isValid()){
            return false;
        }
        return nativeSetDeleteResColor(comparePtr, rgb[0], rgb[1], rgb[2]);
    }

    public boolean setChangeResColor(int color) {
        int[] rgb = ColorUtils.toIntArray(color);
        if (!isValid()){
            return false;
        }
        return nativeSetChangeResColor(comparePtr, rgb[0], rgb[1], rgb[2]);
    }

    /**
     * The transparency value is passed to native code unchanged, with no range check on the Java
     * side.
     */
    public boolean setReplaceResTransparency(int transparency) {
        if (!isValid()){
            return false;
        }
        return nativeSetReplaceResTransparency(comparePtr, transparency);
    }

    public boolean setInsertResTransparency(int transparency) {
        if (!isValid()){
            return false;
        }
        return nativeSetInsertResTransparency(comparePtr, transparency);
    }

    public boolean setDeleteResTransparency(int transparency) {
        if (!isValid()){
            return false;
        }
        return nativeSetDeleteResTransparency(comparePtr, transparency);
    }

    public boolean setChangeResTransparency(int transparency) {
        if (!isValid()){
            return false;
        }
        return nativeSetChangeResTransparency(comparePtr, transparency);
    }

}
