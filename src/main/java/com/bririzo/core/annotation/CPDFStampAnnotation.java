package com.bririzo.core.annotation;

import com.bririzo.core.android.text.TextUtils;
import com.bririzo.core.library.CPDFLibrary;
import com.bririzo.core.utils.ColorUtils;

/**
 * Wraps a native stamp annotation. Setters that change the stamp content mark the appearance
 * stale, so the next updateAp call regenerates it.
 */
public class CPDFStampAnnotation extends CPDFAnnotation {

    /**
     * The standard stamp content. {@link StandardStamp}
     */
    public enum StandardStamp {
        /**
         * Not approved stamp's content.
         */
        NOTAPPROVED("NotApproved"),
        /**
         * Approved stamp's content.
         */
        APPROVED("Approved"),
        /**
         * Completed stamp's content.
         */
        COMPLETED("Completed"),
        /**
         * Final stamp's content.
         */
        FINAL("Final"),
        /**
         * Draft stamp's content.
         */
        DRAFT("Draft"),
        /**
         * Confidential stamp's content.
         */
        CONFIDENTIAL("Confidential"),
        /**
         * Not for public release stamp's content.
         */
        NOTFORPUBLICRELEASE("NotForPublicRelease"),
        /**
         * For public release stamp's content.
         */
        FORPUBLICRELEASE("ForPublicRelease"),
        /**
         * For comment stamp's content
         */
        FORCOMMENT("ForComment"),
        /**
         * Void stamp's content
         */
        VOID("Void"),
        /**
         * Preliminary results stamp's content
         */
        PRELIMINARYRESULTS("PreliminaryResults"),
        /**
         * Information only stamp's content.
         */
        INFORMATIONONLY("InformationOnly"),
        /**
         * Accepted stamp's content.
         */
        ACCEPTED("Accepted"),
        /**
         * Rejected stamp's content.
         */
        REJECTED("Rejected"),
        /**
         * Witness stamp's content.
         */
        WITNESS("Witness"),
        /**
         * Initial here stamp's content
         */
        INITIALHERE("InitialHere"),
        /**
         * Sign here stamp's content.
         */
        SIGNHERE("SignHere"),
        /**
         * Revised stamp's content.
         */
        REVISED("revised"),
        /**
         * Private accept stamp's content
         */
        PRIVATEACCEPTED("PrivateMark#1"),
        /**
         * Private reject stamp's content
         */
        PRIVATEREJECTED("PrivateMark#2"),
        /**
         * Private radio mark's content
         */
        PRIVATERADIOMARK("PrivateMark#3"),
        /**
         * When the stamp's content cannot be found, UNKNOWN will be returned.
         */
        UNKNOWN("");

        public final String content;

        StandardStamp(String content) {
            this.content = content;
        }

        /**
         * Get the standard stamp's content from the given inputted string
         * e.g. NotApproved, Approved, Final
         *
         * @return If the stamp's content can be found, return the StandardStamp otherwise return StandardStamp.UNKNOWN
         * @see StandardStamp
         */
        public static StandardStamp str2Enum(String content) {
            // The first entry whose content matches wins, and input matching none falls through to
            // UNKNOWN. REVISED is the only entry with lowercase content, "revised".
            StandardStamp[] values = StandardStamp.values();
            for (StandardStamp value : values) {
                if (TextUtils.equals(value.content, content)) {
                    return value;
                }
            }
            return StandardStamp.UNKNOWN;
        }
    }

    public enum TextStampShape {
        /**
         * Rect text stamp shape.
         */
        TEXTSTAMP_RECT(0),
        /**
         * Left triangle text stamp shape.
         */
        TEXTSTAMP_LEFT_TRIANGLE(1),
        /**
         * Right triangle text stamp shape.
         */
        TEXTSTAMP_RIGHT_TRIANGLE(2),
        /**
         * Unknown text stamp shape.
         */
        TEXTSTAMP_NONE(3),
        ;


        /**
         * 文本图章的形状。
         * The shape of a text stamp.
         */
        public final int id;

        TextStampShape(int id) {
            this.id = id;
        }

        /**
         * Maps a stored shape id back to the enum, and any id outside 0 to 3 becomes
         * TEXTSTAMP_NONE. This overloads Enum.valueOf(String) by parameter type.
         */
        public static TextStampShape valueOf(int value) {
            TextStampShape[] values = TextStampShape.values();
            for (TextStampShape stampShape : values) {
                if (stampShape.id == value) {
                    return stampShape;
                }
            }
            return TextStampShape.TEXTSTAMP_NONE;
        }
    }

    public enum TextStampColor {
        /**
         * The color of the text stamp is white.
         */
        TEXTSTAMP_WHITE(0),
        /**
         * The color of the text stamp is red.
         */
        TEXTSTAMP_RED(1),
        /**
         * The color of the text stamp is green.
         */
        TEXTSTAMP_GREEN(2),
        /**
         * The color of the text stamp is blue.
         */
        TEXTSTAMP_BLUE(3),
        ;
        public final int id;

        TextStampColor(int id) {
            this.id = id;
        }

        /**
         * Unlike the other lookups, an unmatched id returns TEXTSTAMP_WHITE, so an unknown color
         * cannot be told apart from white.
         */
        public static TextStampColor valueOf(int value) {
            TextStampColor[] values = TextStampColor.values();
            for (TextStampColor stampColor : values) {
                if (stampColor.id == value) {
                    return stampColor;
                }
            }
            return TextStampColor.TEXTSTAMP_WHITE;
        }
    }

    /**
     * The stamp type.
     */
    public enum StampType {
        /**
         * Indicates that the stamp is an unknown type.
         */
        UNKNOWN_STAMP(0),
        /**
         * Indicates that the stamp is a standard stamp.
         */
        STANDARD_STAMP(1),
        /**
         * Indicates that the stamp is an image stamp.
         */
        IMAGE_STAMP(2),
        /**
         * Indicates that the stamp is a text stamp.
         */
        TEXT_STAMP(3),
        /**
         * Indicates that the stamp is a digital stamp.
         */
        DIGITAL_STAMP(4),
        ;

        /**
         * 图章的类型。
         * The stamp type.
         */
        public final int id;

        StampType(int id) {
            this.id = id;
        }

        /**
         * Unmatched ids, including negative ones, map to UNKNOWN_STAMP.
         */
        public static StampType valueOf(int value) {
            StampType[] values = StampType.values();
            for (StampType stampType : values) {
                if (stampType.id == value) {
                    return stampType;
                }
            }
            return StampType.UNKNOWN_STAMP;
        }
    }

    /**
     * Holds text stamp fields that never change after construction. Shape and color are stored as
     * enums resolved from their int ids.
     */
    public static class TextStamp {
        private String content;
        private String date;
        private TextStampShape textStampShape;
        private TextStampColor textStampColor;

        public TextStamp(String content, String date, int textStampShape, int textStampColor) {
            this.content = content;
            this.date = date;
            // Out-of-range ids are not rejected: an unknown shape becomes TEXTSTAMP_NONE and an
            // unknown color becomes TEXTSTAMP_WHITE.
            this.textStampShape = TextStampShape.valueOf(textStampShape);
            this.textStampColor = TextStampColor.valueOf(textStampColor);
        }

        /**
         * Get text stamp content.
         * Returns the content of the text stamp.
         */
        public String getContent() {
            return content;
        }

        /**
         * Get the date of the text stamp.
         */
        public String getDate() {
            return date;
        }

        /**
         * Get the shape of the text stamp.
         */
        public TextStampShape getTextStampShape() {
            return textStampShape;
        }

        /**
         * Get the color of the text stamp.
         */
        public TextStampColor getTextStampColor() {
            return textStampColor;
        }
    }

    /**
     * Holds digital stamp fields that never change after construction. color is a packed color int
     * and alpha runs 0 to 255, and setDigitalStamp converts both to floats.
     */
    public static class DigitalStamp {
        private String unit;
        private String date;
        private String fullName;
        private int color;
        private int alpha;

        public DigitalStamp(String unit, String date, String fullName, int color, int alpha) {
            this.unit = unit;
            this.date = date;
            this.fullName = fullName;
            this.color = color;
            this.alpha = alpha;
        }

        /**
         * 获取数字印章的单位。
         * Get the unit of the digital stamp.
         */
        public String getUnit() {
            return unit;
        }

        /**
         * 获取数字图章的日期。
         * Get the date of the digital stamp.
         */
        public String getDate() {
            return date;
        }

        /**
         * 获取数字图章的全名。
         * Get the full name of the digital stamp.
         */
        public String getFullName() {
            return fullName;
        }

        /**
         * Get the color of the digital stamp.
         */
        public int getColor() {
            return color;
        }

        /**
         * Get the alpha of the digital stamp.
         */
        public int getAlpha() {
            return alpha;
        }
    }

    /**
     * Set by the content setters and consumed by updateAp. It stays false until one of them runs.
     */
    private boolean shouldUpdateAp = false;

    /**
     * Private, so instances only wrap an existing native annotation pointer.
     */
    private CPDFStampAnnotation(long annotPtr) {
        super(annotPtr, Type.STAMP);
    }

    private native boolean nativeSetStandardStamp(long annotPtr, String content, int rotate);

    private native String nativeGetStandardStamp(long annotPtr);

    private native boolean nativeSetTextStamp(long annotPtr, String content, String date, int textStampShape, int textStampColor, int rotate);

    private native TextStamp nativeGetTextStamp(long annotPtr);

    private native boolean nativeSetDigitalStamp(long annotPtr, String unit, String date, String fullName
        , float r, float g, float b, float a, int rotate);

    private native DigitalStamp nativeGetDigitalStamp(long annotPtr);

    private native boolean nativeSetImageStamp(long annotPtr, String imagePath);

    private native int nativeGetStampType(long annotPtr);

    private native boolean nativeSetStampSignature(long annotPtr, boolean isSticky);

    private native boolean nativeIsStampSignature(long annotPtr);

    private native boolean nativeSetIconName(long annotPtr, String iconName);

    private native String nativeGetIconName(long annotPtr);

    public boolean setStandardStamp(StandardStamp stamp) {
        // A null stamp or an invalid annotation is rejected, and so is UNKNOWN, because its
        // content is empty.
        if (!isValid() || stamp == null || TextUtils.isEmpty(stamp.content)) {
            return false;
        }
        // Rotation is passed in quarter turns, so 270 degrees becomes 3. An existing appearance's
        // rotation takes precedence over the page rotation, and with correction disabled it stays
        // 0. Integer division truncates, so 135 becomes 1.
        int rotate = 0;
        if (isAllowCorrectAnnotationAp()) {
            if (hasAp()) {
                rotate = getApRotation() / 90;
            } else if (pdfPage != null && pdfPage.isValid()) {
                rotate = pdfPage.getRotation() / 90;
            }
        }
        // The flag is set before the native call, so it is set even when that call returns false.
        this.shouldUpdateAp = true;
        boolean res = nativeSetStandardStamp(annotPtr, stamp.content, rotate);
        CPDFLibrary.checkLicenseErrorCode();
        return res;
    }


    /**
     * Get StandardStamp from pdf annotation.
     *
     * @return If a StandardStamp is setted try to get it, otherwise return StandardStamp.UNKNOWN.
     */
    public StandardStamp getStandardStamp() {
        if (!isValid()) {
            return StandardStamp.UNKNOWN;
        }
        String content = nativeGetStandardStamp(annotPtr);
        return StandardStamp.str2Enum(content);
    }

    public boolean setTextStamp(TextStamp textStamp) {
        // Only a null content or date is rejected, and empty strings pass through to the native
        // call.
        if (!isValid() || textStamp == null || (textStamp.content == null || textStamp.date == null)) {
            return false;
        }
        // Uses the same quarter-turn rotation rule as setStandardStamp.
        int rotate = 0;
        if (isAllowCorrectAnnotationAp()) {
            if (hasAp()) {
                rotate = getApRotation() / 90;
            } else if (pdfPage != null && pdfPage.isValid()) {
                rotate = pdfPage.getRotation() / 90;
            }
        }
        this.shouldUpdateAp = true;
        boolean res = nativeSetTextStamp(annotPtr, textStamp.content, textStamp.date, textStamp.textStampShape.id, textStamp.textStampColor.id, rotate);
        CPDFLibrary.checkLicenseErrorCode();
        return res;
    }

    /**
     * Returns null for an invalid annotation; otherwise the object comes straight from the native
     * call.
     */
    public TextStamp getTextStamp() {
        if (!isValid()) {
            return null;
        }
        return nativeGetTextStamp(annotPtr);
    }

    public boolean setDigitalStamp(DigitalStamp digitalStamp) {
        // A null unit, date or full name is rejected, but empty strings are accepted.
        if (!isValid() || digitalStamp == null || (digitalStamp.unit == null || digitalStamp.date == null || digitalStamp.fullName == null)) {
            return false;
        }
        int rotate = 0;
        if (isAllowCorrectAnnotationAp()) {
            if (hasAp()) {
                rotate = getApRotation() / 90;
            } else if (pdfPage != null && pdfPage.isValid()) {
                rotate = pdfPage.getRotation() / 90;
            }
        }
        this.shouldUpdateAp = true;
        // Only the first three components are used, and opacity comes from the separate alpha
        // field.
        float[] rgb = ColorUtils.toFloatArray(digitalStamp.color);
        // Scales 0..255 to 0..1, so 128 becomes about 0.502. Values outside that range are not
        // clamped.
        float alpha = digitalStamp.alpha / (float) 255;
        boolean res = nativeSetDigitalStamp(annotPtr, digitalStamp.unit, digitalStamp.date, digitalStamp.fullName,
                rgb[0], rgb[1], rgb[2], alpha, rotate);
        CPDFLibrary.checkLicenseErrorCode();
        return res;
    }

    /**
     * Returns null for an invalid annotation.
     */
    public DigitalStamp getDigitalStamp() {
        if (!isValid()) {
            return null;
        }
        return nativeGetDigitalStamp(annotPtr);
    }

    /**
     * Set image stamp to annotation.
     * <p>
     * 设置当前图章注释的图章类型为图像图章。
     *
     * @param imagePath Absolute path of the image file.
     * @return Whether the setting is successful or not.
     */
    public boolean setImageStamp(String imagePath) {
        // No rotation is computed for image stamps, unlike the other content setters.
        if (!isValid() || TextUtils.isEmpty(imagePath)) {
            return false;
        }
        this.shouldUpdateAp = true;
        boolean res = nativeSetImageStamp(annotPtr, imagePath);
        CPDFLibrary.checkLicenseErrorCode();
        return res;
    }

    /**
     * Get the stamp type of the current annotation.
     * <p>
     * 获取当前图章注释的图章类型。
     *
     * @return {@link com.bririzo.core.annotation.CPDFStampAnnotation.StampType}
     */
    public StampType getStampType() {
        if (!isValid()) {
            return StampType.UNKNOWN_STAMP;
        }
        return StampType.valueOf(nativeGetStampType(annotPtr));
    }

    /**
     * Set whether the stamp annotation is a stamp signature.
     *
     * @param isStampSignature Whether it is a stamp signature.
     */
    public boolean setStampSignature(boolean isStampSignature) {
        // Does not mark the appearance stale, so updateAp alone will not regenerate it after this
        // call.
        if (!isValid()) {
            return false;
        }
        return nativeSetStampSignature(annotPtr, isStampSignature);
    }

    /**
     * If the stamp annotation is a stamp signature annotation, the return value is true.
     * Otherwise, the return value is false.
     *
     * @return {@link #setStampSignature(boolean)}
     */
    public boolean isStampSignature() {
        if (!isValid()) {
            return false;
        }
        return nativeIsStampSignature(annotPtr);
    }

    /**
     * Set the icon name of the current stamp annotation.
     *
     * @return Whether the setting is successful.
     */
    public boolean setIconName(String iconName) {
        // Like setStampSignature, this leaves shouldUpdateAp untouched.
        if (!isValid() || TextUtils.isEmpty(iconName)) {
            return false;
        }
        return nativeSetIconName(annotPtr, iconName);
    }

    /**
     * Get the icon name of the current stamp annotation.
     *
     * @return If there is a icon name it will return, otherwise return null.
     */
    public String getIconName() {
        if (!isValid()) {
            return null;
        }
        return nativeGetIconName(annotPtr);
    }

    @Override
    public boolean updateAp() {
        // Regenerates only when a content setter has run since the last call; otherwise it reports
        // success without doing any work. The flag is cleared before super.updateAp runs, so a
        // failed regeneration is not retried by the next call.
        if (this.shouldUpdateAp) {
            this.shouldUpdateAp = false;
            return super.updateAp();
        }
        return true;
    }

    @Override
    public boolean updateApWithBitmap(int[] bitmap, int width, int height) {
        // Unlike updateAp, this neither checks nor clears shouldUpdateAp.
        return super.updateApWithBitmap(bitmap, width, height);
    }

    @Override
    public int[] getAppearanceByPixel(int width, int height, AppearanceType type) {
        return super.getAppearanceByPixel(width, height, type);
    }
}
