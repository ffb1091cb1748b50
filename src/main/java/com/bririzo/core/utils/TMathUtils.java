/*
 * Converts between axis-aligned rectangles and flat point arrays that hold four corner points per
 * rectangle. getQuadPoints writes the corners of each rectangle in a fixed order, and getQuadRects
 * reads them back by index in that same order.
 */
package com.bririzo.core.utils;

import com.bririzo.core.android.graphics.PointF;
import com.bririzo.core.android.graphics.RectF;

public class TMathUtils
{
    /**
     * Groups the points in fours, using only four coordinates from each group. Leftover points are
     * dropped: 6 points give 1 rectangle, 3 points give an empty array, and a null or empty input
     * gives null.
     */
    public static RectF[] getQuadRects(PointF[] quadPointfs)
    {
        RectF[] selRects = null;
        if (quadPointfs != null && quadPointfs.length > 0)
        {
            int len = quadPointfs.length / 4;
            selRects = new RectF[len];
            for (int i = 0; i < len; i++)
            {
                // Indices follow getQuadPoints' order: 0 is left-bottom, 1 is right-bottom, 2 is
                // left-top and 3 is right-top.
                selRects[i] = new RectF(quadPointfs[i * 4].x, quadPointfs[i * 4 + 2].y, quadPointfs[i * 4 + 3].x, quadPointfs[i * 4 + 1].y);
            }
        }
        return selRects;
    }

    /**
     * A null or empty input returns null. Otherwise it returns exactly four points per rectangle,
     * in the order getQuadRects expects.
     */
    public static PointF[] getQuadPoints(RectF[] rects)
    {
        if (null == rects)
        {
            return null;
        }

        int len = rects.length;

        if (0 == len)
        {
            return null;
        }

        PointF[] quadpoints = new PointF[len * 4];

        for (int i = 0; i < len; ++i)
        {
            RectF rect = rects[i];

            PointF tmpPoint = new PointF(rect.left, rect.bottom);
            quadpoints[i * 4] = tmpPoint;

            tmpPoint = new PointF(rect.right, rect.bottom);
            quadpoints[i * 4 + 1] = tmpPoint;

            tmpPoint = new PointF(rect.left, rect.top);
            quadpoints[i * 4 + 2] = tmpPoint;

            tmpPoint = new PointF(rect.right, rect.top);
            quadpoints[i * 4 + 3] = tmpPoint;
        }

        return quadpoints;
    }

}
