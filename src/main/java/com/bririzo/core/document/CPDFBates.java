package com.bririzo.core.document;

/**
 * Bates configuration
 *
 */
public class CPDFBates extends CPDFHeaderFooter{

    private CPDFBates(long batesPtr) {
        super(batesPtr);
    }

    /**
     * Set the text content of the Bates group.
     *
     * @param index the group index, 0 to 5
     * @param text text content
     * @return false if the group index is out of range or the object is invalid
     *
     */
    @Override
    public boolean setText(int index, String text) {
        // Only delegates; the 0 to 5 range and validity check happen in the base class.
        return super.setText(index, text);
    }
}
