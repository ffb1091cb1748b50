/*
 * Wraps a native handle for comparing drawings, sending stroke and fill alpha, two colors and a
 * blend mode to native setters, running the comparison with compareContent, and wrapping the
 * document the native side produces in a CPDFDocument. Methods that take the handle return false
 * when it is 0, except getDocGenerate, which passes it straight to native code. Colors are split
 * into red, green and blue with ColorUtils before they cross to native code.
 */
package com.bririzo.core.compare;

import com.bririzo.core.document.CPDFDocument;
import com.bririzo.core.library.CPDFLibrary;
import com.bririzo.core.utils.ColorUtils;

public class CPDFCompareDrawings {

    /**
     * Native object address; 0 makes isValid false.
     */
    protected long comparePtr;

    public enum CompType {
        ONLYTEXT(0),
        ONLYIMAGE(1),
        COMPAREALL(2);
        public final int id;

        CompType(int id) {
            this.id = id;
        }
    }

    /**
     * Alpha values are floats here, unlike the int transparency used by CPDFCompare.
     */
    public native boolean nativeSetFillAlphaCompare(long comparePtr, float transparency);
    public native boolean nativeSetFillAlphaCompared(long comparePtr, float transparency);
    public native boolean nativeSetStrokeAlphaCompare(long comparePtr, float transparency);
    public native boolean nativeSetStrokeAlphaCompared(long comparePtr, float transparency);
    public native boolean nativeSetColorCompared(long comparePtr, int r, int g, int b);
    public native boolean nativeSetBlendMode(long comparePtr, int bm);
    public native boolean nativeSetColorCompare(long comparePtr, int r, int g, int b);

    public native boolean nativeCompareContent(long comparePtr);
    /**
     * Static, so it needs no instance, only the handle passed in.
     */
    public static native long nativeGetDocGenerate(long comparePtr);

    private CPDFCompareDrawings(long comparePtr) {
        this.comparePtr = comparePtr;
    }

    public boolean isValid() {
        return comparePtr != 0;
    }

    /**
     * Returns false for a zero handle; otherwise runs the native comparison and then calls
     * CPDFLibrary.checkLicenseErrorCode before returning the native result.
     */
    public boolean compareContent() {
        if (!isValid()){
            return false;
        }
        boolean result = nativeCompareContent(comparePtr);
        CPDFLibrary.checkLicenseErrorCode();
        return result;
    }

    /**
     * Skips the isValid check and hands comparePtr to native code as is; a zero document pointer
     * from native code gives null, and any other value becomes a new CPDFDocument via setDocPtr.
     */
    public CPDFDocument getDocGenerate() {
        long docPtr = nativeGetDocGenerate(comparePtr);
        if (docPtr == 0){
            return null;
        }
        CPDFDocument document = new CPDFDocument();
        document.setDocPtr(docPtr);
        return document;
    }

    public boolean setStrokeAlphaCompared(float transparency) {
        if (!isValid()){
            return false;
        }
        return nativeSetStrokeAlphaCompared(comparePtr, transparency);
    }

    public boolean setStrokeAlphaCompare(float transparency) {
        if (!isValid()){
            return false;
        }
        return nativeSetStrokeAlphaCompare(comparePtr, transparency);
    }

    public boolean setFillAlphaCompare(float transparency) {
        if (!isValid()){
            return false;
        }
        return nativeSetFillAlphaCompare(comparePtr, transparency);
    }

    public boolean setFillAlphaCompared(float transparency) {
        if (!isValid()){
            return false;
        }
        return nativeSetFillAlphaCompared(comparePtr, transparency);
    }

    /**
     * The color is converted before the validity check, so ColorUtils runs even when false is
     * returned.
     */
    public boolean setColorCompared(int color) {
        int[] rgb = ColorUtils.toIntArray(color);
        if (!isValid()){
            return false;
        }
        return nativeSetColorCompared(comparePtr, rgb[0], rgb[1], rgb[2]);
    }

    public boolean setColorCompare(int color) {
        int[] rgb = ColorUtils.toIntArray(color);
        if (!isValid()){
            return false;
        }
        return nativeSetColorCompare(comparePtr, rgb[0], rgb[1], rgb[2]);
    }

    /**
     * The blend mode int goes to native code unchanged; nothing here limits its range.
     */
    public boolean setBlendMode(int bm) {
        if (!isValid()){
            return false;
        }
        return nativeSetBlendMode(comparePtr, bm);
    }

}
