package com.bririzo.core.android.graphics;

/**
 * The desktop version's stand-in for Android's RectF: a rectangle of float coordinates, with top
 * less than bottom.
 */
public class RectF {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public RectF() {
    }

    public RectF(float left, float top, float right, float bottom) {
        set(left, top, right, bottom);
    }

    public RectF(RectF r) {
        set(r);
    }

    public float width() {
        return right - left;
    }

    public float height() {
        return bottom - top;
    }

    public void set(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void set(RectF src) {
        set(src.left, src.top, src.right, src.bottom);
    }
}
