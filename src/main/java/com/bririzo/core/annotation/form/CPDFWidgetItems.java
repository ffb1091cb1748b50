package com.bririzo.core.annotation.form;

import com.bririzo.core.android.text.TextUtils;
import com.bririzo.core.annotation.CPDFTextAttribute;
import com.bririzo.core.library.CPDFLibrary;

import java.util.HashSet;
import java.util.Set;

/**
 * 带有可选项字段类型基类，包括下拉框、列表框
 * <p>
 * Base class of field type with options, including combo box, list box.
 * <p>
 * @see #setSelectedIndexes(int[])
 * @see #setOptionItems(CPDFWidgetItem[])
 *
 */
public abstract class CPDFWidgetItems extends CPDFWidget {

    private CPDFTextAttribute textAttribute;
    /**
     * The constructor of CPDFWidgetItems.
     *
     * @param annotPtr    Pointer address of annotation
     * @param widgetType  widgetType
     */
    protected CPDFWidgetItems(long annotPtr, WidgetType widgetType) {
        super(annotPtr, widgetType);
    }

    /**
     * Get all options
     *
     * @return Options
     */
    public CPDFWidgetItem[] getOptions() {
        if (!isValid()) {
            return null;
        }
        return nativeLoadWidgetItems(annotPtr);
    }

    /**
     * Get the index value of the currently selected item.
     *
     * @return Current selected item index
     */
    public int[] getSelectedIndexes() {
        if (!isValid()) {
            return null;
        }
        CPDFWidgetItem[] options = getOptions();
        if(options == null) {
            return null;
        }
        CPDFWidgetItem selectedOption = nativeGetSelectedItem(annotPtr);
        if(selectedOption == null || selectedOption.text == null) {
            return null;
        }
        // Options are matched by text, the first hit wins, and at most one index is returned. No
        // selection or no text match gives null rather than an empty array.
        for(int i = 0; i < options.length; i++) {
            if((options[i].text != null) && (options[i].text.equals(selectedOption.text))) {
                return new int[] {i};
            }
        }
        return null;
    }

    /**
     * Get option according to the index value
     *
     * @param index index value of the item
     * @return option
     */
    public CPDFWidgetItem getOptionByIndex(int index) {
        if (!isValid()) {
            return null;
        }
        // The range check makes a separate native count call before the lookup.
        if (index < 0 || index >= getItemCount()) {
            return null;
        }
        return nativeGetItemByIndex(annotPtr, index);
    }

    /**
     * Select the specified item.
     * The current version does not support selecting multiple items at the same time.
     * If multiple items are passed in, only the first item is selected.
     *
     * @param index Index value of the item
     * @return true if the item was selected.
     */
    public boolean setSelectedIndexes(int[] index) {
        if (!isValid()) {
            return false;
        }
        if (index == null || index.length == 0) {
            return false;
        }
        // Only the first index is used. The upper bound is checked against the live native item
        // count.
        int selectIndex = index[0];
        if (selectIndex >= getItemCount()) {
            return false;
        }
        boolean flag = nativeSelectItem(annotPtr, selectIndex);
        CPDFLibrary.checkLicenseErrorCode();
        return flag;
    }

    /**
     * Get the number of items in the current annotation control
     *
     * @return The number of items in an annotation control
     */
    public int getItemCount() {
        if (!isValid()) {
            return 0;
        }
        return nativeGetItemCount(annotPtr);
    }

    /**
     * Current list box can select multiple fields
     *
     * @return true: multi select，false: single select
     */
    public boolean isMultiSelectListBox() {
        if (!isValid()) {
            return false;
        }
        return nativeIsMultiSelectListBox(annotPtr);
    }

    /**
     * Reset annotation controls to default values
     *
     * @return true: success
     */
    @Override
    public boolean resetForm() {
        if (!isValid()) {
            return false;
        }
        return nativeResetForm(annotPtr);
    }

    /**
     * Add an option to the annotation control
     *
     * @param index The index position of the option to be added.
     *              The value of the option starts from 0.
     *               If it exceeds the maximum number of index items, it will be added to the end by default
     * @param value value of the option
     * @param text text of the option
     * @return true：success，false：exists the same option value
     */
    private boolean addOptionItem(int index, String value, String text) {
        if (!isValid() || TextUtils.isEmpty(value) || TextUtils.isEmpty(text)) {
            return false;
        }
        return nativeAddOptionItem(annotPtr, index, value, text);
    }

    /**
     * Set option items and the selected item
     *
     * @param options option items
     * @param selectIndexes selected option items
     * @return
     */
    public boolean setOptionItems(CPDFWidgetItem[] options, int[] selectIndexes) {

        // A null list clears the existing options first. The check below still fails for null, so
        // the call returns false after clearing.
        if (options == null) {
            clearAllOptions();
        }

        // Validation runs before clearing. A non-null list rejected here (empty, holding a null
        // entry or null text, or repeating a text) leaves the current options untouched.
        if (!isValid() || !checkOptionItems(options)) {
            return false;
        }
        clearAllOptions();
        int sz = options.length;
        for (int i = 0; i < sz; i++) {
            // Each option goes to its own index in array order. The result of each add is not
            // checked.
            nativeAddOptionItem(annotPtr, i, options[i].value, options[i].text);
        }

        if (selectIndexes == null || selectIndexes.length == 0) {
            return true;
        }

        int selectIndex = selectIndexes[0];
        // By this point the options have already been replaced, so an out-of-range selection
        // (negative or past the end) returns false with the new options in place.
        if (selectIndex < 0 || selectIndex >= options.length) {
            return false;
        }

        nativeSelectItem(annotPtr, selectIndex);
        CPDFLibrary.checkLicenseErrorCode();
        return true;
    }

    /**
     * Set option
     *
     * @param options option items
     * @return
     */
    public boolean setOptionItems(CPDFWidgetItem[] options) {
        return setOptionItems(options, null);
    }

    /**
     * Delete the option at the specified index position
     *
     * @param index index value of the item
     * @return true delete successfully, false index is not within the specified range
     */
    private boolean removeOptionByIndex(int index) {
        if (!isValid()) {
            return false;
        }
        if (index < 0 || index >= getItemCount()) {
            return false;
        }
        return nativeRemoveOptionItem(annotPtr, index);
    }

    private boolean checkOptionItems(CPDFWidgetItem[] options) {
        if (options == null || options.length == 0) {
            return false;
        }

        Set<String> set = new HashSet<>();

        for (CPDFWidgetItem option : options) {
            if (option == null || option.text == null) {
                return false;
            }
            set.add(option.text);
        }

        // Duplicate texts collapse in the set. Texts A, B, A give a set of 2 against 3 options, so
        // the list is rejected.
        return options.length == set.size();
    }

    private void clearAllOptions() {
        CPDFWidgetItem[] items = getOptions();

        if (items != null && items.length > 0) {
            int size = items.length;
            for (int i = 0; i < size; i++) {
                // Each removal shifts later options down one place, so index 0 is removed once per
                // original item. Removing index i instead would skip every other option. With 3
                // options, three removals at 0 empty the list.
                removeOptionByIndex(0);
            }
        }

    }

    /**
     * Set the text attributes of the annotation text
     *
     * @param freetextDa freetextDa(Default Appearance)
     */
    public boolean setTextProperty(CPDFTextAttribute freetextDa) {
        if (!isValid() || freetextDa == null) {
            return false;
        }
        return nativeSetFreetextDa(annotPtr, freetextDa);
    }

    /**
     * Get text attributes (such as font, size, color) of the annotation control
     *
     * @return CPDFTextAttribute
     */
    public CPDFTextAttribute getTextProperty() {
        if (!isValid()) {
            return null;
        }
        // The last attribute read is kept in a field, but every call reads again from native code
        // rather than reusing it.
        textAttribute = nativeGetFreetextDa(annotPtr);
        return textAttribute;
    }

    private native CPDFWidgetItem[] nativeLoadWidgetItems(long annotPtr);

    private native CPDFWidgetItem nativeGetSelectedItem(long annotPtr);

    private native CPDFWidgetItem nativeGetItemByIndex(long annotPtr, int index);

    private native boolean nativeSelectItem(long annotPtr, int index);

    private native int nativeGetItemCount(long annotPtr);

    private native boolean nativeIsMultiSelectListBox(long annotPtr);

    private native boolean nativeResetForm(long annotPtr);

    private native boolean nativeAddOptionItem(long annotPtr, int index, String value, String text);

    private native boolean nativeRemoveOptionItem(long annotPtr, int index);

    private native boolean nativeSetFreetextDa(long annotPtr, CPDFTextAttribute freetextDa);

    private native CPDFTextAttribute nativeGetFreetextDa(long annotPtr);
}
