package com.bririzo.core.annotation.form;

import com.bririzo.core.library.CPDFLibrary;

/**
 * The checkbox widget.
 */
public class CPDFCheckboxWidget extends CPDFWidget {

    /**
     * Style and checked state are read once at construction and then changed only by the setters
     * below and, for the checked state, by resetForm. State changed any other way is not seen by
     * the getters.
     */
    private CheckboxStyle checkboxStyle;
    private boolean isChecked;

    private CPDFCheckboxWidget(long annotPtr) {
        super(annotPtr, WidgetType.Widget_CheckBox);
        // An id with no matching constant falls back to CHECKBOX_TICK through valueOf.
        this.checkboxStyle = CheckboxStyle.valueOf(nativeGetCheckBoxStyle(annotPtr));
        this.isChecked = nativeIsChecked(annotPtr);
    }

    private native boolean nativeSetChecked(long annotHandle, boolean isChecked);
    private native boolean nativeIsChecked(long annotPtr);
    private native boolean nativeSetCheckBoxStyle(long annotPtr, int checkboxStyleId);
    private native int nativeGetCheckBoxStyle(long annotPtr);
    private native boolean nativeResetForm(long annotPtr);

    /**
     * CheckBox style.
     */
    public enum CheckboxStyle {

        /**
         * tick shape.
         */
        CHECKBOX_TICK(0),

        /**
         * circle shape.
         */
        CHECKBOX_CIRCLE(1);


        public final int id;

        CheckboxStyle(int id) {
            this.id = id;
        }

        /**
         * Maps a native style id back to a constant. Unknown ids yield CHECKBOX_TICK, so this
         * never returns null.
         */
        public static CheckboxStyle valueOf(int id) {
            for (CheckboxStyle checkboxStyle : values()) {
                if (checkboxStyle.id == id) {
                    return checkboxStyle;
                }
            }
            return CHECKBOX_TICK;
        }
    }

    /**
     * Sets the checkbox to checked or not.
     *
     * @param isChecked {@code true} means the checkbox is checked, {@code false} the opposite.
     * @return {@code true} set status successfully,{@code false} set status failed.
     */
    public boolean setChecked(boolean isChecked) {
        if (!isValid()) {
            return false;
        }
        boolean res = nativeSetChecked(annotPtr, isChecked);
        // The license check runs right after the native call and before the cached state is
        // touched.
        CPDFLibrary.checkLicenseErrorCode();
        // The cache changes only when the native call succeeds, so a failed set keeps the previous
        // value.
        if (res) {
            this.isChecked = isChecked;
        }
        return res;
    }

    /**
     * Returns the current checkbox checked status.
     *
     * @return {@code true} the checkbox is checked, {@code false} the opposite.
     */
    public boolean isChecked() {
        if (!isValid()) {
            return false;
        }
        // Returns the cached value rather than making a fresh native read.
        return isChecked;
    }

    /**
     * Sets a style for the checkbox.
     *
     * @param checkboxStyle #CheckboxStyle
     * @return {@code true} set style successfully,{@code false} set style failed.
     */
    public boolean setCheckBoxStyle(CheckboxStyle checkboxStyle) {
        if (!isValid()) {
            return false;
        }
        boolean res = nativeSetCheckBoxStyle(annotPtr, checkboxStyle.id);
        if (res) {
            this.checkboxStyle = checkboxStyle;
        }
        return res;
    }

    /**
     * Returns the checkbox style of this annotation.
     *
     * @return #CheckboxStyle
     */
    public CheckboxStyle getCheckBoxStyle() {
        if (!isValid()) {
            // Unlike the enum lookup, this returns null rather than a default style when the
            // widget is invalid.
            return null;
        }
        return checkboxStyle;
    }

    /**
     * Deletes the content of the field.
     */
    @Override
    public boolean resetForm() {
        if (!isValid()) {
            return false;
        }
        // After a reset the checked state is read again; the cached style is left as it was.
        boolean res = nativeResetForm(annotPtr);
        if (res) {
            this.isChecked = nativeIsChecked(annotPtr);
        }
        return res;
    }


    /**
     * Sets the checkbox color.
     *
     * @param color color
     * @return {@code true} set color successfully,{@code false} set color failed.
     */
    public boolean setColor(int color) {
        return super.setCheckColor(color);
    }

    /**
     * Returns the checkbox color
     *
     * @return  color
     */
    public int getColor() {
        return super.getCheckColor();
    }

}
