/*
 * Holds one font family: its family name, its style names with their PostScript names at matching
 * indices, two integer lists, and bold and italic flags derived from the styles. The flags start
 * false and change only when updateBoldItalicSupport runs.
 */
package com.bririzo.core.font;

import com.bririzo.core.android.text.TextUtils;

import java.util.ArrayList;

public class CPDFFontName {

    private boolean supportBold = false;

    private boolean supportItalic = false;

    private String familyName;

    private ArrayList<String> styleName;

    private ArrayList<String> psName;

    private ArrayList<Integer> outFontMap;

    private ArrayList<Integer> fontMap;

    private ArrayList<Integer> getFontMap() {
        return fontMap;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public ArrayList<String> getStyleName() {
        return styleName;
    }

    public void setStyleName(ArrayList<String> styleName) {
        this.styleName = styleName;
    }

    public ArrayList<String> getPsName() {
        return psName;
    }

    public void setPsName(ArrayList<String> psName) {
        this.psName = psName;
    }

    public ArrayList<Integer> getOutFontMap() {
        return outFontMap;
    }

    public void setOutFontMap(ArrayList<Integer> outFontMap) {
        this.outFontMap = outFontMap;
    }

    public void setFontMap(ArrayList<Integer> fontMap) {
        this.fontMap = fontMap;
    }

    public boolean isSupportBold() {
        return supportBold;
    }

    public boolean isSupportItalic() {
        return supportItalic;
    }

    /**
     * Sets supportBold when any style contains Bold, and supportItalic when any style contains
     * Italic or Oblique. The flags are never cleared, so later removing styles does not reset
     * them. styleName must be non-null.
     */
    public void updateBoldItalicSupport() {
        for (int i = 0; i < styleName.size(); i++) {
            String style = styleName.get(i);
            if (TextUtils.isEmpty(style)) {
                continue;
            }
            if (style.contains("Bold")) {
                supportBold = true;
            }
            if (style.contains("Italic") || style.contains("Oblique")) {
                supportItalic = true;
            }
        }
    }

    /**
     * Joins the styles and the PostScript names with slashes inside full-width brackets; both
     * lists must be non-null.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("【family=").append(familyName).append("，");
        stringBuilder.append(" style=");
        for (int i = 0; i < styleName.size(); i++) {
            if (i > 0) {
                stringBuilder.append("/");
            }
            stringBuilder.append(styleName.get(i));
        }
        stringBuilder.append("，");
        stringBuilder.append(" psname=");
        for (int i = 0; i < psName.size(); i++) {
            if (i > 0) {
                stringBuilder.append("/");
            }
            stringBuilder.append(psName.get(i));
        }
        stringBuilder.append("】");
        return stringBuilder.toString();
    }
}
