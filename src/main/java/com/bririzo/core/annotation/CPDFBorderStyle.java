package com.bririzo.core.annotation;

import java.util.Arrays;
import java.util.Objects;

/**
 * <p>
 * Border style for annotation objects.
 * </p >
 */
public class CPDFBorderStyle {

    /**
     * Ids run from -1 to 4. The style field stores the raw id, not the enum.
     */
    public enum Style {
        Border_UNKNOWN(-1),
        Border_Solid(0),
        Border_Dashed(1),
        Border_Beveled(2),
        Border_Inset(3),
        Border_Underline(4);

        public int id;

        Style(int id) {
            this.id = id;
        }

        public static Style valueOf(int id) {
            // Ids at or below -1 or above 4 return Border_UNKNOWN without scanning. The loop then
            // resolves 0 to 4 to their constants.
            if (id <= Border_UNKNOWN.id || id > Border_Underline.id) {
                return Border_UNKNOWN;
            }
            for (Style value : Style.values()) {
                if (value.id == id) {
                    return value;
                }
            }
            return Border_UNKNOWN;
        }

    }

    /**
     * Raw style id. getStyle turns any id outside 0–4 into Border_UNKNOWN.
     */
    private int style; //Outer border mode.
    private float borderWidth; //Outer border thickness.
    private float[] dashArr; //When the outer border style is dashed, the length of dashes and
    // gaps in a repeating dash pattern.

    public CPDFBorderStyle() {
    }

    /**
     * Used by clone() with a raw id and an already copied dash array.
     */
    private CPDFBorderStyle(int style, float borderWidth, float[] dashArr) {
        this.style = style;
        this.borderWidth = borderWidth;
        this.dashArr = dashArr;
    }

    /**
     * style is dereferenced, so it must be non-null. The dash array is kept by reference, not
     * copied.
     */
    public CPDFBorderStyle(CPDFBorderStyle.Style style, float borderWidth, float[] dashArr) {
        this.style = style.id;
        this.borderWidth = borderWidth;
        this.dashArr = dashArr;
    }

    /**
     * Get border style.
     *
     * @return Style Border style.
     */
    public CPDFBorderStyle.Style getStyle() {
        return CPDFBorderStyle.Style.valueOf(style);
    }

    /**
     * Set border style.
     *
     * @param style Border style.
     */
    public void setStyle(CPDFBorderStyle.Style style) {
        this.style = style.id;
    }


    /**
     * Get border width.
     *
     * @return float border width.
     */
    public float getBorderWidth() {
        return borderWidth;
    }

    /**
     * Set border width.
     *
     * @param borderWidth border width.
     */
    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    /**
     * Get border dash line array.
     *
     * @return Dash line array.
     */
    public float[] getDashArr() {
        return dashArr;
    }

    /**
     * Set border dash line array.
     *
     * @param dashArr Dash line array.
     */
    public void setDashArr(float[] dashArr) {
        this.dashArr = dashArr;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CPDFBorderStyle that = (CPDFBorderStyle) o;
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0. This matches
        // the boxed Float hash used in hashCode.
        return style == that.style && Float.compare(that.borderWidth, borderWidth) == 0 && Arrays.equals(dashArr, that.dashArr);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(style, borderWidth);
        result = 31 * result + Arrays.hashCode(dashArr);
        return result;
    }

    @Override
    public String toString() {
        return "TBorderStyle{" +
                "style=" + style +
                ", borderWidth=" + borderWidth +
                ", dashArr=" + Arrays.toString(dashArr) +
                '}';
    }

    @Override
    protected CPDFBorderStyle clone() {
        // The dash array is copied so the clone and the original never share it; a null array
        // stays null.
        return new CPDFBorderStyle(this.style, this.borderWidth,
                this.dashArr == null ? null : Arrays.copyOf(this.dashArr, this.dashArr.length));
    }
}
