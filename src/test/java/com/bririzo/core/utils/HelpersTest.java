/*
 * Tests three small helpers: TMathUtils converting between rectangles and quad points, ColorUtils
 * converting colours between packed ints and 0..1 floats, and BASE64Util decoding.
 */
package com.bririzo.core.utils;

import com.bririzo.core.android.graphics.PointF;
import com.bririzo.core.android.graphics.RectF;
import com.bririzo.core.rsa.BASE64Util;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class HelpersTest {

    @Test
    void quadPointsRoundTripToRects() {
        RectF[] rects = {new RectF(10, 20, 110, 40), new RectF(5, 50, 60, 70)};
        // Each rect gives four points, so two give 8; points[1] is the first rect's right and
        // bottom, (110, 40).
        PointF[] points = TMathUtils.getQuadPoints(rects);
        assertEquals(8, points.length);
        assertEquals(110, points[1].x);
        assertEquals(40, points[1].y);
        RectF[] back = TMathUtils.getQuadRects(points);
        assertEquals(2, back.length);
        assertArrayEquals(new float[]{5, 50, 60, 70},
                new float[]{back[1].left, back[1].top, back[1].right, back[1].bottom});
        // Three points are fewer than one quad of four, so no rect results.
        assertEquals(0, TMathUtils.getQuadRects(new PointF[3]).length);
        assertNull(TMathUtils.getQuadPoints(new RectF[0]));
    }

    @Test
    void colorsConvertBetweenIntsAndFloats() {
        // 0.2, 0.4 and 0.6 times 255 are 51, 102 and 153, or 0x33, 0x66 and 0x99, and alpha is set
        // to 0xFF.
        assertEquals(0xFF336699, ColorUtils.parseColor(new float[]{0.2f, 0.4f, 0.6f}));
        // The 0x80 alpha is dropped; only the three colour components come back.
        assertArrayEquals(new float[]{0.2f, 0.4f, 0.6f}, ColorUtils.toFloatArray(0x80336699), 1e-6f);
        // A component above 1 makes the whole colour TRANSPARENT.
        assertEquals(ColorUtils.TRANSPARENT, ColorUtils.parseColor(new float[]{0.2f, 1.5f, 0.6f}));
        assertEquals(ColorUtils.TRANSPARENT, ColorUtils.parseColor((float[]) null));
        // 300 is above the 0..255 range of a component, so there is no array.
        assertNull(ColorUtils.toFloatArray(300, 0, 0));
    }

    @Test
    void base64Decodes() {
        assertEquals("key", new String(BASE64Util.decodeToBytes("a2V5"), StandardCharsets.UTF_8));
        assertThrows(IllegalArgumentException.class, () -> BASE64Util.decodeToBytes("not base64!"));
    }
}
