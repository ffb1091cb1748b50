package com.bririzo.core.annotation;

import com.bririzo.core.android.graphics.PointF;
import com.bririzo.core.android.graphics.RectF;
import com.bririzo.core.utils.ColorUtils;

/**
 * The CPDFInkAnnotation class represents a ink annotation in a pdf
 * document.
 */
public class CPDFInkAnnotation extends CPDFAnnotation {

    private int color;

    private int alpha;

    private float borderWidth;

    private RectF area;

    private PointF[][] inkPath;

    /**
     * Caches path, colour, alpha, width and rect once. Later reads come from these fields, not
     * from native state.
     */
    private CPDFInkAnnotation(long annotPtr) {
        super(annotPtr, Type.INK);
        this.inkPath = nativeGetInkPath(annotPtr);
        this.color = ColorUtils.parseColor(getRGBColor());
        // Rounds to the nearest 0..255 value. For example, transparency 0.2 gives 51.5, which
        // becomes 51.
        this.alpha = (int)(getTransparency() * 255 + 0.5f);
        this.borderWidth = super.getBorderWidth();
        // A stored width below 0.01 is treated as 1.
        if (this.borderWidth < 0.01f) {
            this.borderWidth = 1f;
        }
        this.area = super.getRect();
    }

    private native boolean nativeSetInkPath(long annotPtr, PointF[][] inkPath);

    private native PointF[][] nativeGetInkPath(long annotPtr);

    /**
     * Sets the path of the ink annotation.
     *
     * @param inkPath An array of paths that defines the ink annotation.
     * @return return true if ink path set successfully, false otherwise.
     */
    public boolean setInkPath(PointF[][] inkPath) {
        // Null or empty path arrays are refused before any native call.
        if (!isValid() || inkPath == null || inkPath.length == 0) {
            return false;
        }
        boolean res = nativeSetInkPath(annotPtr, inkPath);
        if (res) {
            // Stores the caller's array by reference, so later edits to it change what getInkPath
            // returns.
            this.inkPath = inkPath;
        }
        return res;
    }

    /**
     * Gets the path of the ink annotation.
     *
     * @return return an array of paths that defines the ink annotation.
     */
    public PointF[][] getInkPath() {
        // Returns the cached array itself, not a copy.
        return inkPath;
    }

    /**
     * Sets the color of the ink annotation.
     *
     * @param color The color of the ink annotation.
     * @return return true if color set successfully, false otherwise.
     */
    public boolean setColor(int color) {
        float[] colors = ColorUtils.toFloatArray(color);
        boolean res = setRGBColor(colors[0], colors[1], colors[2]);
        if (res) {
            this.color = color;
        }
        return res;
    }

    /**
     * Gets the color of the ink annotation.
     *
     * @return return the color of the ink annotation.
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
        boolean res = setTransparency(alpha / 255.0f);
        if (res) {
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

    /**
     * Gets the border width of an annotation.
     *
     * @return return the border width of the annotation.
     */
    @Override
    public float getBorderWidth() {
        return borderWidth;
    }

    /**
     * Sets the border width of the annotation.
     *
     * @param borderWidth The border width of the annotation.
     * @return return true if border width sets successfully, false otherwise.
     */
    @Override
    public boolean setBorderWidth(float borderWidth) {
        boolean res = super.setBorderWidth(borderWidth);
        if (res) {
            this.borderWidth = borderWidth;
        }
        return res;
    }

    /**
     * Gets the position of an annotation.
     *
     * @return return the position of the annotation.
     */
    @Override
    public RectF getRect() {
        return area;
    }

    /**
     * Sets the position of an annotation.
     *
     * @param rect The position of the annotation.
     * @return return true if position sets successfully, false otherwise.
     */
    @Override
    public boolean setRect(RectF rect) {
        boolean inkPathRes = true;
        // Scaling is skipped when the old area is under 1 unit in width or height, to avoid
        // dividing by a near-zero size.
        if (inkPath != null && inkPath.length > 0 && !(Math.abs(area.width()) < 1.0f || Math.abs(area.height()) < 1.0f)) {
            // For example, an old width of 100 and a new width of 200 give scaleX = 2.
            float scaleX = rect.width() / area.width();
            float scaleY = rect.height() / area.height();
            for (PointF[] pointFS : inkPath) {
                for (PointF pointF : pointFS) {
                    // Each point keeps its relative offset. For example, with old left 0, new left
                    // 50 and scaleX 2, x = 10 becomes 70. The y values are measured from bottom.
                    pointF.x = ((pointF.x - area.left) * scaleX) + rect.left;
                    pointF.y = ((pointF.y - area.bottom) * scaleY) + rect.bottom;
                }
            }
            // The points were rewritten in place above, before this native write. If the write
            // fails, the cached points are read back from the annotation.
            inkPathRes = setInkPath(inkPath);
            if (!inkPathRes && isValid()) {
                inkPath = nativeGetInkPath(annotPtr);
            }
        }
        boolean res = inkPathRes;
        // The rect is written only if the path update succeeded, or if it was skipped.
        if (res) {
            res = super.setRect(rect);
            if (res) {
                this.area.set(rect);
            }
        }
        return res;
    }

    @Override
    public boolean updateAp() {
        return super.updateAp();
    }
}
