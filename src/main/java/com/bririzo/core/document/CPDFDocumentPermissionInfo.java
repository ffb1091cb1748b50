/*
 * Holds seven independent document permission flags, covering printing, high-quality printing,
 * copying, changes, assembly, commenting and form-field entry, each with a getter and setter. The
 * constructor is private, so this class offers no public way to create an instance, but once one
 * exists, any caller can change every flag through the setters. toString reports all seven flags
 * in field order.
 */
package com.bririzo.core.document;

public class CPDFDocumentPermissionInfo {

    /**
     * No flag depends on another, so allowsHighQualityPrinting can be true while allowsPrinting is
     * false.
     */
    private boolean allowsPrinting;
    private boolean allowsHighQualityPrinting;
    private boolean allowsCopying;
    private boolean allowsDocumentChanges;
    private boolean allowsDocumentAssembly;
    private boolean allowsCommenting;
    private boolean allowsFormFieldEntry;

    /**
     * All seven parameters are booleans and are assigned by position, so passing two arguments in
     * the wrong order swaps those permissions with no error.
     */
    private CPDFDocumentPermissionInfo(boolean allowsPrinting, boolean allowsHighQualityPrinting,
                                      boolean allowsCopying, boolean allowsDocumentChanges,
                                      boolean allowsDocumentAssembly, boolean allowsCommenting,
                                      boolean allowsFormFieldEntry) {
        this.allowsPrinting = allowsPrinting;
        this.allowsHighQualityPrinting = allowsHighQualityPrinting;
        this.allowsCopying = allowsCopying;
        this.allowsDocumentChanges = allowsDocumentChanges;
        this.allowsDocumentAssembly = allowsDocumentAssembly;
        this.allowsCommenting = allowsCommenting;
        this.allowsFormFieldEntry = allowsFormFieldEntry;
    }

    public boolean isAllowsPrinting() {
        return allowsPrinting;
    }

    /**
     * Changes only this Java object; nothing in this class passes the new value on to a document.
     */
    public void setAllowsPrinting(boolean allowsPrinting) {
        this.allowsPrinting = allowsPrinting;
    }

    public boolean isAllowsHighQualityPrinting() {
        return allowsHighQualityPrinting;
    }

    public void setAllowsHighQualityPrinting(boolean allowsHighQualityPrinting) {
        this.allowsHighQualityPrinting = allowsHighQualityPrinting;
    }

    public boolean isAllowsCopying() {
        return allowsCopying;
    }

    public void setAllowsCopying(boolean allowsCopying) {
        this.allowsCopying = allowsCopying;
    }

    public boolean isAllowsDocumentChanges() {
        return allowsDocumentChanges;
    }

    public void setAllowsDocumentChanges(boolean allowsDocumentChanges) {
        this.allowsDocumentChanges = allowsDocumentChanges;
    }

    public boolean isAllowsDocumentAssembly() {
        return allowsDocumentAssembly;
    }

    public void setAllowsDocumentAssembly(boolean allowsDocumentAssembly) {
        this.allowsDocumentAssembly = allowsDocumentAssembly;
    }

    public boolean isAllowsCommenting() {
        return allowsCommenting;
    }

    public void setAllowsCommenting(boolean allowsCommenting) {
        this.allowsCommenting = allowsCommenting;
    }

    public boolean isAllowsFormFieldEntry() {
        return allowsFormFieldEntry;
    }

    public void setAllowsFormFieldEntry(boolean allowsFormFieldEntry) {
        this.allowsFormFieldEntry = allowsFormFieldEntry;
    }

    /**
     * Labels the output TDocumentPermissionInfo rather than the class name, then lists each flag,
     * for example TDocumentPermissionInfo{allowsPrinting=true, allowsHighQualityPrinting=false,
     * ...}.
     */
    @Override
    public String toString() {
        return "TDocumentPermissionInfo{" +
                "allowsPrinting=" + allowsPrinting +
                ", allowsHighQualityPrinting=" + allowsHighQualityPrinting +
                ", allowsCopying=" + allowsCopying +
                ", allowsDocumentChanges=" + allowsDocumentChanges +
                ", allowsDocumentAssembly=" + allowsDocumentAssembly +
                ", allowsCommenting=" + allowsCommenting +
                ", allowsFormFieldEntry=" + allowsFormFieldEntry +
                '}';
    }
}
