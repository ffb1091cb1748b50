/*
 * Wraps a native path-area handle using the `ptr`, `frame` and `isValid` inherited from
 * `CPDFEditArea`. `getFrame` reads the frame from native code only when the cache is empty or a
 * refresh is forced. Both `setFrame` overloads update the cache, and they write to native code
 * only when `isUpdate` is true. `release` frees the handle and zeroes it.
 */
package com.bririzo.core.edit;

import com.bririzo.core.android.graphics.RectF;

public class CPDFEditPathArea extends CPDFEditArea {

    public CPDFEditPathArea(long ptr, int pageNum) {
        super(ptr, pageNum);
    }
    private native RectF nativeGetFrame(long ptr);
    private native boolean nativeSetFrame(long ptr, float left, float top, float right,
                                          float bottom);
    private native boolean nativeRelease(long ptr);

    private native boolean nativeCutWithRect(long ptr, float left, float top, float right,
                                             float bottom);
    private native RectF nativeGetClipRect(long ptr);

    private native boolean nativeSetClipRect(long ptr, float left, float top, float right, float bottom);

    /**
     * `ptr` is zeroed even when it was already invalid, so the native release runs at most once.
     */
    public void release() {
        if (isValid()) {
            nativeRelease(ptr);
        }
        ptr = 0L;
    }

    public RectF getFrame(boolean forceUpdate) {
        if (!isValid()) {
            return null;
        }
        if (frame == null || forceUpdate) {
            frame = nativeGetFrame(ptr);
        }
        return frame;
    }

    /**
     * The cached frame is set before the native call, so after a failed native write
     * `getFrame(false)` still returns the requested rect.
     */
    public boolean setFrame(RectF rectF, boolean isUpdate) {
        if (!isValid() || rectF == null) {
            return false;
        }

        if (frame == null) {
            frame = new RectF();
        }

        frame.set(rectF);
        if (isUpdate) {
            return nativeSetFrame(ptr, rectF.left, rectF.top, rectF.right,
                    rectF.bottom);
        } else {
            return true;
        }
    }

    /**
     * Behaves the same as the two-argument overload; `isAddToUndo` does not affect what is sent to
     * native code.
     */
    public boolean setFrame(RectF rectF, boolean isUpdate, boolean isAddToUndo) {
        if (!isValid() || rectF == null) {
            return false;
        }
        if (frame == null) {
            frame = new RectF();
        }
        frame.set(rectF);
        if (isUpdate) {
            return nativeSetFrame(ptr, rectF.left, rectF.top, rectF.right,
                    rectF.bottom);
        } else {
            return true;
        }
    }
}
