package com.bririzo.core.annotation.form;

import com.bririzo.core.android.text.TextUtils;
import com.bririzo.core.annotation.CPDFTextAlignment;
import com.bririzo.core.library.CPDFLibrary;
import com.bririzo.core.utils.ColorUtils;

/**
 * The text widget.
 */
public class CPDFTextWidget extends CPDFWidget {

    /**
     * All state is cached at construction for a valid widget and changed only by the setters on
     * success, and the text by resetForm. The getters return the cache.
     */
    private String text;
    private boolean isMultiLine;
    private boolean isPassword;
    private String fontName;
    private float fontSize;
    private int color;
    private CPDFTextAlignment alignment;
    private TextFiledSpecial textFiledSpecial;

    private CPDFTextWidget(long annotPtr) {
        super(annotPtr, WidgetType.Widget_TextField);
        // On an invalid widget the fields keep Java defaults (null, false, 0), which the null and
        // size checks in the getters fill in lazily.
        if (!isValid()) {
            return;
        }
        this.text = nativeGetText(annotPtr);
        if (this.text == null) {
            this.text = "";
        }
        this.isMultiLine = nativeIsMultiLine(annotPtr);
        this.isPassword = nativeIsPassword(annotPtr);
        this.fontName = nativeGetFontName(annotPtr);
        if (this.fontName == null) {
            this.fontName = "";
        }
        this.fontSize = nativeGetFontSize(annotPtr);
        this.color = ColorUtils.parseColor(nativeGetFontRGBColor(annotPtr));
        // Both enum lookups go through valueOf(int). TextFiledSpecial falls back to
        // TextField_Normal for unknown ids.
        this.alignment = CPDFTextAlignment.valueOf(nativeGetJustification(annotPtr));
        this.textFiledSpecial = TextFiledSpecial.valueOf(nativeGetTextFieldSpecail(annotPtr));
    }


    private native boolean nativeSetText(long annotPtr, String text);

    private native String nativeGetText(long annotPtr);

    private native boolean nativeIsMultiLine(long annotPtr);

    private native boolean nativeSetMultiLine(long annotPtr, boolean isMultiLine);

    private native boolean nativeIsPassword(long annotPtr);

    private native boolean nativeSetFontName(long annotPtr, String fontName);

    private native String nativeGetFontName(long annotPtr);

    private native boolean nativeSetFontSize(long annotPtr, float fontSize);


    private native float nativeGetFontSize(long annotPtr);

    private native boolean nativeSetFontRGBColor(long annotPtr, float red, float green, float blue);

    private native float[] nativeGetFontRGBColor(long annotPtr);

    private native boolean nativeSetJustification(long annotPtr, int alignment);

    private native int nativeGetJustification(long annotPtr);

    private native boolean nativeSetTextFieldSpecial(long annotPtr, boolean isDateSpecial);

    private native int nativeGetTextFieldSpecail(long annotPtr);
    private native boolean nativeResetForm(long annotPtr);

    public enum TextFiledSpecial {
        /**
         * text.
         */
        TextField_Normal(0),

        /**
         * date.
         */
        TextField_Date(1);


        public final int id;

        TextFiledSpecial(int id) {
            this.id = id;
        }

        /**
         * Unknown ids map to TextField_Normal, never to null.
         */
        public static TextFiledSpecial valueOf(int id) {
            for (TextFiledSpecial textFiledSpecial : values()) {
                if (textFiledSpecial.id == id) {
                    return textFiledSpecial;
                }
            }
            return TextField_Normal;
        }
    }

    /**
     * Sets the content of this text widget.
     *
     * @param text the content
     * @return {@code true} set text successfully,{@code false} set text failed.
     */
    public boolean setText(String text) {
        if (!isValid()) {
            return false;
        }
        // Null becomes "", so setText(null) and setText("") both clear the field, and native code
        // never receives null.
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        boolean res = nativeSetText(annotPtr, text);
        // The license check runs after the native write and before the cache is updated.
        CPDFLibrary.checkLicenseErrorCode();
        if (res) {
            this.text = text;
        }
        return res;
    }

    /**
     * Returns the content being loaded in this text widget.
     *
     * @return  content
     */
    public String getText() {
        if (!isValid()) {
            return null;
        }
        if (this.text == null) {
            this.text = nativeGetText(annotPtr);
        }
        return this.text;
    }

    /**
     * Returns whether this text widget has the multi-line attribute.
     *
     * @return {@code true} this text widget has the multi-line attribute, {@code false} the opposite.
     */
    public boolean isMultiLine() {
        if (!isValid()) {
            return false;
        }
        // Returns the cached flag without a native read.
        return isMultiLine;
    }

    /**
     * Sets this text widget to have the multi-line attribute or not.
     *
     * @param isMultiLine the multi-line attribute
     * @return {@code true} set multi-line attribute successfully,
     * {@code false} set multi-line attribute failed.
     */
    public boolean setMultiLine(boolean isMultiLine) {
        if (!isValid()) {
            return false;
        }
        boolean res = nativeSetMultiLine(annotPtr, isMultiLine);
        if (res) {
            this.isMultiLine = isMultiLine;
        }
        return res;
    }

    /**
     * Returns whether the text widget is in password format.
     *
     * @return {@code true} the text widget is in password format, {@code false} the opposite.
     */
    public boolean isPassword() {
        if (!isValid()) {
            return false;
        }
        // There is no setter for this flag, so the value read at construction is kept.
        return isPassword;
    }

    /**
     * Sets a font name for the text widget.
     *
     * @param fontName font name
     * @return {@code true} set font name successfully,{@code false} set font name failed.
     */
    public boolean setFontName(String fontName) {
        // Null or empty font names are refused.
        if (isValid() && !TextUtils.isEmpty(fontName)) {
            boolean res = nativeSetFontName(annotPtr, fontName);
            if (res) {
                this.fontName = fontName;
            }
            return res;
        }
        return false;
    }

    /**
     * Returns the font name.
     *
     * @return  font name
     */
    public String getFontName() {
        if (!isValid()) {
            return null;
        }
        if (this.fontName == null) {
            this.fontName = nativeGetFontName(annotPtr);
        }
        return this.fontName;
    }


    /**
     * Sets the font size.
     *
     * @param fontsize fontsize
     * @return {@code true} set font size successfully,{@code false} set font size failed.
     */
    public boolean setFontSize(float fontsize) {
        // Only sizes above zero are sent; zero and negative sizes return false.
        if (isValid() && !(fontsize <= 0)) {
            boolean res = nativeSetFontSize(annotPtr, fontsize);
            if (res) {
                this.fontSize = fontsize;
            }
            return res;
        }
        return false;
    }

    /**
     * Returns the font size.
     *
     * @return  font size
     */
    public float getFontSize() {
        if (!isValid()) {
            // An invalid widget reports 10 rather than 0.
            return 10;
        }
        // Re-read when the cache is 0 or negative, so a size left at 0 by an early constructor
        // return is fetched here.
        if (this.fontSize <= 0) {
            this.fontSize = nativeGetFontSize(annotPtr);
        }
        return this.fontSize;
    }


    /**
     * Sets the font color.
     *
     * @param color color
     * @return {@code true} set font color successfully,{@code false} set font color failed.
     */
    public boolean setFontColor(int color) {
        if (!isValid()) {
            return false;
        }
        float[] colors = ColorUtils.toFloatArray(color);

        boolean res = nativeSetFontRGBColor(annotPtr, colors[0], colors[1], colors[2]);
        if (res) {
            // The cache is read back from the document after the write, not taken from the
            // argument, so it holds what native code stored.
            this.color = ColorUtils.parseColor(nativeGetFontRGBColor(annotPtr));
        }
        return res;
    }

    /**
     * Returns the font color.
     *
     * @return  font color
     */
    public int getFontColor() {
        if (!isValid()) {
            return 0;
        }
        return this.color;
    }

    /**
     * Sets the justification changes for the text widget.
     * If this feature is not supported, {@code false} will be returned.
     *
     * @param alignment justification character
     * @return {@code true} set text alignment successfully,{@code false} set text alignment failed.
     */
    public boolean setTextAlignment(CPDFTextAlignment alignment) {
        if (!isValid()) {
            return false;
        }
        // alignment must not be null, because its id is read without a check.
        boolean res = nativeSetJustification(annotPtr, alignment.id);
        if (res) {
            this.alignment = alignment;
        }
        return res;
    }

    /**
     * Returns the horizontal alignment of the text.
     *
     * @return #CPDFTextAlignment
     */
    public CPDFTextAlignment getTextAlignment() {
        if (!isValid()) {
            // An invalid widget reports ALIGNMENT_UNKNOWN instead of null.
            return CPDFTextAlignment.ALIGNMENT_UNKNOWN;
        }
        if (this.alignment == null) {
            this.alignment = CPDFTextAlignment.valueOf(nativeGetJustification(annotPtr));
        }
        return this.alignment;
    }

    /**
     * Sets the text field to be a date field.
     *
     * @param isDateSpecial the text field to be a date field
     * @return {@code true} set date field successfully,{@code false} set date field failed.
     */
    public boolean setTextFieldSpecial(boolean isDateSpecial) {
        if (!isValid()) {
            return false;
        }
        boolean res = nativeSetTextFieldSpecial(annotPtr, isDateSpecial);
        if (res) {
            // true maps to TextField_Date (id 1) and false to TextField_Normal (id 0).
            this.textFiledSpecial =
                    isDateSpecial ? TextFiledSpecial.TextField_Date : TextFiledSpecial.TextField_Normal;
        }
        return res;
    }

    /**
     * Returns whether the text widget is in the date format.
     *
     * @return #TextFiledSpecial
     */
    public TextFiledSpecial getTextFieldSpecial() {
        if (!isValid()) {
            // An invalid widget reports TextField_Normal.
            return TextFiledSpecial.TextField_Normal;
        }
        if (this.textFiledSpecial == null) {
            this.textFiledSpecial = TextFiledSpecial.valueOf(nativeGetTextFieldSpecail(annotPtr));
        }
        return this.textFiledSpecial;
    }

    /**
     * Deletes the content of the field.
     */
    @Override
    public boolean resetForm() {
        if (!isValid()) {
            return false;
        }
        // The text is read again by the next getText; the other cached fields are left as they
        // were.
        boolean res = nativeResetForm(annotPtr);
        if (res) {
            this.text = null;
        }
        return res;
    }

}
