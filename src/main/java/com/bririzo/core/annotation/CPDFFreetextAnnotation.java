package com.bririzo.core.annotation;

import com.bririzo.core.android.graphics.RectF;

/**
 * The CPDFFreetextAnnotation class represents a freetext annotation in a pdf
 * document.
 */
public class CPDFFreetextAnnotation extends CPDFAnnotation {

    /**
     * Cached copy of the text attributes. setFreetextDa updates it field by field, so objects
     * returned earlier by getFreetextDa see the change.
     */
    private CPDFTextAttribute textAttribute;

    /**
     * Starts as an empty string, so getContent never returns null, even when the constructor stops
     * early.
     */
    private String content = "";

    private RectF area;

    private int alpha;

    private Alignment alignment;

    private CPDFBorderStyle borderStyle;

    /**
     * If no text attributes can be read, the pointer is zeroed and construction stops. Alignment,
     * area and border style then stay null, while alpha has already been computed.
     */
    private CPDFFreetextAnnotation(long annotPtr) {
        super(annotPtr, Type.FREETEXT);
        // Rounds the 0..1 transparency to the nearest 0..255 value. For example, 0.5 * 255 + 0.5 =
        // 128.
        alpha = (int)(getTransparency() * 255 + 0.5f);
        textAttribute = nativeGetFreetextDa(annotPtr);
        if (textAttribute == null) {
            this.annotPtr = 0;
            return;
        }
        // Native codes outside -1..2 become ALIGNMENT_UNKNOW instead of throwing.
        alignment = Alignment.valueOf(nativeGetFreetextAlignment(annotPtr));
        area = super.getRect();
        content = super.getContent();
        borderStyle = super.getBorderStyle();
    }

    private native boolean nativeSetFreetextDa(long annotPtr, CPDFTextAttribute freetextDa);

    private native CPDFTextAttribute nativeGetFreetextDa(long annotPtr);

    private native boolean nativeSetFreetextAlignment(long annotPtr, int alignment);

    private native int nativeGetFreetextAlignment(long annotPtr);

    /**
     * This enum defines some text alignment types that are used in the CPDFFreetextAnnotation class.
     */
    public enum Alignment {
        /**
         * Unknown alignment status.
         */
        ALIGNMENT_UNKNOW(-1),
        /**
         * Left alignment.
         */
        ALIGNMENT_LEFT(0),
        /**
         * Center alignment.
         */
        ALIGNMENT_CENTER(1),
        /**
         * Right alignment.
         */
        ALIGNMENT_RIGHT(2);

        public final int id;

        Alignment(int id) {
            this.id = id;
        }

        /**
         * Linear search over the four constants. Any unmatched id maps to ALIGNMENT_UNKNOW.
         */
        public static Alignment valueOf(int id) {
            Alignment[] es = Alignment.values();
            for (Alignment e : es) if (e.id == id) return e;
            return ALIGNMENT_UNKNOW;
        }
    }

    /**
     * Sets the font style of the freetext annotation.
     *
     * @param freetextDa The text attributes of the text to set.
     * @return return true if font style set successfully, false otherwise.
     */
    public boolean setFreetextDa(CPDFTextAttribute freetextDa) {
        if (!isValid() || freetextDa == null) {
            return false;
        }
        // The cache is only touched after the native write succeeds, so a failed call leaves
        // getFreetextDa unchanged.
        boolean res = nativeSetFreetextDa(annotPtr, freetextDa);
        if (res) {
            // Only font name, size and colour are copied. The caller's object is never stored, so
            // later edits to it do not reach the cache.
            if (this.textAttribute != null) {
                this.textAttribute.setFontName(freetextDa.getFontName());
                this.textAttribute.setFontSize(freetextDa.getFontSize());
                this.textAttribute.setColor(freetextDa.getColor());
            } else {
                this.textAttribute = new CPDFTextAttribute(freetextDa.getFontName(), freetextDa.getFontSize(), freetextDa.getColor());
            }
        }
        return res;
    }

    /**
     * Gets the font style of the freetext annotation.
     *
     * @return return the font style of the freetext annotation.
     */
    public CPDFTextAttribute getFreetextDa() {
        return textAttribute;
    }

    /**
     * Sets the text alignment of the freetext annotation.
     *
     * @param alignment The alignment of the text.
     * @return return true if alignment set successfully, false otherwise.
     */
    public boolean setFreetextAlignment(Alignment alignment) {
        // ALIGNMENT_UNKNOW is refused as input.
        if (!isValid() || alignment == Alignment.ALIGNMENT_UNKNOW) {
            return false;
        }
        boolean res = nativeSetFreetextAlignment(annotPtr, alignment.id);
        if (res) {
            this.alignment = alignment;
        }
        return res;
    }

    /**
     * Gets the text alignment of the freetext annotation.
     *
     * @return return the alignment of the text.
     */
    public Alignment getFreetextAlignment() {
        return alignment;
    }

    /**
     * Sets the transparency of an annotation.
     *
     * @param alpha The transparency value of the annotation.
     * @return return true if transparency sets successfully, false otherwise.
     */
    public boolean setAlpha(int alpha) {
        // Maps 0..255 onto 0..1 transparency. For example, 128 / 255.0 ≈ 0.502. The range is not
        // checked here.
        boolean res = setTransparency(alpha / 255.0f);
        if (res) {
            this.alpha = alpha;
        }
        return res;
    }

    /**
     * Gets the transparency of an annotation.
     *
     * @return return the transparency of the annotation.
     */
    public int getAlpha() {
        return alpha;
    }

    /**
     * Sets the position of an annotation.This position is the outer rectangle of
     * the annotation, including the size of the text padding.
     *
     * @param rectF The position of the annotation.This position is the outer rectangle of
     *              the annotation, including the size of the text padding.
     * @return return true if position sets successfully, false otherwise.
     */
    @Override
    public boolean setRect(RectF rectF) {
        boolean res = super.setRect(rectF);
        if (res) {
            // Copies into the existing area object, so a RectF returned earlier by getRect
            // reflects the new position.
            area.set(rectF);
        }
        return res;
    }

    /**
     * Sets the content and position of the freetext annotation.
     *
     * @param content The content of the annotation.
     * @param rectF   The position of the annotation.
     * @return return true if content and position sets successfully, false otherwise.
     */
    public boolean setContentAndRect(String content, RectF rectF) {
        // Both writes are attempted, but only the content result is returned. The rect outcome
        // shows only in whether area changed.
        boolean resRect = super.setRect(rectF);
        if (resRect) {
            area.set(rectF);
        }
        boolean resContent = super.setContent(content);
        if (resContent) {
            this.content = content;
        }
        return resContent;
    }

    /**
     * Gets the position of an annotation.This position is the outer rectangle of
     * the annotation, including the size of the text padding.
     *
     * @return return the position of the annotation.This position is the outer rectangle of
     * the annotation, including the size of the text padding.
     */
    @Override
    public RectF getRect() {
        return area;
    }

    @Override
    public String getContent() {
        // Returns the cached text, which is updated only by the setters in this class.
        return content;
    }

    /**
     * Sets the content of the freetext annotation.
     *
     * @param content The content of the freetext annotation.
     * @return return true if content sets successfully, false otherwise.
     */
    @Override
    public boolean setContent(String content) {
        // Null is refused. An empty string is passed through.
        if (content == null) {
            return false;
        }
        boolean res = super.setContent(content);
        if (res) {
            this.content = content;
        }
        return res;
    }

    /**
     * Gets the border style of an annotation.
     *
     * @return return the border style of the annotation.
     */
    @Override
    public CPDFBorderStyle getBorderStyle() {
        return borderStyle;
    }

    /**
     * Sets the border style of the annotation.
     *
     * @param borderStyle The border style of the annotation.
     * @return return true if border style sets successfully, false otherwise.
     */
    @Override
    public boolean setBorderStyle(CPDFBorderStyle borderStyle) {
        if (borderStyle == null) {
            return false;
        }
        float[] dashArr = borderStyle.getDashArr();
        // A dash array is required here and must have at least one entry. The line and square
        // annotations accept an empty one.
        if (dashArr == null || dashArr.length <= 0) {
            return false;
        }
        boolean res = super.setBorderStyle(borderStyle);
        if (res) {
            // Keeps the caller's object by reference.
            this.borderStyle = borderStyle;
        }
        return res;
    }

    @Override
    public boolean updateAp() {
        return super.updateAp();
    }
}
