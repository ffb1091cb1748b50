/*
 * Holds a mutable text style made of a font name, a size and an ARGB colour. The constructor sets
 * all three together and each setter then changes one of them, with no check on any value.
 */
package com.bririzo.core.annotation;

/**
 * Font name, font size and colour (ARGB) of an annotation's or a form field's text.
 */
public class CPDFTextAttribute {
    private String fontName;
    private float fontSize;
    /**
     * Packed as 0xAARRGGBB, so 0xFF0000FF is opaque blue.
     */
    private int color;

    public CPDFTextAttribute(String fontName, float fontSize, int color) {
        this.fontName = fontName;
        this.fontSize = fontSize;
        this.color = color;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
