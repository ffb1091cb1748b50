package com.bririzo.core.annotation.form;

/**
 * An option of a combo box or list box: the text shown and the value exported.
 */
public class CPDFWidgetItem {
    public String text;
    public String value;

    public CPDFWidgetItem(String text, String value) {
        this.text = text;
        this.value = value;
    }
}
