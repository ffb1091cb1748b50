/*
 * Wraps a text annotation and caches its content, rectangle, color and alpha when it is built. The
 * getters for these four values read only the cache. Each setter writes through the base
 * annotation first and updates the cache only when that write succeeds.
 */
package com.bririzo.core.annotation;

import com.bririzo.core.android.graphics.RectF;
import com.bririzo.core.utils.ColorUtils;

public class CPDFTextAnnotation extends CPDFAnnotation {

    private String content;
    private RectF area;
    private int color;
    private int alpha;

    private CPDFTextAnnotation(long annotPtr) {
        super(annotPtr, Type.TEXT);
        content = super.getContent();
        area = super.getRect();
        color = ColorUtils.parseColor(getRGBColor());
        // Transparency from 0 to 1 is scaled to 0 to 255 and rounded; e.g. 0.5 gives 127.5 + 0.5 =
        // 128.
        alpha = (int) (getTransparency() * 255 + 0.5f);
    }

    @Override
    public boolean setContent(String content) {
        boolean res = super.setContent(content);
        if (res) {
            this.content = content;
        }
        return res;
    }

    @Override
    public String getContent() {
        return content;
    }

    public boolean setColor(int color) {
        float[] rgb = ColorUtils.toFloatArray(color);
        boolean res = setRGBColor(rgb[0], rgb[1], rgb[2]);
        if (res) {
            this.color = color;
        }
        return res;
    }

    public int getColor() {
        return color;
    }

    public boolean setAlpha(int alpha) {
        // Does the inverse of the constructor's scaling: 128 gives about 0.502.
        float transparency = (float) alpha / 255;
        boolean res = setTransparency(transparency);
        if (res) {
            this.alpha = alpha;
        }
        return res;
    }

    public int getAlpha() {
        return alpha;
    }

    @Override
    public boolean setRect(RectF rect) {
        if (rect == null) {
            return false;
        }
        boolean res = super.setRect(rect);
        if (res) {
            // Updates the cached RectF in place; getRect hands out this same object.
            area.set(rect);
        }
        return res;
    }

    @Override
    public RectF getRect() {
        return area;
    }

    @Override
    public boolean updateAp() {
        return super.updateAp();
    }
}
