package com.bririzo.core.utils;

/**
 * Converts between packed 32-bit ARGB ints, int components in 0..255 and float components in 0..1.
 * Out-of-range or malformed input gives TRANSPARENT or null instead of throwing.
 */
public class ColorUtils
{
    public final static int TRANSPARENT = 0x00000000;
    public final static int WHITE = 0xFFFFFFFF;
    public final static int BLACK = 0xFF000000;
    public final static int DKGRAY = 0xFF444444;
    public final static int GRAY = 0xFF888888;
    public static final int DEFAULTFILLCOLOR = 0xFFE9EAFC;

    /**
     * Every float component must lie in 0..1 inclusive. An empty argument list passes.
     */
    private static boolean checkValid(float... args)
    {
        for (float data : args)
        {
            if (data < 0 || data > 1.0f)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Every int component must lie in 0..255 inclusive. An empty argument list passes.
     */
    private static boolean checkValid(int... args)
    {
        for (float data : args)
        {
            if (data < 0 || data > 255.0f)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Convert float data to 32bit format ARGB color
     * @param color float arrays , length is 4（ARGB）or 3（RGB）
     * @return 32bit format ARGB color;
     */
    public static int parseColor(float[] color)
    {
        // A null array, or one whose length is not 3 or 4, gives TRANSPARENT.
        if (color == null || !(color.length == 3 || color.length == 4))
        {
            return TRANSPARENT;
        }
        else
        {
            if (color.length == 3)
            {
                // Three components are read as RGB with alpha fixed at fully opaque.
                return parseColor(1, color[0], color[1], color[2]);
            }
            else
            {
                return parseColor(color[0], color[1], color[2], color[3]);
            }
        }
    }

    /**
     * Convert float data to 32bit format ARGB color
     * @param a float
     * @param r float
     * @param g float
     * @param b float
     * @return 32bit format ARGB color;
     */
    public static int parseColor(float a, float r, float g, float b)
    {
        if (!checkValid(a, r, g, b))
        {
            return TRANSPARENT;
        }
        // Each component is rounded to the nearest step, e.g. 0.5f * 255 + 0.5 = 128.0, which
        // gives 0x80, packed in A, R, G, B order.
        return (((int) (a * 255.0f + 0.5f) & 0xFF) << 24) | (((int) (r * 255.0f + 0.5f) & 0xFF) << 16) | (((int) (g * 255.0f + 0.5f) & 0xFF) << 8) | ((int) (b * 255.0f + 0.5f) & 0xFF);
    }

    /**
     * parse color data array to color int
     * @param color Color component array
     * @return color int
     */
    public static int parseColor(int[] color)
    {
        if (color == null || !(color.length == 3 || color.length == 4))
        {
            return TRANSPARENT;
        }
        else
        {
            if (color.length == 3)
            {
                return parseColor(0xFF, color[0], color[1], color[2]);
            }
            else
            {
                return parseColor(color[0], color[1], color[2], color[3]);
            }
        }
    }

    public static int parseColor(int a, int r, int g, int b)
    {
        if (!checkValid(a, r, g, b))
        {
            return TRANSPARENT;
        }
        // No masking is needed because checkValid bounds each part to 0..255. Alpha 255 lands in
        // the sign bit, so (255, 0, 0, 0) gives the negative int 0xFF000000.
        return ((a) << 24) | ((r) << 16) | ((g) << 8) | ((b));
    }

    /**
     * wrap ARGB float components (each in 0..1) into a float array.
     * @return float data array, or null if a component is out of range
     */
    public static float[] toFloatArray(float a, float r, float g, float b)
    {
        if (!checkValid(a, r, g, b))
        {
            return null;
        }
        else
        {
            return new float[]{a, r, g, b};
        }
    }

    public static float[] toFloatArray(float r, float g, float b)
    {
        if (!checkValid(r, g, b))
        {
            return null;
        }
        else
        {
            return new float[]{r, g, b};
        }
    }


    public static float[] toFloatArray(int a, int r, int g, int b)
    {
        if (!checkValid(a, r, g, b))
        {
            return null;
        }
        else
        {
            // Each component is divided by 255, e.g. 128 becomes about 0.502.
            return new float[]{(float) a / 255, (float) r / 255, (float) g / 255, (float) b / 255};
        }
    }

    public static float[] toFloatArray(int r, int g, int b)
    {
        if (!checkValid(r, g, b))
        {
            return null;
        }
        else
        {
            return new float[]{(float) r / 255, (float) g / 255, (float) b / 255};
        }
    }

    public static float[] toFloatArray(int color)
    {
        // The alpha byte is dropped and only RGB is returned, e.g. 0xFF336699 gives {0.2, 0.4,
        // 0.6}.
        float r = (float) ((color >> 16) & 0xFF) / 255, g = (float) ((color >> 8) & 0xFF) / 255, b = (float) (color & 0xFF) / 255;
        return new float[]{r, g, b};
    }

    public static int[] toIntArray(int rgbColor)
    {
        // The alpha byte is ignored, e.g. 0x80FF0000 gives {255, 0, 0}.
        int r = ((rgbColor >> 16) & 0xFF), g = ((rgbColor >> 8) & 0xFF), b = (rgbColor & 0xFF);
        return new int[]{r, g, b};
    }
}
