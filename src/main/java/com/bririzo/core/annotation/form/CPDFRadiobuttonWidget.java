package com.bririzo.core.annotation.form;

import com.bririzo.core.library.CPDFLibrary;

/**
 * The radiobutton widget.
 */
public class CPDFRadiobuttonWidget extends CPDFWidget {

    private CPDFRadiobuttonWidget(long annotPtr) {
        // Unlike the checkbox, nothing is cached here; isChecked reads native code on every call.
        super(annotPtr, WidgetType.Widget_RadioButton);
    }


    private native boolean nativeIsChecked(long annotPtr);
    private native boolean nativeSetChecked(long annotPtr, boolean isChecked);

    private native boolean nativeResetForm(long annotPtr);
    /**
     * Returns whether the radiobutton is selected in the PDF file.
     *
     * @return {@code true} the radiobutton is selected, {@code false} the opposite.
     */
    public boolean isChecked() {
        if (!isValid()) {
            return false;
        }
        return nativeIsChecked(annotPtr);
    }

    /**
     * Sets the radiobutton to be selected or deselected.
     *
     * @param isChecked {@code true} means the radiobutton is selected,
     *                            {@code false} the opposite
     * @return {@code true} set selected status successfully,
     * {@code false} set selected status failed.
     */
    public boolean setChecked(boolean isChecked) {
        if (!isValid()) {
            return false;
        }
        boolean flag = nativeSetChecked(annotPtr, isChecked);
        // The license check runs after the native call and before the result is returned;
        // resetForm follows the same order.
        CPDFLibrary.checkLicenseErrorCode();
        return flag;
    }


    /**
     * Sets the radiobutton color.
     *
     * @param color color
     * @return {@code true} set color successfully,{@code false} set color failed.
     */
    public boolean setColor(int color) {
        return super.setCheckColor(color);
    }

    /**
     * Returns the radiobutton color
     *
     * @return  color
     */
    public int getColor() {
        return super.getCheckColor();
    }

    /**
     * Deletes the content of the field.
     */
    @Override
    public boolean resetForm() {
        if (!isValid()) {
            return false;
        }
        boolean flag = nativeResetForm(annotPtr);
        CPDFLibrary.checkLicenseErrorCode();
        return flag;
    }

    @Override
    public boolean updateAp() {
        return super.updateAp();
    }
}
