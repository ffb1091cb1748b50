/*
 * Holds a font family name with bold and italic flags, which the constructors set once and the
 * setters can change at any time.
 */
package com.bririzo.core.font;

public class CPDFFontInfo {
    private String familyName;
    private boolean isBold;
    private boolean isItalic;

    public CPDFFontInfo(String familiName, boolean isBold, boolean isItalic) {
        this.familyName = familiName;
        this.isBold = isBold;
        this.isItalic = isItalic;
    }

    /**
     * Only the family is given, so both style flags start false.
     */
    public CPDFFontInfo(String familiName) {
        this.familyName = familiName;
        this.isBold = false;
        this.isItalic = false;
    }

    /**
     * Leaves the family name null and both flags false, as Java's field defaults.
     */
    public CPDFFontInfo() {
    }

    public String getFamiliName() {
        return familyName;
    }

    public void setFamiliName(String familiName) {
        this.familyName = familiName;
    }

    public boolean isBold() {
        return isBold;
    }

    public void setBold(boolean bold) {
        isBold = bold;
    }

    public boolean isItalic() {
        return isItalic;
    }

    public void setItalic(boolean italic) {
        isItalic = italic;
    }
}
