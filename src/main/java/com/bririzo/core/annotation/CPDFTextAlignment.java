package com.bririzo.core.annotation;

/**
 * 文字对齐的方式。
 * The way to align text.
 *
 */
public enum CPDFTextAlignment {
    /**
     * 未知对齐方式。
     * The unknown alignment.
     */
    ALIGNMENT_UNKNOWN(-1),
    /**
     * 左对齐方式。
     * The left alignment.
     */
    ALIGNMENT_LEFT(0),
    /**
     * 居中对齐方式。
     * The center alignment.
     */
    ALIGNMENT_CENTER(1),
    /**
     * 右对齐方式。
     * The right alignment.
     */
    ALIGNMENT_RIGHT(2);

    public final int id;

    CPDFTextAlignment(int id) {
        this.id = id;
    }

    /**
     * Maps a native id to the enum. Any id other than 0 to 2 yields ALIGNMENT_UNKNOWN, whose own
     * id is -1.
     */
    public static CPDFTextAlignment valueOf(int id) {
        CPDFTextAlignment[] values = CPDFTextAlignment.values();
        for (CPDFTextAlignment alignment : values) {
            if (alignment.id == id) {
                return alignment;
            }
        }
        return ALIGNMENT_UNKNOWN;
    }
}
