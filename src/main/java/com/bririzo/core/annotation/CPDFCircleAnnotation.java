package com.bririzo.core.annotation;

import com.bririzo.core.android.graphics.RectF;
import com.bririzo.core.utils.ColorUtils;

/**
 * <p>
 * Circular annotation.
 * </p >
 */
public class CPDFCircleAnnotation extends CPDFAnnotation{

    /**
     * These fields cache values read at construction. Each one changes only when the matching
     * native setter succeeds, and the getters return the cache without reading native state.
     */
    private RectF area;
    private int borderAlpha;
    private int fillAlpha;
    private int borderColor;
    private int fillColor;

    private CPDFCircleAnnotation(long annotPtr) {
        super(annotPtr, CPDFAnnotation.Type.CIRCLE);
        borderColor = ColorUtils.parseColor(getRGBColor());
        // Opacity on 0–1 becomes alpha on 0–255 with rounding: 0.6 gives (int)(153 + 0.5) = 153,
        // and 0.5 gives 128.
        borderAlpha = (int) (getTransparency()*255 + 0.5f);
        float[] f_color = getFilledRGBColor();
        // When no fill color comes back, the cache holds the constant 0x0A_000000.
        if (f_color == null) {
            fillColor = 0x0A_000000;
        } else {
            fillColor = ColorUtils.parseColor(f_color);
        }
        fillAlpha = (int) (getFilledTransparency()*255 + 0.5f);
        // area is whatever getRect returned, which is null for a zero pointer.
        area = super.getRect();
    }

    /**
     * Set the border color of the annotation.
     *
     * @param color int.
     * @return whether the setting is successful.
     */
    public boolean setBorderColor(int color) {
        // The int color is split into 0–1 components, and the cache changes only if setRGBColor
        // accepts them.
        float[] f_colors = ColorUtils.toFloatArray(color);
        boolean res;
        if ((res = setRGBColor(f_colors[0], f_colors[1], f_colors[2]))) {
            borderColor = color;
        }
        return res;
    }

    /**
     * Get the border color of the annotation.
     *
     * @return int.
     */
    public int getBorderColor() {
        return borderColor;
    }

    /**
     * Set the border transparency of the annotation.
     *
     * @param lineAlpha Border opacity. value 0 ~ 255
     * @return whether the setting is successful.
     */
    public boolean setBorderAlpha(int lineAlpha) {
        boolean res;
        // Alpha is scaled to 0–1, so 128 becomes about 0.502. Values outside 0–255 land outside
        // [0,1] and are refused.
        if ((res = setTransparency(lineAlpha / 255f))) {
            borderAlpha = lineAlpha;
        }
        return res;
    }

    /**
     * Get the border transparency of the annotation.
     *
     * @return int.
     */
    public int getBorderAlpha() {
        return borderAlpha;
    }

    /**
     * Set the fill color of the annotation.
     *
     * @param bgColor Fill color.
     * @return whether the setting is successful.
     */
    public boolean setFillColor(int bgColor) {
        float[] f_colors = ColorUtils.toFloatArray(bgColor);
        boolean res;
        if ((res = setFilledRGBColor(f_colors[0], f_colors[1], f_colors[2]))) {
            fillColor = bgColor;
        }
        return res;
    }

    /**
     * Get the fill color of the annotation.
     *
     * @return int.
     */
    public int getFillColor() {
        return fillColor;
    }

    /**
     * Set the fill transparency of the annotation.
     *
     * @param bgAlpha Fill opacity. value 0 ~ 255
     * @return whether the setting is successful.
     */
    public boolean setFillAlpha(int bgAlpha) {
        boolean res;
        if ((res = setFilledTransparency(bgAlpha / 255f))) {
            fillAlpha = bgAlpha;
        }
        return res;
    }

    /**
     * Get the fill transparency of the annotation.
     *
     * @return int
     */
    public int getFillAlpha() {
        return fillAlpha;
    }

    /**
     * Get the border style of the annotation.
     *
     * @return CPDFBorderStyle.
     */
    public CPDFBorderStyle getBorderStyle() {
        return super.getBorderStyle();
    }

    /**
     * Set the border style of an annotation.
     *
     * Note: The dash array must not be null.
     *
     * Example:
     *
     * CPDFBorderStyle style = annotation.getBorderStyle();
     *
     * style.setStyle(CPDFBorderStyle.Style.Border_Solid);
     *
     * style.setBorderWidth(4);
     *
     * float[] dashArr = new float[2];
     *
     * dashArr[0] = 5F;
     *
     * dashArr[1] = 4F;
     *
     * style.setDashArr(dashArr);
     *
     * annotation.setBorderStyle(style);
     *
     * @param borderStyle CPDFBorderStyle.
     * @return whether the setting is successful.
     */
    public boolean setBorderStyle(CPDFBorderStyle borderStyle) {
        if(borderStyle == null){
            return false;
        }
        float[] dashArr = borderStyle.getDashArr();
        // A null dash array is refused even when the style is solid.
        if(dashArr == null){
            return false;
        }
        return super.setBorderStyle(borderStyle);
    }

    /**
     * set the rect area for the annotation.
     *
     * @param rect rectangular area
     * @return whether the setting is successful.
     */
    public boolean setRect(RectF rect) {
        if (rect == null) {
            return false;
        }
        boolean res;
        if ((res = super.setRect(rect))) {
            // area is updated in place with set. A RectF previously returned by getRect sees the
            // change, and the caller's rect is not retained.
            area.set(rect);
        }
        return res;
    }

    /**
     * The rect area of the annotation.
     *
     * @return RectF
     */
    public RectF getRect(){
        // Returns the cached object itself, not a copy. Mutating it changes this cache but not the
        // native rectangle.
        return area;
    }

    /**
     * Update annotation AP.
     *
     * @return If the update is successful, return {@code True}.
     */
    public boolean updateAp() {
        return super.updateAp();
    }
}
