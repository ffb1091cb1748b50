/*
 * Wraps a native image element; apart from the display-frame accessors, each public method returns
 * a neutral value when the handle is 0 and otherwise calls native code. Frame and clip rectangles
 * are cached: the clip is read once at construction and changed only by a successful setClipRect.
 */
package com.bririzo.core.edit;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class CPDFEditImageArea extends CPDFEditArea {

    /**
     * Display rectangles are only stored and returned here; no native call reads or writes them.
     */
    private volatile RectF displayFrame = null;

    private volatile RectF displayClipFrame = null;

    private volatile RectF clipArea = null;

    private CPDFEditImageArea(long ptr, int pageNum) {
        super(ptr, pageNum);
        // Reads the clip rectangle once; getClipRect serves this cached value without asking the
        // native side again.
        clipArea = nativeGetClipRect(ptr);
    }

    private native RectF nativeGetFrame(long ptr);

    private native boolean nativeSetFrame(long ptr, float left, float top, float right, float bottom);

    private native boolean nativeRelease(long ptr);

    private native boolean nativeRotate(long ptr, float angle);

    private native boolean nativeHorizontalMirror(long ptr);

    private native boolean nativeVerticleMirror(long ptr);

    private native boolean nativeCutWithRect(long ptr, float left, float top, float right, float bottom);

    private native RectF nativeGetClipRect(long ptr);

    private native boolean nativeSetClipRect(long ptr, float left, float top, float right, float bottom);

    private native boolean nativeExtractImage(long ptr, String path);

    private native boolean nativeSetTransparency(long ptr, float transparency);

    private native float nativeGetTransparency(long ptr);

    private native Bitmap nativeGetBitmap(long ptr);

    private native boolean nativeIsEmpty(long ptr);

    private boolean setClipRect(RectF rectF) {
        if (!isValid()) {
            return false;
        }

        boolean ret;
        // Holds the lock object from CPDFEditPage so the native write and the cache update happen
        // together.
        synchronized (CPDFEditPage.lockObj) {
            ret = nativeSetClipRect(ptr, rectF.left, rectF.top, rectF.right, rectF.bottom);
            if (ret) {
                // The cache changes only on success and keeps the caller's rectangle itself, not a
                // copy.
                clipArea = rectF;
            }
        }
        return ret;
    }

    public void release() {
        if (isValid()) {
            nativeRelease(ptr);
        }
        // Zeroed even when already invalid, so release can be called twice and later calls return
        // their invalid-handle defaults.
        ptr = 0;
    }

    public RectF getFrame(boolean isUpdate) {
        if (!isValid()) {
            return null;
        }

        // Returns the cached frame unless it is still null or isUpdate asks for a fresh native
        // read.
        if (frame == null || isUpdate) {
            frame = nativeGetFrame(ptr);
        }
        return frame;
    }

    public void setDisplayFrame(RectF rect){
        displayFrame = rect;
    }

    public RectF getDisplayFrame(){
        return displayFrame;
    }

    public void setDisplayClipFrame(RectF rect){
        displayClipFrame = rect;
    }

    public RectF getDisplayClipFrame(){
        return displayClipFrame;
    }

    public boolean setFrame(RectF rectF, boolean isNeedUpdate) {
        if (!isValid() || rectF == null) {
            return false;
        }

        // The cached frame is updated by copying values, even when isNeedUpdate is false and the
        // native frame is left as it was.
        if (frame == null){
            frame = new RectF();
        }
        frame.set(rectF);

        if (isNeedUpdate){
            return nativeSetFrame(ptr, rectF.left, rectF.top, rectF.right, rectF.bottom);
        } else {
            return true;
        }
    }

    public boolean rotate(float degree) {
        if (!isValid()) {
            return false;
        }

        return nativeRotate(ptr, degree);
    }

    public boolean horizontalMirror() {
        if (!isValid()) {
            return false;
        }

        return nativeHorizontalMirror(ptr);
    }

    public boolean verticleMirror() {
        if (!isValid()) {
            return false;
        }

        return nativeVerticleMirror(ptr);
    }

    public boolean cutWithRect(float left, float top, float right, float bottom) {
        if (!isValid()) {
            return false;
        }

        return nativeCutWithRect(ptr, left, top, right, bottom);
    }

    public RectF getClipRect() {
        if (!isValid()) {
            return null;
        }
        return clipArea;
    }

    public boolean extractImage(String path) {
        if (!isValid()) {
            return false;
        }
        return nativeExtractImage(ptr, path);
    }

    public Bitmap getImage(){
        if (!isValid()) {
            return null;
        }
        return nativeGetBitmap(ptr);}

    public float getTransparency() {
        if (!isValid()){
            // An invalid handle reports 255, the top of this 0 to 255 scale.
            return 1f * 255;
        }
        return nativeGetTransparency(ptr) * 255;
    }

    public void setTransparency(float transparency) {
        if (!isValid()) {
            return;
        }
        // Divided by 255 before the native call, and getTransparency multiplies by 255, so 127.5
        // passes as 0.5 and reads back as 127.5.
        nativeSetTransparency(ptr, transparency / 255);
    }

    public boolean isEmptyArea(){
        if (!isValid()){
            return true;
        }
        return nativeIsEmpty(ptr);
    }

}
