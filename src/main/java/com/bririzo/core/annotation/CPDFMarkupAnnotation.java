package com.bririzo.core.annotation;

import com.bririzo.core.android.graphics.PointF;
import com.bririzo.core.android.graphics.RectF;
import com.bririzo.core.android.text.TextUtils;
import com.bririzo.core.utils.ColorUtils;
import com.bririzo.core.utils.TMathUtils;

/**
 * The CPDFMarkupAnnotation class represents a markup annotation in a pdf
 * document.
 */
public class CPDFMarkupAnnotation extends CPDFAnnotation {

    private int color;

    private int alpha;

    private String text;

    /**
     * Caches colour, alpha and marked text at construction. Highlight and squiggly annotations
     * share this.
     */
    protected CPDFMarkupAnnotation(long annotPtr, Type type) {
        super(annotPtr, type);
        color = ColorUtils.parseColor(getRGBColor());
        // Rounds transparency to the nearest 0..255 value. For example, 0.4 gives 102.5, which
        // becomes 102.
        alpha = (int)(getTransparency() * 255 + 0.5f);
        text = nativeGetMarkedText(annotPtr);
    }

    private native boolean nativeSetQuadPoints(long annotPtr, PointF[] quadPoints);

    private native PointF[] nativeGetQuadPoints(long annotPtr);

    private native boolean nativeSetMarkedText(long annotPtr, String text);

    private native String nativeGetMarkedText(long annotPtr);


    /**
     * Sets the location of the markup annotation.
     *
     * @param quadRects An array of units that define the location of the markup
     *                  annotation.
     * @return return true if location sets successfully, false otherwise.
     */
    public boolean setQuadRects(RectF[] quadRects) {
        // Null or empty rect arrays are refused before conversion.
        if (!isValid() || quadRects == null || quadRects.length <= 0) {
            return false;
        }
        // Each rect is converted into quad points. A null result counts as failure.
        PointF[] quadPoints = TMathUtils.getQuadPoints(quadRects);
        if (null == quadPoints) {
            return false;
        }
        // Quad points are not cached. The getters always read them back from native.
        return nativeSetQuadPoints(annotPtr, quadPoints);
    }

    /**
     * Gets the position of a markup annotation.
     *
     * @return return the position of the markup annotation.
     */
    public RectF[] getQuadRects() {
        // Returns null for an invalid annotation, otherwise the native points converted back into
        // rects.
        if (!isValid()) {
            return null;
        }
        PointF[] points = nativeGetQuadPoints(annotPtr);
        return TMathUtils.getQuadRects(points);
    }

    /**
     * Sets the location of the markup annotation.
     *
     * @param quadPoints An array of units that define the location of the markup
     *                   annotation.
     * @return return true if location sets successfully, false otherwise.
     */
    public boolean setQuadPoints(PointF[] quadPoints) {
        // Null or empty point arrays are refused.
        if (!isValid() || quadPoints == null || quadPoints.length == 0) {
            return false;
        }
        return nativeSetQuadPoints(annotPtr, quadPoints);
    }

    /**
     * Gets the position of a markup annotation.
     *
     * @return return the position of the markup annotation.
     */
    public PointF[] getQuadPoints() {
        if (!isValid()) {
            return null;
        }
        return nativeGetQuadPoints(annotPtr);
    }

    /**
     * Sets the marked text of annotations.
     *
     * @param text The marked text of annotations.
     * @return return true if marked text sets successfully, false otherwise.
     */
    public boolean setMarkedText(String text) {
        // Null or empty text is refused, and the cache is left untouched.
        if (isValid() && !TextUtils.isEmpty(text)) {
            this.text = text;
            return nativeSetMarkedText(annotPtr, text);
        } else {
            return false;
        }
    }

    /**
     * Gets the marked text of annotations.
     *
     * @return return the marked text of annotations.
     */
    public String getMarkedText() {
        if (!isValid()) {
            return null;
        }
        // Refreshes the cache from native on every call.
        text = nativeGetMarkedText(annotPtr);
        return text;
    }

    /**
     * Sets the color of the markup annotation.
     *
     * @param color The color of the markup annotation.
     * @return return true if color set successfully, false otherwise.
     */
    public boolean setColor(int color) {
        float[] colors = ColorUtils.toFloatArray(color);
        boolean res;
        // The cached colour changes only when the native write succeeds.
        if ((res = setRGBColor(colors[0], colors[1], colors[2]))) {
            this.color = color;
        }
        return res;
    }

    /**
     * Gets the color of the markup annotation.
     *
     * @return return the color of the markup annotation.
     */
    public int getColor() {
        return color;
    }

    /**
     * Sets the transparency of an annotation.
     *
     * @param alpha The transparency value of the annotation.
     * @return return true if transparency sets successfully, false otherwise.
     */
    public boolean setAlpha(int alpha) {
        boolean res;
        // Maps 0..255 to 0..1. For example, 51 gives 0.2.
        if ((res = setTransparency(alpha / 255.0f))) {
            this.alpha = alpha;
        }
        return res;
    }

    /**
     * Gets the transparency of an annotation.
     *
     * @return return the transparency of the annotation.
     */
    public int getAlpha() {
        return alpha;
    }

    @Override
    public boolean updateAp() {
        return super.updateAp();
    }
}
