package com.bririzo.core.annotation;

import com.bririzo.core.android.graphics.RectF;
import com.bririzo.core.utils.ColorUtils;

/**
 * The CPDFSquareAnnotation class represents a square annotation in a pdf document.
 */
public class CPDFSquareAnnotation extends CPDFAnnotation {

    private int borderColor;

    private int borderAlpha;

    private int fillColor;

    private int fillAlpha;

    private RectF area;

    private CPDFSquareAnnotation(long annotPtr) {
        super(annotPtr, Type.SQUARE);
        this.borderColor = ColorUtils.parseColor(getRGBColor());
        // Rounds stroke transparency to the nearest 0..255 value. For example, 0.5 gives 128.
        this.borderAlpha = (int)(getTransparency() * 255 + 0.5f);
        float[] filledColor = getFilledRGBColor();
        // When no fill colour is stored, this fixed ARGB constant is cached instead of parsing
        // null.
        if (filledColor == null) {
            fillColor = 0x0A000000;
        } else {
            this.fillColor = ColorUtils.parseColor(filledColor);
        }
        // Fill alpha is read from the filled transparency, which is separate from the border
        // alpha.
        this.fillAlpha = (int)(getFilledTransparency() * 255 + 0.5f);
        this.area = super.getRect();
    }

    /**
     * Sets the color of a selection box.
     *
     * @param color The color of a selection box.
     * @return return true if color set successfully, false otherwise.
     */
    public boolean setBorderColor(int color) {
        // Converts the packed int into RGB floats for the stroke colour. The cache changes only on
        // success.
        float[] colors = ColorUtils.toFloatArray(color);
        boolean res;
        if ((res = setRGBColor(colors[0], colors[1], colors[2]))) {
            this.borderColor = color;
        }
        return res;
    }

    /**
     * Gets the color of a selection box.
     *
     * @return return the color of the selection box.
     */
    public int getBorderColor() {
        return borderColor;
    }

    /**
     * Sets the transparency of the selection box.
     *
     * @param lineAlpha The transparency value.
     * @return return true if transparency sets successfully, false otherwise.
     */
    public boolean setBorderAlpha(int lineAlpha) {
        boolean res;
        // Border alpha maps to stroke transparency. For example, 128 / 255 ≈ 0.502.
        if ((res = setTransparency(lineAlpha / 255.0f))) {
            this.borderAlpha = lineAlpha;
        }
        return res;
    }

    /**
     * Gets the transparency of a selection box.
     *
     * @return return the transparency of the selection box.
     */
    public int getBorderAlpha() {
        return borderAlpha;
    }

    /**
     * Sets the fill color of a selection box.
     *
     * @param color The fill color of the selection box.
     * @return return true if fill color sets successfully, false otherwise.
     */
    public boolean setFillColor(int color) {
        float[] colors = ColorUtils.toFloatArray(color);
        boolean res;
        if ((res = setFilledRGBColor(colors[0], colors[1], colors[2]))) {
            this.fillColor = color;
        }
        return res;
    }

    /**
     * Gets the fill color of a selection box.
     *
     * @return return the fill color of a selection box.
     */
    public int getFillColor() {
        return fillColor;
    }

    /**
     * Sets the transparency of a fill color.
     *
     * @param bgAlpha The transparency value of a fill color.
     * @return return true if transparency sets successfully, false otherwise.
     */
    public boolean setFillAlpha(int bgAlpha) {
        boolean res;
        // Fill alpha maps to filled transparency independently of the border alpha.
        if ((res = setFilledTransparency(bgAlpha / 255.0f))) {
            this.fillAlpha = bgAlpha;
        }
        return res;
    }

    /**
     * Gets the transparency of a fill color.
     *
     * @return return the transparency value of a fill color.
     */
    public int getFillAlpha() {
        return fillAlpha;
    }

    /**
     * Sets the position of a selection box.
     *
     * @param rect The position of a selection box.
     * @return return true if position sets successfully, false otherwise.
     */
    @Override
    public boolean setRect(RectF rect) {
        // Null is refused. On success, area is copied in place, so earlier getRect results update
        // too.
        if (rect == null) {
            return false;
        }
        boolean res;
        if ((res = super.setRect(rect))) {
            area.set(rect);
        }
        return res;
    }

    /**
     * Gets the position of a selection box.
     *
     * @return return the position of a selection box.
     */
    @Override
    public RectF getRect() {
        return area;
    }

    /**
     * Sets the border style of a selection box.
     *
     * @param borderStyle The border style of a selection box.
     * @return return true if border style sets successfully, false otherwise.
     */
    @Override
    public boolean setBorderStyle(CPDFBorderStyle borderStyle) {
        if (borderStyle == null) {
            return false;
        }
        float[] dashArr = borderStyle.getDashArr();
        // The dash array must be non-null, but an empty array is accepted. The style itself is not
        // cached here.
        if (dashArr == null) {
            return false;
        } else {
            return super.setBorderStyle(borderStyle);
        }
    }

    /**
     * Gets the border style of a selection box.
     *
     * @return return the border style of a selection box.
     */
    @Override
    public CPDFBorderStyle getBorderStyle() {
        return super.getBorderStyle();
    }

    @Override
    public boolean updateAp() {
        return super.updateAp();
    }
}
