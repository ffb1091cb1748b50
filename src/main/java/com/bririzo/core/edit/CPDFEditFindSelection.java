/*
 * Carries one find result: the text area, its character range, an optional replace range, the
 * highlight rectangles and an edit range, all as public fields with plain getters and setters.
 */
package com.bririzo.core.edit;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class CPDFEditFindSelection {

    public CPDFEditTextArea textArea;

    public CPDFEditCharRange charRange;

    /**
     * Null until setCharReplaceRange is called.
     */
    public CPDFEditCharRange charReplaceRange = null;

    public ArrayList<RectF> selections;

    public CPDFEditRange range;

    public CPDFEditTextArea getTextArea() {
        return textArea;
    }

    public CPDFEditCharRange getCharRange() {
        return charRange;
    }

    /**
     * Returns the stored ArrayList itself as a List, so edits by the caller change this object's
     * selections.
     */
    public List<RectF> getSelections() {
        return selections;
    }

    public CPDFEditRange getRange() {
        return range;
    }

    public void setTextArea(CPDFEditTextArea textArea) {
        this.textArea = textArea;
    }

    public void setCharRange(CPDFEditCharRange charRange) {
        this.charRange = charRange;
    }

    public void setSelections(ArrayList<RectF> selections) {
        this.selections = selections;
    }

    public void setRange(CPDFEditRange range) {
        this.range = range;
    }

    public void setCharReplaceRange(CPDFEditCharRange charReplaceRange) {
        this.charReplaceRange = charReplaceRange;
    }

    public CPDFEditCharRange getCharReplaceRange() {
        return charReplaceRange;
    }
}
