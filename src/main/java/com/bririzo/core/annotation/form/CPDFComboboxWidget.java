package com.bririzo.core.annotation.form;

/**
 * The combobox widget.
 */
public class CPDFComboboxWidget extends CPDFWidgetItems {

    private CPDFComboboxWidget(long annotPtr) {
        super(annotPtr, WidgetType.Widget_ComboBox);
    }

    private native boolean nativeIsEditable(long annotPtr);

    /**
     * Returns true if combobox widget is editable.
     *
     * @return  {@code true} if combobox widget is editable,
     * {@code false} if combobox widget is not editable.
     */
    public boolean isEditable() {
        if (!isValid()) {
            return false;
        }
        // Read from native code on every call and never cached. An invalid widget reports not
        // editable.
        return nativeIsEditable(annotPtr);
    }
}
