package com.bririzo.core.android.graphics;

/**
 * The desktop version's stand-in for Android's PointF: a point of float coordinates.
 */
public class PointF {
    public float x;
    public float y;

    public PointF() {
    }

    public PointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(PointF p) {
        this.x = p.x;
        this.y = p.y;
    }
}
