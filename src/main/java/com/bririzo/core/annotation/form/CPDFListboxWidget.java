/*
 * Wraps a native annotation handle as a list box widget, adding no methods of its own.
 */
package com.bririzo.core.annotation.form;

/**
 * The listbox widget.
 */
public class CPDFListboxWidget extends CPDFWidgetItems {

    private CPDFListboxWidget(long annotPtr) {
        super(annotPtr, WidgetType.Widget_ListBox);
    }

}
