/*
 * Pairs a character position with two optional points; equality and hashing use the position
 * alone, while clone copies the position and both points into new objects.
 */
package com.bririzo.core.edit;

import com.bririzo.core.android.graphics.PointF;

import java.util.Objects;

public class CPDFEditCharItem {

    public CPDFEditCharPlace place;

    public PointF lowPoint;

    public PointF highPoint;

    /**
     * Leaves lowPoint and highPoint null.
     */
    public CPDFEditCharItem(CPDFEditCharPlace place) {
        this.place = place;
    }

    public CPDFEditCharItem(CPDFEditCharPlace place, PointF lowPoint, PointF highPoint) {
        this.place = place;
        this.lowPoint = lowPoint;
        this.highPoint = highPoint;
    }

    public CPDFEditCharPlace getPlace() {
        return place;
    }

    public PointF getHighPoint() {
        return highPoint;
    }

    public PointF getLowPoint() {
        return lowPoint;
    }

    @Override
    public CPDFEditCharItem clone() {
        // Fresh PointF copies keep the clone's points apart from this item's, so moving one does
        // not move the other.
        PointF newLowPoint = new PointF();
        newLowPoint.set(lowPoint);
        PointF newHighPoint = new PointF();
        newHighPoint.set(highPoint);
        CPDFEditCharPlace newPlace = place.clone();
        return new CPDFEditCharItem(newPlace, newLowPoint, newHighPoint);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CPDFEditCharItem charItem = (CPDFEditCharItem) o;
        // Two items at the same place are equal even if their points differ, e.g. same indices but
        // a different lowPoint.
        return place.equals(charItem.place);
    }

    // Only the place takes part in equality, so only it may take part in the hash.
    @Override
    public int hashCode() {
        return Objects.hash(place);
    }

    @Override
    public String toString() {
        return "CPDFEditCharItem{" +
                "place=" + place +
                ", lowPoint=" + lowPoint +
                ", highPoint=" + highPoint +
                '}';
    }
}
