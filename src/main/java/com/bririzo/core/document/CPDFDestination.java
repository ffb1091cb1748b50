/*
 * Holds an immutable page location with value equality over all four fields, so two destinations
 * built from the same numbers compare equal and can serve as hash keys.
 */
package com.bririzo.core.document;

import java.util.Objects;

/**
 * A place in a document: a 0-based page index, a position on the page and a zoom factor.
 */
public class CPDFDestination {
    private final int pageIndex;
    private final float position_x;
    private final float position_y;
    private final float zoom;

    public CPDFDestination(int pageIndex, float position_x, float position_y, float zoom) {
        this.pageIndex = pageIndex;
        this.position_x = position_x;
        this.position_y = position_y;
        this.zoom = zoom;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public float getPosition_x() {
        return position_x;
    }

    public float getPosition_y() {
        return position_y;
    }

    public float getZoom() {
        return zoom;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        CPDFDestination that = (CPDFDestination) object;
        // Float.compare is used instead of == so that NaN equals NaN and 0.0f differs from -0.0f,
        // which matches how the boxed Float values in hashCode behave.
        return pageIndex == that.pageIndex && Float.compare(position_x, that.position_x) == 0
                && Float.compare(position_y, that.position_y) == 0 && Float.compare(zoom, that.zoom) == 0;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the floats, and Float.hashCode reads the same bits that Float.compare
        // orders by, so equal destinations always hash alike.
        return Objects.hash(pageIndex, position_x, position_y, zoom);
    }
}
