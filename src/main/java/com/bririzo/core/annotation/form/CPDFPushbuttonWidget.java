package com.bririzo.core.annotation.form;

import com.bririzo.core.android.text.TextUtils;
import com.bririzo.core.document.action.CPDFAction;
import com.bririzo.core.utils.ColorUtils;

/**
 * The pushbutton widget.
 */
public class CPDFPushbuttonWidget extends CPDFWidget {

    private CPDFAction action;
    private String fontName;
    private float fontSize;
    private String title;
    private int color;

    private CPDFPushbuttonWidget(long annotPtr) {
        super(annotPtr, WidgetType.Widget_PushButton);
        // Fields are filled only for a valid widget. Otherwise they keep Java defaults (null, 0),
        // which the lazy checks in the getters account for.
        if (!isValid()) {
            return;
        }
        this.action = nativeGetButtonAction(annotPtr);
        this.color = ColorUtils.parseColor(nativeGetFontRGBColor(annotPtr));
        this.fontSize = nativeGetFontSize(annotPtr);
        this.fontName = nativeGetFontName(annotPtr);
        // A null font name or title from native code becomes "", so after a valid construction
        // these getters return "" rather than null.
        if (this.fontName == null) {
            this.fontName = "";
        }
        this.title = nativeGetButtonTitle(annotPtr);
        if (this.title == null) {
            this.title = "";
        }
    }

    private native CPDFAction nativeGetButtonAction(long annotPtr);
    private native boolean nativeSetButtonAction(long annotPtr, CPDFAction action);
    private native boolean nativeSetButtonTitle(long annotPtr, String title);
    private native String nativeGetButtonTitle(long annotPtr);

    private native boolean nativeSetFontName(long annotPtr, String fontName);
    private native String nativeGetFontName(long annotPtr);
    private native boolean nativeSetFontSize(long annotPtr, float fontSize);
    private native float nativeGetFontSize(long annotPtr);
    private native boolean nativeSetFontRGBColor(long annotPtr, float red, float green, float blue);
    private native float[] nativeGetFontRGBColor(long annotPtr);
    private native boolean nativeResetForm(long annotPtr);

    /**
     * Returns the current pushbutton  action.
     *
     * @return pushbutton action
     */
    public CPDFAction getButtonAction() {
        if (!isValid()) {
            return null;
        }
        if (this.action == null) {
            this.action = nativeGetButtonAction(annotPtr);
        }
        return this.action;
    }

    /**
     * Set a action for the pushbutton.
     *
     * @param action {@link CPDFAction}
     * @return {@code true} set action successfully,{@code false} set action failed.
     */
    public boolean setButtonAction(CPDFAction action) {
        // A null action is refused here and is never passed to native code.
        if (!isValid() || action == null) {
            return false;
        }
        boolean res = nativeSetButtonAction(annotPtr, action);
        if (res) {
            // The caller's object becomes the cached action, and close() on this widget closes it.
            this.action = action;
        }
        return res;
    }

    /**
     * Sets a title for the pushbutton.
     *
     * @param title title
     * @return {@code true} set title successfully,{@code false} set title failed.
     */
    public boolean setButtonTitle(String title) {
        // Null or empty titles are refused, so an empty title cannot be set through this method.
        if (isValid() && !TextUtils.isEmpty(title)) {
            boolean res = nativeSetButtonTitle(annotPtr, title);
            if (res) {
                this.title = title;
            }
            return res;
        }
        return false;
    }

    /**
     * Returns the pushbutton title.
     *
     * @return  pushbutton title
     */
    public String getButtonTitle() {
        if (!isValid()) {
            return null;
        }
        if (this.title == null) {
            this.title = nativeGetButtonTitle(annotPtr);
        }
        return this.title;
    }


    /**
     * Sets a font name for the pushbutton.
     *
     * @param fontName font name
     * @return {@code true} set font name successfully,{@code false} set font name failed.
     */
    public boolean setFontName(String fontName) {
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
        // Re-read only when the cache is negative; a cached 0 is returned as is.
        if (this.fontSize < 0) {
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
        // Only the first three components are sent to native code, as red, green and blue.
        float[] colors = ColorUtils.toFloatArray(color);

        boolean res = nativeSetFontRGBColor(annotPtr, colors[0], colors[1], colors[2]);
        if (res) {
            // The cache is rebuilt from the same float array and is not read back from the
            // document.
            this.color = ColorUtils.parseColor(colors);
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
            // An invalid widget reports 0 as its color.
            return 0;
        }
        return this.color;
    }

    /**
     * Deletes the content of the field.
     */
    @Override
    public boolean resetForm() {
        if (!isValid()) {
            return false;
        }
        // The cached title, font and color are not refreshed after a reset.
        return nativeResetForm(annotPtr);
    }

    @Override
    public void close() {
        // The cached action is closed before super.close() releases the widget itself.
        if (this.action != null) {
            this.action.close();
        }
        super.close();
    }
}
