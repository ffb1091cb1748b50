package com.bririzo.core.annotation;

/**
 * Set options for scaling the bounds of an image to the bounds of this
 * annotation.
 */
public enum CPDFImageScaleType {
    /**
     * Scale in X and Y independently, so that src matches dst exactly. This may
     * change the aspect ratio of the src.
     */
    SCALETYPE_fitXY(0),
    /**
     * Scale the image using CENTER_INSIDE.
     */
    SCALETYPE_fitCenter(1),
    /**
     * Scale the image using START.
     */
    SCALETYPE_fitStart(2),
    /**
     * Scale the image using END.
     */
    SCALETYPE_fitEnd(3),
    /**
     * Center the image in the view, but perform no scaling.
     */
    SCALETYPE_center(4),
    /**
     * Scale the image uniformly (maintain the image's aspect ratio) so that
     * both dimensions (width and height) of the image will be equal to or larger than
     * the corresponding dimension of the view (minus padding). The image is then
     * centered in the view.
     */
    SCALETYPE_centerCrop(5),
    /**
     * Scale the image uniformly (maintain the image's aspect ratio) so that
     * both dimensions (width and height) of the image will be equal to or less than
     * the corresponding dimension of the view (minus padding).
     */
    SCALETYPE_centerInside(6),
    /**
     * Scale using the image matrix when drawing.
     */
    SCALETYPE_matrix(7);

    /**
     * Numeric code matched by valueOf. It follows declaration order from 0 to 7.
     */
    public final int id;

    CPDFImageScaleType(int id) {
        this.id = id;
    }

    /**
     * Unmatched ids fall back to SCALETYPE_fitCenter, not to an unknown marker, so valueOf never
     * returns null.
     */
    public static CPDFImageScaleType valueOf(int id) {
        CPDFImageScaleType[] es = CPDFImageScaleType.values();
        for (CPDFImageScaleType e : es) if (e.id == id) return e;
        return SCALETYPE_fitCenter;
    }
}
