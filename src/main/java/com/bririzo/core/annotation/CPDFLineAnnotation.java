package com.bririzo.core.annotation;

import com.bririzo.core.android.graphics.PointF;
import com.bririzo.core.android.graphics.RectF;
import com.bririzo.core.utils.ColorUtils;

/**
 * The CPDFLineAnnotation class represents a line annotation in a pdf
 * document.
 */
public class CPDFLineAnnotation extends CPDFAnnotation {
    /**
     * This enum defines some annotation endpoint styles that are used in the CPDFLineAnnotation class.
     */
    public enum LineType {
        /**
         * UnKnow endpoint style.
         */
        LINETYPE_UNKNOWN(-1),
        /**
         * No endpoint style.
         */
        LINETYPE_NONE(0),
        /**
         * Open arrow at the endpoint.
         */
        LINETYPE_ARROW(1),
        /**
         * Closed arrow at the endpoint.
         */
        LINETYPE_CLOSEDARROW(2),
        /**
         * Square at the endpoint.
         */
        LINETYPE_SQUARE(3),
        /**
         * Circle at the endpoint.
         */
        LINETYPE_CIRCLE(4),
        /**
         * Diamond at the endpoint.
         */
        LINETYPE_DIAMOND(5),
        /**
         * Butt at the endpoint.
         */
        LINETYPE_BUTT(6),
        /**
         * Reverse open arrow at the endpoint.
         */
        LINETYPE_ROPENARROW(7),
        /**
         * Reverse closed arrow at the endpoint.
         */
        LINETYPE_RCLOSEDARROW(8),
        /**
         * Fine slash at the endpoint.
         */
        LINETYPE_SLASH(9);

        /**
         * Numeric code exchanged with the native line-type calls.
         */
        public final int id;

        LineType(int id) {
            this.id = id;
        }

        /**
         * Unmatched native codes map to LINETYPE_UNKNOWN.
         */
        public static LineType valueOf(int id) {
            LineType[] es = LineType.values();
            for (LineType e : es) if (e.id == id) return e;
            return LINETYPE_UNKNOWN;
        }
    }

    private LineType headLineType;

    private LineType tailLineType;

    private int borderColor;

    private int borderAlpha;

    private int fillColor;

    private int fillAlpha;

    private RectF area;

    private PointF[] points;

    /**
     * Two zeroed points are always allocated first, so getLinePoints never returns null or null
     * entries.
     */
    private CPDFLineAnnotation(long annotPtr) {
        super(annotPtr, Type.LINE);
        this.points = new PointF[2];
        this.points[0] = new PointF();
        this.points[1] = new PointF();
        // For an invalid annotation, only the points are set. Line types stay null, colours and
        // alphas stay 0, and area stays null.
        if (!isValid()) {
            return;
        }
        headLineType = LineType.valueOf(nativeGetLineHeadType(annotPtr));
        tailLineType = LineType.valueOf(nativeGetLineTailType(annotPtr));
        borderColor = ColorUtils.parseColor(getRGBColor());
        // Border alpha comes from the stroke transparency, rounded to 0..255. For example, 1.0
        // gives 255.
        borderAlpha = (int)(getTransparency() * 255 + 0.5f);
        fillColor = ColorUtils.parseColor(getFilledRGBColor());
        // Fill alpha comes from a separate filled transparency.
        fillAlpha = (int)(getFilledTransparency() * 255 + 0.5f);
        area = super.getRect();
        PointF[] tmp = nativeGetLinePoints(annotPtr);
        // A native result that is null or not exactly two points leaves both points at (0, 0).
        if (tmp != null && tmp.length == 2) {
            points[0].set(tmp[0]);
            points[1].set(tmp[1]);
        }
    }

    private native boolean nativeSetLinePoints(long annotPtr, float start_x, float start_y, float end_x, float end_y);

    private native PointF[] nativeGetLinePoints(long annotPtr);

    private native boolean nativeSetLineType(long annotPtr, int line_head_type, int line_tail_type);

    private native int nativeGetLineHeadType(long annotPtr);

    private native int nativeGetLineTailType(long annotPtr);

    /**
     * Sets the location of the line annotation.
     *
     * @param start The start points.
     * @param end   The end point.
     * @return return true if location sets successfully, false otherwise.
     */
    public boolean setLinePoints(PointF start, PointF end) {
        if (!isValid() || start == null || end == null) {
            return false;
        }
        boolean res;
        if ((res = nativeSetLinePoints(annotPtr, start.x, start.y, end.x, end.y))) {
            // The values are copied into the held points, so the caller's PointF objects are not
            // retained.
            points[0].set(start);
            points[1].set(end);
        }
        return res;
    }

    /**
     * Gets the location of the line annotation.
     *
     * @return return the location of the line annotation.
     */
    public PointF[] getLinePoints() {
        // Returns the internal array. Changing its points alters the cached values without any
        // native write.
        return points;
    }

    /**
     * Sets the style of the end point of the line annotation.
     *
     * @param start The style of the start point of the line annotation.
     * @param end   The style of the end point of the line annotation.
     * @return return true if end point style sets successfully, false otherwise.
     */
    public boolean setLineType(LineType start, LineType end) {
        // LINETYPE_UNKNOWN is only a read-back marker and is refused as input for either end.
        if (!isValid() || start == LineType.LINETYPE_UNKNOWN || end == LineType.LINETYPE_UNKNOWN) {
            return false;
        }
        boolean res;
        // Head and tail are written in one native call and cached together only on success.
        if ((res = nativeSetLineType(annotPtr, start.id, end.id))) {
            headLineType = start;
            tailLineType = end;
        }
        return res;
    }

    /**
     * Gets the style of the start point of the line annotation.
     *
     * @return return the style of the start point of the line annotation.
     */
    public LineType getLineHeadType() {
        return headLineType;
    }

    /**
     * Gets the style of the end point of the line annotation.
     *
     * @return return the style of the end point of the line annotation.
     */
    public LineType getLineTailType() {
        return tailLineType;
    }

    /**
     * Sets the line color of the line annotation.
     *
     * @param color The color of the line annotation.
     * @return return true if line color sets successfully, false otherwise.
     */
    public boolean setBorderColor(int color) {
        // Converts the packed int colour into RGB floats. Any alpha in the int is not passed
        // through here.
        float[] colors = ColorUtils.toFloatArray(color);
        boolean res;
        if ((res = setRGBColor(colors[0], colors[1], colors[2]))) {
            this.borderColor = color;
        }
        return res;
    }

    /**
     * Gets the line color of the line annotation.
     *
     * @return return the line color of the line annotation.
     */
    public int getBorderColor() {
        return borderColor;
    }

    /**
     * Sets the fill color of the line annotation.
     *
     * @param color The fill color of the annotation.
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
     * Gets the fill color of the annotation.
     *
     * @return return the fill color of the annotation.
     */
    public int getFillColor() {
        return fillColor;
    }

    /**
     * Sets the transparency of the line color.
     *
     * @param lineAlpha The transparency value.
     * @return return true if transparency sets successfully, false otherwise.
     */
    public boolean setBorderAlpha(int lineAlpha) {
        boolean res;
        // Border alpha maps to the annotation's stroke transparency. For example, 255 gives 1.0.
        if ((res = setTransparency(lineAlpha / 255.0f))) {
            this.borderAlpha = lineAlpha;
        }
        return res;
    }

    /**
     * Gets the transparency of a fill color.
     *
     * @return return the transparency of the fill color.
     */
    public int getFillAlpha() {
        return fillAlpha;
    }

    /**
     * Sets the transparency of a fill color.
     *
     * @return return true if transparency sets successfully, false otherwise.
     */
    public boolean setFillAlpha(int fillAlpha) {
        boolean res;
        // Fill alpha uses the filled transparency, which is independent of the border alpha.
        if ((res = setFilledTransparency(fillAlpha / 255.0f))) {
            this.fillAlpha = fillAlpha;
        }
        return res;
    }

    /**
     * Gets the transparency of the line color.
     *
     * @return return the transparency of the line color.
     */
    public int getBorderAlpha() {
        return borderAlpha;
    }

    /**
     * Gets the border style of a lined annotation.
     *
     * @return return the border style of a lined annotation.
     */
    @Override
    public CPDFBorderStyle getBorderStyle() {
        return super.getBorderStyle();
    }

    /**
     * Sets the border style of a lined annotation.
     *
     * @param borderStyle The border style of a lined annotation.
     * @return return true if border style sets successfully, false otherwise.
     */
    @Override
    public boolean setBorderStyle(CPDFBorderStyle borderStyle) {
        if (borderStyle == null) {
            return false;
        }
        float[] dashArr = borderStyle.getDashArr();
        // The dash array must be non-null, but an empty array is accepted.
        if (dashArr == null) {
            return false;
        } else {
            return super.setBorderStyle(borderStyle);
        }
    }

    @Override
    public boolean setRect(RectF rect) {
        // Null is refused before area.set could be reached.
        if (rect == null) {
            return false;
        }
        boolean res;
        if ((res = super.setRect(rect))) {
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
